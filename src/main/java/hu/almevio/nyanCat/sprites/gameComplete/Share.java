/*
 * Draws a single image at five times its 108 x 36 source size, times screen scale. It is centred
 * horizontally with its top 30% of the way down the screen. The constructor also zeroes the static
 * starCount.
 */
package hu.almevio.nyanCat.sprites.gameComplete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Share extends Sprite {
	public static final int W = 108;
	public static final int H = 36;
	public static final String separator = "/";
	public static int allCount = 500;
	public static int starCount = 0;
	private Rect src;
	private Rect dst;
	private Bitmap bitmap;
	private float scw;
	private float sch;
	private float dw;
	private float dh;
	private static final float SCALE = 5f;

	public Share(Bitmap bitmap, Screen screen) {
		super(screen);
		this.bitmap = bitmap;
		starCount = 0;
		scale = SCALE;

		scw = W * screen.scale * scale;
		sch = H * screen.scale * scale;

		// Example: screen.scale 1 and width 720 give scw 540, so dx = 90.
		dx = (int) (screen.width - scw) / 2;
		dy = (int) (screen.height * 0.3f);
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
