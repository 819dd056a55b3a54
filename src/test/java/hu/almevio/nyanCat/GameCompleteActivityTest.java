/*
 * Checks the earlier end screen. A tap at y 300 opens a share chooser whose text has the stored
 * star count, and a tap at y 100 opens nothing. Menu item 1 shows the about text, item 2 and the
 * back key both finish the screen.
 */
package hu.almevio.nyanCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The earlier end screen, started by an explicit intent: nothing in the app routes to it. */
public class GameCompleteActivityTest extends AppTest {

	@Test
	public void aTapOnTheLowerHalfSharesTheStarsCollected() throws Exception {
		// The count is set in the static field before launch, so the screen has it from the start.
		GameCompleteActivity.starsCollected = 12;
		GameCompleteActivity complete = launch(GameCompleteActivity.class);
		ShadowDrawnSurfaceView.Holder surface = surface(complete);
		surface.nextFrame();

		// y 100 is in the upper half of the 480-pixel display, so no activity is started.
		tap(complete, 400, 100);
		assertNull(next(complete));

		// Pausing and resuming before the share tap checks that the screen keeps its surface. The
		// next frame shows that drawing has started again.
		controller(complete).pause().resume();
		surface.nextFrame();
		tap(complete, 400, 300);
		Intent chooser = next(complete);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("collected 12 stars"));
	}

	@Test
	public void theItemsShowAboutAndQuitAndBackClosesIt() {
		GameCompleteActivity complete = launch(GameCompleteActivity.class);
		menu(complete, 1);
		assertEquals(complete.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		menu(complete, 2);
		assertTrue(complete.isFinishing());

		complete = launch(GameCompleteActivity.class);
		key(complete, KeyEvent.KEYCODE_BACK);
		assertTrue(complete.isFinishing());
	}
}
