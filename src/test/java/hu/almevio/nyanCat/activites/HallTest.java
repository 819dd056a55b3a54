/*
 * Checks the title screen that the launcher opens. It starts with seven sprites, looping music, a
 * held wake lock and a running worker. Taps on the gear, the info button, the banner or anywhere
 * else start ControlsSelect, Info, a store page or a new Game, and only one tap per resume opens
 * anything. Back asks before quitting and releases the music. Pausing stops the music, the worker
 * and the renderer, and resuming starts them again.
 */
package hu.almevio.nyanCat.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import hu.almevio.nyanCat.AppTest;
import hu.almevio.nyanCat.ShadowDrawnSurfaceView;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HallTest extends AppTest {

	private Hall start() throws Exception {
		return (Hall) startApp();
	}

	@Test
	public void startsWithItsSpritesMusicAndThreads() throws Exception {
		Hall hall = start();

		assertEquals(7, hall.sprites.size());
		assertTrue(Hall.player.isPlaying());
		assertTrue(Hall.player.isLooping());
		assertTrue(hall.wl.isHeld());
		assertTrue(AppTest.<WorkerThread>field(hall, "workerThread").isRunning());

		Bitmap frame = surface(hall).nextFrame();
		// x 5 at mid-height is plain background.
		assertEquals(Hall.BG_COLOR, frame.getPixel(5, 240));
		assertEquals(0xFF2E9E3E, frame.getPixel(290, 400)); // the play button
	}

	@Test
	public void aTapOutsideTheButtonsStartsANewGame() throws Exception {
		Hall hall = start();
		// Cleared first, so the later assert shows the tap set it.
		Hall.createGame = false;

		tap(hall, 400, 240);

		assertEquals(Game.class.getName(), next(hall).getComponent().getClassName());
		assertTrue(Hall.createGame);
	}

	@Test
	public void theGearAndTheControlsItemOpenControlsSelect() throws Exception {
		Hall hall = start();
		// The gear is at the bottom right; the info button (35, 445) is at the bottom left and the
		// banner (700, 30) at the top right.
		tap(hall, 765, 445);
		assertEquals(ControlsSelect.class.getName(), next(hall).getComponent().getClassName());

		menu(hall, 1);
		assertEquals(ControlsSelect.class.getName(), next(hall).getComponent().getClassName());
	}

	@Test
	public void theInfoButtonOpensInfo() throws Exception {
		Hall hall = start();
		tap(hall, 35, 445);
		assertEquals(Info.class.getName(), next(hall).getComponent().getClassName());
	}

	@Test
	public void theAdFreeBannerOpensTheStorePage() throws Exception {
		Hall hall = start();
		tap(hall, 700, 30);
		Intent market = next(hall);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=hu.almevio.nyanCatP", market.getDataString());
	}

	@Test
	public void onlyTheFirstTapAfterAResumeOpensAnything() throws Exception {
		Hall hall = start();
		// The Game intent is taken off with next(hall). Every later tap is ignored until a pause
		// and resume.
		tap(hall, 400, 240);
		next(hall);
		tap(hall, 35, 445);
		assertNull(next(hall));

		controller(hall).pause().resume();
		tap(hall, 35, 445);
		assertNotNull(next(hall));
	}

	@Test
	public void backAsksToExit() throws Exception {
		Hall hall = start();
		// Kept here because the positive answer sets Hall.player to null.
		MediaPlayer music = Hall.player;

		key(hall, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(hall.isFinishing());
		assertTrue(music.isPlaying());

		key(hall, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(hall.isFinishing());
		assertNull(Hall.player);
		// The old player reached END, so it was released, not only stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void theQuitItemClosesTheApp() throws Exception {
		Hall hall = start();
		menu(hall, 2);
		assertTrue(hall.isFinishing());
	}

	@Test
	public void pauseStopsMusicAndThreadsAndResumeStartsThemAgain() throws Exception {
		Hall hall = start();
		ShadowDrawnSurfaceView.Holder surface = surface(hall);
		surface.nextFrame();
		WorkerThread worker = field(hall, "workerThread");

		controller(hall).pause();
		assertFalse(Hall.player.isPlaying());
		assertFalse(worker.isRunning());
		// The renderer field is null while paused. Resume makes a new one, which posts the next
		// frame.
		assertNull(hall.renderer);

		controller(hall).resume();
		assertTrue(Hall.player.isPlaying());
		assertTrue(worker.isRunning());
		surface.nextFrame();
	}
}
