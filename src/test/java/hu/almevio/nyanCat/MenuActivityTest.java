/*
 * Drives the earlier title screen. Its music keeps playing through a pause and resume, and a tap
 * starts the current Game. Menu items 1 to 4 show the about text, quit, or open two web pages.
 * Back raises an exit dialog whose positive button finishes the screen.
 */
package hu.almevio.nyanCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import hu.almevio.nyanCat.activites.Game;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The earlier title screen, started by an explicit intent: nothing in the app routes to it. */
public class MenuActivityTest extends AppTest {

	@Test
	public void playsMusicAndATapStartsGame() {
		MenuActivity menu = launch(MenuActivity.class);
		MediaPlayer player = field(menu, "player");
		assertTrue(player.isPlaying());
		// As on a device, a paused player refuses prepare.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Under EMULATE, a call the paused state rejects fails as on a device. The player still
		// playing afterwards shows that resume restarted it without such a call.
		controller(menu).pause().resume();
		assertTrue(player.isPlaying());

		tap(menu, 100, 100);
		// The target is activites.Game, not GameActivity, so the menu routes to the current game.
		assertEquals(Game.class.getName(), next(menu).getComponent().getClassName());
	}

	@Test
	public void theItemsShowAboutAndOpenThePages() {
		MenuActivity menu = launch(MenuActivity.class);

		menu(menu, 1);
		assertEquals(menu.getString(R.string.about),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Items 3 and 4 each start a view intent. next() returns the started intents one at a
		// time, in order.
		menu(menu, 3);
		Intent artist = next(menu);
		assertEquals(Intent.ACTION_VIEW, artist.getAction());
		assertEquals("http://www.artist.example", artist.getDataString());
		menu(menu, 4);
		assertEquals("http://www.games.example", next(menu).getDataString());

		// Quit is checked last, since it finishes the screen.
		menu(menu, 2);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backAsksToExit() {
		MenuActivity menu = launch(MenuActivity.class);
		key(menu, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.exit_msg), shadowOf(exit).getMessage().toString());
		// idle() after the click lets the dialog's posted work run before finishing is checked.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(menu.isFinishing());
	}
}
