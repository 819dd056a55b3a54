/*
 * Plays the current Game as the app reaches it, from a tap on Hall. The tests reach into the
 * running game: they rewrite startTime to move the clock, call the spawn methods by reflection to
 * add sprites, place sprites on the cat, and read the counters that the worker thread changes, so
 * the checks poll with waitFor. Covered are stars, hazards and hearts, pause and resume, the end
 * of the timeline, the ad layout, and the three control schemes saved through ControlsSelect.
 */
package hu.almevio.nyanCat.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import hu.almevio.nyanCat.AppTest;
import hu.almevio.nyanCat.ShadowDrawnSurfaceView;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.sprites.game.Asteroid1;
import hu.almevio.nyanCat.sprites.game.Heart;
import hu.almevio.nyanCat.sprites.game.LivesCounter;
import hu.almevio.nyanCat.sprites.game.NyanCat;
import hu.almevio.nyanCat.sprites.game.Star;
import hu.almevio.nyanCat.sprites.game.StarsCounter;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class GameTest extends AppTest {

	/** Hall starts the game with a tap, and goes to the background. */
	private Game play() {
		// The intent Hall started is reused as it is. Hall is paused, as the system pauses an
		// activity the game covers.
		Hall hall = launch(Hall.class);
		tap(hall, 400, 240);
		Intent game = next(hall);
		controller(hall).pause();
		return launch(Game.class, game);
	}

	/** Picks and saves the scheme on ControlsSelect. */
	private void control(int scheme) {
		ControlsSelect select = launch(ControlsSelect.class);
		tap(select, ControlsSelectTest.THIRDS[scheme - 1], 240);
		// The tap below the image saves the scheme before play() launches the game.
		tap(select, 400, 440);
	}

	/** Runs one step of the timeline's spawning, as its events do. */
	@SuppressWarnings("unchecked")
	private static <T extends Sprite> T spawn(Game game, String add, float y) throws Exception {
		Method method = Game.class.getDeclaredMethod(add, float.class);
		method.setAccessible(true);
		int index;
		// spriteCount is read under the game's lock to find the slot that the next add fills. The
		// sprite is then read from that slot after the invoke.
		synchronized (Game.SYNC_LOCK) {
			index = game.spriteCount;
		}
		method.invoke(game, y);
		return (T) game.sprites[index];
	}

	/** Moves the game clock to a step of the timeline. */
	private static void at(Game game, int step) {
		// Each timeline step lasts 250 ms divided by gameSpeed, and the extra 50 ms puts the clock
		// just past the step. At speed 1, step 14 gives now minus 3550. At speed 0.85 it gives now
		// minus (3500 / 0.85 = 4117) minus 50.
		setField(game, "startTime", System.currentTimeMillis() - (long) (step * 250 / Game.gameSpeed) - 50);
	}

	private static WorkerThread worker(Game game) {
		return field(game, "workerThread");
	}

	@Test
	public void theTimelineSpawnsFromThePoolsAndTheCatFollowsATap() throws Exception {
		Game game = play();
		// The default scheme runs at speed 1, against the 0.85 and 0.7 asserted for schemes 2 and
		// 3.
		assertEquals(1f, Game.gameSpeed, 0f);
		assertTrue(Hall.player.isPlaying());

		at(game, 14);
		waitFor(() -> game.spriteCount > 0);
		Star star = (Star) game.sprites[0];
		Star[] pool = field(game, "stars");
		assertTrue(Arrays.asList(pool).contains(null));
		int x = star.x;
		// The star's x is taken first, then the test waits for the worker to move it left.
		waitFor(() -> star.x < x);

		tap(game, 300, 200);
		NyanCat cat = field(game, "nyanCat");
		// A tap at (300, 200) brings the cat to (350, 200): it settles 50 pixels right of the tap.
		waitFor(() -> cat.x == 350 && cat.y == 200);
	}

	@Test
	public void starsCountHazardsCostALifeOnceAndHeartsGiveOne() throws Exception {
		Game game = play();
		NyanCat cat = field(game, "nyanCat");
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(9, LivesCounter.liveCount);

		Star star = spawn(game, "addStar", 0.5f);
		// Moving the spawned sprite onto the cat's x makes the worker's next update count the hit.
		star.x = cat.x;
		waitFor(() -> StarsCounter.starCount == 1);

		Asteroid1 asteroid = spawn(game, "addAsteroid1", 0.5f);
		asteroid.x = cat.x;
		waitFor(() -> shadowOf(vibrator).getMilliseconds() == 50);
		// The vibration marks the hit. The sleep gives later updates time to run, so lives going
		// only from 9 to 8 shows the hit cost one life.
		Thread.sleep(100);
		assertEquals(8, LivesCounter.liveCount);

		Heart heart = spawn(game, "addExtraLive", 0.5f);
		heart.x = cat.x;
		waitFor(() -> LivesCounter.liveCount == 9);
	}

	@Test
	public void theMenuKeyPausesAndResumeGoesOnWhereItStopped() throws Exception {
		Game game = play();
		ShadowDrawnSurfaceView.Holder surface = surface(game);
		surface.nextFrame();
		long startTime = field(game, "startTime");

		// The menu key alone stops the worker and the music, before any item is picked.
		key(game, KeyEvent.KEYCODE_MENU);
		assertFalse(worker(game).isRunning());
		assertFalse(Hall.player.isPlaying());
		Bitmap frame = surface.nextFrame();
		int white = 0;
		// Counts pure white pixels in a 200x45 block near the screen's centre. More than 50 means
		// the pause text was drawn.
		for (int x = 300; x < 500; x++) {
			for (int y = 200; y < 245; y++) {
				if (frame.getPixel(x, y) == 0xFFFFFFFF) white++;
			}
		}
		assertTrue("PAUSED is drawn", white > 50);

		Thread.sleep(500);
		menu(game, 1);
		assertTrue(worker(game).isRunning());
		assertTrue(Hall.player.isPlaying());
		long resumed = field(game, "startTime");
		// Resuming moves startTime forward by at least the 500 ms spent paused, so the timeline
		// goes on from the step where it paused.
		assertTrue(resumed - startTime >= 500);

		menu(game, 2);
		assertTrue(game.isFinishing());
	}

	@Test
	public void withNoLivesLeftGameCompleteShowsTheStarsCollected() throws Exception {
		Game game = play();
		StarsCounter.addStar();
		StarsCounter.addStar();
		LivesCounter.setLiveCount(0);

		waitFor(game::isFinishing);
		// idle() runs the main-looper work the finishing game posted, before its started intent is
		// read.
		idle();
		Intent complete = next(game);
		assertEquals(GameComplete.class.getName(), complete.getComponent().getClassName());
		assertEquals(2, GameComplete.starsCollected);
	}

	@Test
	public void atTheEndOfTheTimelineTheCatFliesOffAndTheGameEnds() throws Exception {
		Game game = play();
		NyanCat cat = field(game, "nyanCat");
		at(game, 950);
		waitFor(() -> game.gameEnd);
		tap(game, 300, 200);
		// Once gameEnd is set, the tap no longer brings the cat to 50 right of it. The cat flies
		// past x 800, the screen's right edge.
		waitFor(() -> cat.x > 800);

		at(game, 965);
		waitFor(game::isFinishing);
		idle();
		assertEquals(GameComplete.class.getName(), next(game).getComponent().getClassName());
		// The worker has stopped by the time the game finishes.
		assertFalse(worker(game).isRunning());
	}

	@Test
	public void theAdBannerSitsAtTheTopRight() {
		Game game = play();
		AdView ad = field(game, "adView");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// On the 800-wide display, a 320-wide banner sits from x 480 to 800, at the top.
		assertEquals(800, ad.getRight());
		assertEquals(0, ad.getTop());
		assertEquals(320, ad.getWidth());
	}

	@Test
	public void schemeTwoDrawsThePadsAndMovesTheCatFromThem() throws Exception {
		control(2);
		Game game = play();
		assertEquals(0.85f, Game.gameSpeed, 0f);
		Bitmap frame = surface(game).nextFrame();
		// Both lower corners differ from the background where the two pads are drawn.
		assertTrue(frame.getPixel(745, 425) != Hall.BG_COLOR);
		assertTrue(frame.getPixel(55, 425) != Hall.BG_COLOR);

		tap(game, 55, 425);
		NyanCat cat = field(game, "nyanCat");
		// A tap on the left pad at (55, 425) brings the cat to (220, 315).
		waitFor(() -> cat.x == 220 && cat.y == 315);
	}

	@Test
	public void schemeThreeMovesTheCatFromTheAccelerometer() throws Exception {
		control(3);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before play() so the game finds an accelerometer when it starts.
		shadowOf(sensors).addSensor(accelerometer);
		Game game = play();
		assertEquals(0.7f, Game.gameSpeed, 0f);
		NyanCat cat = field(game, "nyanCat");

		SensorEvent tilt = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, 2, 0}).build();
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		// The event is delivered on the test thread, so the cat has moved at once. From (40, 240),
		// a tilt of 2 moves it 12 right and 30 up.
		assertEquals(40 + 12, cat.x);
		assertEquals(240 - 30, cat.y);

		controller(game).pause().resume();
		menu(game, 1);
		shadowOf(sensors).sendSensorEventToListeners(tilt);
		// After pause, resume and menu item 1, the same tilt adds 12 again: 52 becomes 64.
		assertEquals(40 + 24, cat.x);
	}
}
