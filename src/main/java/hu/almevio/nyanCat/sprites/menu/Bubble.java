/*
 * Animates one bubble by cycling through eight 40 x 40 frames laid out in one row of its bitmap.
 * It advances one frame every speed updates (5) and draws the frame unscaled at x + dx, y + dy.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

class Bubble extends Sprite {
	public static final int W = 40;
	public static final int H = 40;
	public byte frame;
	private Bitmap bitmap;
	private int[][] frameMap = new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 },
			{ 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 } };
	private int speedCount;
	private int speed;

	public Bubble(Bitmap bitmap, Screen screen) {
		super(screen);
		frame = 0;
		speedCount = 0;
		speed = 5;
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas c) {
		Rect src = new Rect(sx, sy, sx + W, sy + H);
		Rect dst = new Rect(x + dx, y + dy, x + dx + W, y + dy + H);
		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {
		speedCount++;
		if (speedCount >= speed) {
			frame++;
			speedCount = 0;
			// frame 7 has been shown for speed updates before wrapping to 0.
			if (frame > 7) {
				frame = 0;
			}
		}

		// The source cell follows the frame. Frame 3 maps to column 3, row 0, so sx = 120 and sy =
		// 0.
		sx = frameMap[frame][0] * W;
		sy = frameMap[frame][1] * H;
	}
}
