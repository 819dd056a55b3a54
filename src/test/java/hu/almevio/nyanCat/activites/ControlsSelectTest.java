/*
 * Checks the scheme picker. A tap in one third of the controls image moves the check mark to that
 * scheme. A tap below the image saves the scheme as "control" in the shared preferences and closes
 * the screen. Taps above the image, back, and the back item save nothing. THIRDS is also used by
 * GameTest to pick a scheme before a game.
 */
package hu.almevio.nyanCat.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import hu.almevio.nyanCat.AppTest;
import hu.almevio.nyanCat.sprites.controlSelect.Check;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ControlsSelectTest extends AppTest {

	/** The middle of each third of the controls image, for schemes 1, 2 and 3. */
	static final int[] THIRDS = {150, 400, 650};

	/**
	 * Opens the same preferences file the screen writes, in mode 0 (private).
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ControlsSelect.PREFS_NAME, 0);
	}

	@Test
	public void aTapInAThirdMovesTheCheckAndATapBelowSavesIt() {
		ControlsSelect select = launch(ControlsSelect.class);
		Check check = field(select, "check");
		// The check mark's expected dx for schemes 1, 2 and 3.
		int[] checkX = {159, 386, 612};

		for (int scheme = 1; scheme <= 3; scheme++) {
			tap(select, THIRDS[scheme - 1], 240);
			assertEquals(checkX[scheme - 1], (int) field(check, "dx"));
		}
		tap(select, 282, 240); // the right edge of the image's first panel
		assertEquals(checkX[0], (int) field(check, "dx"));
		tap(select, 400, 440);

		// getInt falls back to 0, so a 0 here would mean nothing was saved.
		assertEquals(1, saved().getInt("control", 0));
		assertTrue(select.isFinishing());
	}

	@Test
	public void aTapAboveTheImageNeitherPicksNorSaves() {
		ControlsSelect select = launch(ControlsSelect.class);
		tap(select, 400, 108);
		// With no pick, control stays at 1.
		assertEquals(1, (int) field(select, "control"));
		assertFalse(select.isFinishing());
	}

	@Test
	public void backAndTheBackItemCloseWithoutSaving() {
		ControlsSelect select = launch(ControlsSelect.class);
		tap(select, THIRDS[2], 240);
		key(select, KeyEvent.KEYCODE_BACK);
		assertTrue(select.isFinishing());

		select = launch(ControlsSelect.class);
		tap(select, THIRDS[1], 240);
		menu(select, 1);
		assertTrue(select.isFinishing());
		// Schemes 3 and 2 were picked, but neither closing path wrote the key.
		assertFalse(saved().contains("control"));
	}
}
