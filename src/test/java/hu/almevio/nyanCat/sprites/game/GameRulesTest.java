/*
 * Tests sprite rules without an activity. Each test builds sprites on an 800x480 screen at scale 1
 * with a blank 40x40 bitmap and sets them in a shared array with place(). It then calls update and
 * draw directly and checks the static lives and stars counters, the vibrator's last duration, and
 * the pool arrays that removed sprites are put back into.
 */
package hu.almevio.nyanCat.sprites.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Vibrator;
import android.view.MotionEvent;

import hu.almevio.nyanCat.AppTest;
import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the game's sprites keep, on an 800x480 screen at density 1. */
public class GameRulesTest extends AppTest {

	/**
	 * A background colour to paint the frame with, so a tint drawn over it can be told apart.
	 */
	private static final int BLUE = 0xFF003366;
	private final Screen screen = new Screen(800, 480, 1f);
	private final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
	private final Sprite[] sprites = new Sprite[10];
	private Vibrator vibrator;
	private NyanCat cat;

	@Before
	public void cat() {
		vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		cat = new NyanCat(bitmap, screen);
		cat.addRainbow(new Rainbow(screen));
		// The counters are static, so each test starts from 9 lives and 0 stars whatever ran
		// before.
		LivesCounter.setLiveCount(9);
		StarsCounter.starCount = 0;
	}

	/**
	 * Sets only the slot and the position. The caller sets spriteIndex where the sprite must clear
	 * its own slot.
	 */
	private <T extends Sprite> T place(T sprite, int index, int x, int y) {
		sprites[index] = sprite;
		sprite.x = x;
		sprite.y = y;
		return sprite;
	}

	@Test
	public void aStarReachedCountsOnceAndAStarMissedCountsNothing() {
		Star[] stars = new Star[20];
		Star caught = place(new Star(bitmap, screen, sprites, stars, cat), 3, cat.x, cat.y);
		caught.spriteIndex = 3;
		caught.update();
		assertEquals(1, StarsCounter.starCount);
		// The caught star goes to pool slot 0 and clears sprite slot 3.
		assertSame(caught, stars[0]);
		assertNull(sprites[3]);

		// At x -48 the 40-wide star is past the left edge. Update removes it into pool slot 1
		// without counting it.
		Star missed = place(new Star(bitmap, screen, sprites, stars, cat), 4, -48, 400);
		missed.spriteIndex = 4;
		missed.update();
		assertEquals(1, StarsCounter.starCount);
		assertSame(missed, stars[1]);
		assertNull(sprites[4]);
	}

	@Test
	public void anAsteroidHitCostsOneLifeVibratesAndTintsTheScreenForTenFrames() {
		Asteroid1[] pool = new Asteroid1[20];
		Asteroid1 asteroid = new Asteroid1(bitmap, screen, sprites, pool, cat, vibrator);
		// reset() runs before place(), so the position set by place() is the one the updates start
		// from.
		asteroid.reset();
		// The asteroid starts 20 pixels right of the cat, and the hit is counted within the two
		// updates that follow.
		place(asteroid, 2, cat.x + 20, cat.y);
		asteroid.spriteIndex = 2;

		asteroid.update();
		asteroid.update();
		assertEquals(8, LivesCounter.liveCount);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());

		Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		// Each of the ten draws after the hit changes the pixel at (700, 20). The eleventh draw
		// leaves it blue.
		for (int i = 0; i < 10; i++) {
			frame.eraseColor(BLUE);
			asteroid.draw(new Canvas(frame));
			assertNotEquals(BLUE, frame.getPixel(700, 20));
		}
		frame.eraseColor(BLUE);
		asteroid.draw(new Canvas(frame));
		assertEquals(BLUE, frame.getPixel(700, 20));

		// At x -200 the asteroid is off the left edge, so the next update returns it to pool slot
		// 0 and clears slot 2.
		asteroid.x = -200;
		asteroid.update();
		assertSame(asteroid, pool[0]);
		assertNull(sprites[2]);
	}

	@Test
	public void anAlienWavesInsideTheScreenAndItsHitCostsOneLife() {
		Alien2 alien = new Alien2(bitmap, screen, sprites, new Alien2[20], cat, vibrator);
		alien.reset();
		place(alien, 0, 2000, 0);
		for (int i = 0; i < 360; i++) {
			alien.update();
			// y stays within 0.4 × 480 = 192 of the centre 240, plus 1 for rounding, so between 47
			// and 433, for all 360 updates.
			assertTrue(Math.abs(alien.y - 240) <= 0.4f * 480 + 1);
		}
		alien.reset();
		alien.x = cat.x;
		cat.y = 240;
		alien.update();
		alien.update();
		// After a second reset, the alien on the cat's x with the cat at y 240 costs one life: 9
		// becomes 8.
		assertEquals(8, LivesCounter.liveCount);
	}

	@Test
	public void aHeartReachedAddsALifeAndVibrates() {
		Heart[] hearts = new Heart[5];
		Heart heart = new Heart(bitmap, screen, sprites, hearts, cat, vibrator);
		heart.reset();
		place(heart, 1, cat.x, 0);
		heart.spriteIndex = 1;
		heart.update();
		assertEquals(10, LivesCounter.liveCount);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertSame(heart, hearts[0]);
	}

	@Test
	public void theCatSnapsToATapAfterItsStepsAndStaysOnTheScreenWhenTilted() {
		// A down at (80, 250) leaves the cat at (124, 240) after 12 updates. The 13th update snaps
		// it to (130, 250), 50 right of the tap, as in the game.
		cat.move(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 250, 0));
		for (int i = 0; i < 12; i++) {
			cat.update();
		}
		assertEquals(124, cat.x);
		assertEquals(240, cat.y);
		cat.update();
		assertEquals(130, cat.x);
		assertEquals(250, cat.y);

		// pushXY keeps the cat within x 1..799 and y 1..479. A push of (1000, -1000) lands on
		// (799, 479), so a negative y push moves the cat down.
		cat.pushXY(1000, -1000);
		assertEquals(799, cat.x);
		assertEquals(479, cat.y);
		cat.pushXY(-1000, 1000);
		assertEquals(1, cat.x);
		assertEquals(1, cat.y);
	}

	@Test
	public void thePadsMapOntoTheWholeScreen() {
		// After 200 updates a touch at (750, 400) brings the cat to (600, 240), and a touch at
		// (10, 10) brings it to (40, 0).
		cat.screenControlMove(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 750, 400, 0));
		for (int i = 0; i < 200; i++) {
			cat.update();
		}
		assertEquals(600, cat.x);
		assertEquals(240, cat.y);

		cat.screenControlMove(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 0; i < 200; i++) {
			cat.update();
		}
		assertEquals(40, cat.x);
		assertEquals(0, cat.y);
	}
}
