package hu.almevio.nyanCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import hu.almevio.nyanCat.activites.Game;
import hu.almevio.nyanCat.sprites.game.LivesCounter;
import hu.almevio.nyanCat.sprites.game.NyanCat;
import hu.almevio.nyanCat.sprites.game.Star;
import hu.almevio.nyanCat.sprites.game.StarsCounter;
import hu.almevio.nyanCat.workerThread.WorkerThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The earlier Game, started by an explicit intent: MenuActivity starts the current Game. */
public class GameActivityTest extends AppTest {

	@Test
	public void playsItsTimelineAndEndsInGameCompleteActivityWithTheStars() throws Exception {
		GameActivity game = launch(GameActivity.class);
		ShadowDrawnSurfaceView.Holder surface = surface(game);
		surface.nextFrame();
		MediaPlayer player = field(game, "player");
		assertTrue(player.isPlaying());

		// The clock at the timeline's first star, step 14; the second comes at step 16.
		setField(game, "startTime", System.currentTimeMillis() - 14 * 250 - 50);
		waitFor(() -> game.spriteCount > 1);
		Star star = (Star) game.sprites[1];
		tap(game, 300, 200);
		NyanCat cat = field(game, "nyanCat");
		waitFor(() -> cat.x == 350 && cat.y == 200);
		star.setY(cat.y);
		star.x = cat.x;
		waitFor(() -> StarsCounter.starCount == 1 && game.sprites[1] == null);

		// Step 169 raises the speed that the sprites move at.
		setField(game, "startTime", System.currentTimeMillis() - 169 * 250 - 50);
		waitFor(() -> Game.gameSpeed == 1.1f);

		WorkerThread worker = field(game, "workerThread");
		menu(game, 1);
		assertFalse(worker.isRunning());
		assertFalse(player.isPlaying());
		long step = field(game, "time");
		Thread.sleep(1500);
		menu(game, 1);
		assertTrue(worker.isRunning());
		assertTrue(player.isPlaying());
		// The timeline goes on from the step it paused at.
		Thread.sleep(100);
		assertTrue((long) field(game, "time") < step + 3);

		// Leaving the screen and coming back: the game, the drawing and the music go on.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller(game).pause().resume();
		assertTrue(worker.isRunning());
		assertTrue(player.isPlaying());
		surface.nextFrame();
		controller(game).pause().stop().restart().resume();
		assertTrue(((MediaPlayer) field(game, "player")).isPlaying());

		LivesCounter.setLiveCount(0);
		waitFor(game::isFinishing);
		idle();
		assertEquals(GameCompleteActivity.class.getName(), next(game).getComponent().getClassName());
		assertEquals(1, GameCompleteActivity.starsCollected);
	}
}
