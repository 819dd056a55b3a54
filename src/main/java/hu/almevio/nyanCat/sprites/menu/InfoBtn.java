/*
 * Draws a 14 x 14 image as a square SCALE times its size, times screen scale, in the bottom-left
 * corner. It is inset 14 px (screen-scaled) from the left and bottom edges.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class InfoBtn extends Sprite {

	public static final int W = 14;
	public static final int H = 14;
	public static final int SCALE = 3;
	private Bitmap bitmap;
	private Rect src;
	private Rect dst;

	public InfoBtn(Bitmap bitmap, Screen screen) {
		super(screen);
		this.bitmap = bitmap;

		this.dx = (int) (14 * this.screen.scale);
		// Example: screen.scale 2 and height 1280 give an 84-px square, so dx = 28 and dy = 1280 -
		// 84 - 28 = 1168.
		this.dy = screen.height - (int) (SCALE * W * this.screen.scale) - (int) (14 * this.screen.scale);

		src = new Rect(sx, sy, sx + W, sy + H);
		dst = new Rect(dx, dy,
				(int) (dx + (SCALE * W * this.screen.scale)),
				(int) (dy + (SCALE * W * this.screen.scale)));
	}

	@Override
	public void draw(Canvas c) {
		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {

	}

}
