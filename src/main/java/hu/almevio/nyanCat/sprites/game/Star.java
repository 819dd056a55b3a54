/*
 * Moves a collectible star leftward on each update and checks whether it has come inside a box
 * around the cat. On a catch, it increments the shared star count. On a catch, or once it has
 * scrolled past x = -50, it puts itself in the first empty slot of the stars buffer and clears its
 * own entry in sprites while holding Game.SYNC_LOCK. The owner must set spriteIndex to that entry
 * before updates begin. setY and reset restore position, angle and speed for another pass.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.activites.Game;

public class Star extends Sprite {
	public static final int W = 17;
	public static final int H = 17;

	public static final int MOVE_SIN = 2;
	public static final int MOVE_SLOW = 1;
	public static final int MOVE_FAST = 3;
	public static final int MOVE_NONE = 0;
	int angle = 0;
	int searchIndex = 0;
	public int spriteIndex;
	private Star[] stars;
	private Sprite[] sprites;
	private Rect src;
	private Rect dst;
	private Bitmap bitmap;
	private int scw;
	private int sch;
	private int dw;
	private int dh;
	private static final float SCALE = 2f;
	private float speed;

	private int nyCw;
	private int nyCh;
	private NyanCat nyanCat;

	public Star(Bitmap bitmap, Screen screen, Sprite[] sprites, Star[] stars,
			NyanCat nyanCat) {
		super(screen);
		this.bitmap = bitmap;
		this.stars = stars;
		this.sprites = sprites;
		this.nyanCat = nyanCat;

		scale = SCALE;
		updateSpeed();

		// The drawn size is 17 px times screen scale times 2. At screen.scale 1.5 that is 51, so
		// dx = -25 and dw = 26, which centres the bitmap on x, y.
		scw = (int) (W * screen.scale * scale);
		sch = (int) (H * screen.scale * scale);

		dx = -(scw / 2);
		dy = -(sch / 2);
		dw = dx + scw;
		dh = dy + sch;

		src = new Rect(sx, sy, sx + W, sy + H);
		dst = new Rect(x + dx, y + dy, x + dw, y + dh);

		// catch area around the cat
		nyCw = (int) (NyanCat.W * this.screen.scale * NyanCat.SCALE * 0.5f);
		nyCh = (int) (NyanCat.H * this.screen.scale * NyanCat.SCALE * 0.5f);
	}

	public void reset() {
		updateSpeed();
		angle = 0;
		x = 0;
		y = 0;
	}

	@Override
	public void draw(Canvas c) {
		dst.left = x + dx;
		dst.top = y + dy;
		dst.right = x + dw;
		dst.bottom = y + dh;
		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {
		// speed is a float, so the compound subtraction narrows the result back to x's integer
		// type and drops any fraction on each step.
		x -= speed;

		// nyCw and nyCh are half the cat's scaled size, and both sides of each test are strict.
		// The star counts as caught only when its position is less than that distance from the
		// cat's on both axes.
		if (nyanCat.x - x < nyCw && nyanCat.x - x > -nyCw
				&& nyanCat.y - y < nyCh && nyanCat.y - y > -nyCh) {
			StarsCounter.addStar();
			// This is a linear scan for a free buffer slot. If all Game.STAR_BUFFER_SIZE slots are
			// taken, the star is not stored.
			for (searchIndex = 0; searchIndex < Game.STAR_BUFFER_SIZE; searchIndex++) {
				if (stars[searchIndex] == null) {
					stars[searchIndex] = this;
					break;
				}
			}
			// The sprites array is shared with code that takes the same lock, so the entry is
			// cleared inside it.
			synchronized (Game.SYNC_LOCK) {
				sprites[spriteIndex] = null;
			}
		}

		if (x < -50) {
			for (searchIndex = 0; searchIndex < Game.STAR_BUFFER_SIZE; searchIndex++) {
				if (stars[searchIndex] == null) {
					stars[searchIndex] = this;
					break;
				}
			}
			synchronized (Game.SYNC_LOCK) {
				sprites[spriteIndex] = null;
			}
			return;
		}
	}

	@Override
	public void updateSpeed() {
		// Example: screen.scale 2 and gameSpeed 1.5 give 9 px per update.
		speed = 3f * screen.scale * Game.gameSpeed;
	}

	public void setY(int y) {
		this.y = y;
	}
}
