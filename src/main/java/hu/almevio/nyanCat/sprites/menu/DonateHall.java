/*
 * Draws one 77 x 22 image at twice its size, times screen scale, in the top-right corner. It is
 * inset 10 px (screen-scaled) from the top and right edges.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class DonateHall extends Sprite {
	public static final int W = 77;
	public static final int H = 22;
	private Rect src;
	private Rect dst;
	private Bitmap bitmap;
	private float scw;
	private float sch;
	private float dw;
	private float dh;
	public static final float SCALE = 2f;

	public DonateHall(Bitmap bitmap, Screen screen) {
		super(screen);
		this.bitmap = bitmap;
		scale = SCALE;

		scw = W * screen.scale * scale;
		sch = H * screen.scale * scale;

		// Example: screen.scale 1 and width 720 give scw 154, so dx = 720 - 154 - 10 = 556 and dy
		// = 10.
		dx = (int) (screen.width - scw - (10 * screen.scale));
		dy = (int) (10 * screen.scale);
		dw = dx + scw;
		dh = dy + sch;

		src = new Rect(sx, sy, sx + W, sy + H);
		dst = new Rect(x + dx, y + dy, (int) (x + dw), (int) (y + dh));
	}

	@Override
	public void draw(Canvas c) {
		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {

	}
}
