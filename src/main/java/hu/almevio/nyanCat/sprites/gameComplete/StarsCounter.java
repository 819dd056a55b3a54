/*
 * Shows the end-of-game tally. A star icon, scaled four times and then by screen scale, sits 30%
 * across and 5% down the screen. To its right, the text allCount, a slash and starCount is drawn
 * in the supplied paint. These static counts are separate from the in-game counter's. The
 * constructor resets starCount to 0, and allCount starts at 500.
 */
package hu.almevio.nyanCat.sprites.gameComplete;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class StarsCounter extends Sprite {
	public static final int W = 17;
	public static final int H = 17;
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
	private static final float SCALE = 4f;
	private TextPaint textPaint;
	private float fx;
	private float fy;

	public StarsCounter(Bitmap bitmap, TextPaint textPaint, Screen screen) {
		super(screen);
		this.bitmap = bitmap;
		this.textPaint = textPaint;
		starCount = 0;
		scale = SCALE;

		scw = W * screen.scale * scale;
		sch = H * screen.scale * scale;

		dx = (int) (screen.width * 0.3f);
		dy = (int) (screen.height * 0.05f);
		dw = dx + scw;
		dh = dy + sch;
		fx = dw + (4 * screen.scale);
		fy = dy + (60 * screen.scale);

		fx = dw + (4 * screen.scale);
		fy = dy + (60 * screen.scale);

		src = new Rect(sx, sy, sx + W, sy + H);
		dst = new Rect(x + dx, y + dy, (int) (x + dw), (int) (y + dh));
	}

	@Override
	public void draw(Canvas c) {
		// The text is built on every frame, so changes to the static fields show at the next draw.
		// For allCount 500 and starCount 37 it reads 500/37. fy is the text baseline, 60 px
		// (screen-scaled) below the icon's top.
		c.drawText(Integer.toString(allCount) + separator
				+ Integer.toString(starCount), fx, fy, textPaint);

		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {
	}
}
