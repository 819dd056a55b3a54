/*
 * Draws one 48 x 10 image at three times its size, times screen scale. It is centred horizontally,
 * with its bottom 30 px (screen-scaled) above the screen's bottom edge.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class DonateButton extends Sprite {
	public static final int W = 48;
	public static final int H = 10;
	private Rect src;
	private Rect dst;
	private Bitmap bitmap;
	private float scw;
	private float sch;
	private float dw;
	private float dh;
	private static final float SCALE = 3f;

	public DonateButton(Bitmap bitmap, Screen screen) {
		super(screen);
		this.bitmap = bitmap;
		scale = SCALE;

		scw = W * screen.scale * scale;
		sch = H * screen.scale * scale;
		dx = (int) (screen.width - scw) / 2;
		// Example: screen.scale 1 on a 720 x 1280 screen gives a 144 x 30 image, so dx = 288 and
		// dy = 1280 - 30 - 30 = 1220.
		dy = (int) (screen.height - sch - 30 * screen.scale);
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
