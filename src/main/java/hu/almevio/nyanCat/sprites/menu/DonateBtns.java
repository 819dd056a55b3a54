/*
 * Draws three copies of one 17 x 17 bitmap at growing sizes: 4, 7 and 10 times screen scale. A
 * text label is drawn near each, in the order 1$, 5$, 10$, each with its own paint. The screen is
 * split into three equal columns. Each icon is centred horizontally in its column and vertically
 * on 75% of the screen height. Each label sits at its column's centre x on a baseline at 78%
 * height. update does nothing.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class DonateBtns extends Sprite {
	public static final int W = 17;
	public static final int H = 17;
	private Rect src;
	private Rect dst1;
	private int scw1, sch1, dx1, dy1, dw1, dh1, fx1, fy1;
	private Rect dst2;
	private int scw2, sch2, dx2, dy2, dw2, dh2, fx2, fy2;
	private Rect dst3;
	private int scw3, sch3, dx3, dy3, dw3, dh3, fx3, fy3;
	private Bitmap bitmap;
	public static final int SCALE = 2;
	private TextPaint textPaint1;
	private TextPaint textPaint2;
	private TextPaint textPaint3;
	private String str1 = "1$";
	private String str2 = "5$";
	private String str3 = "10$";

	public DonateBtns(Bitmap bitmap, TextPaint textPaint1,
			TextPaint textPaint2, TextPaint textPaint3, Screen screen) {
		super(screen);

		this.bitmap = bitmap;
		this.textPaint1 = textPaint1;
		this.textPaint2 = textPaint2;
		this.textPaint3 = textPaint3;
		// scale is set, but the three rectangles use their own factors of 4, 7 and 10 instead.
		scale = SCALE;

		src = new Rect(sx, sy, sx + W, sy + H);

		scw1 = (int) (W * screen.scale * 4f);
		sch1 = (int) (H * screen.scale * 4f);
		// Integer division is used throughout. Width 900 at screen.scale 1 gives a 300-px column
		// and scw1 68, so dx1 = (300 - 68) / 2 = 116.
		dx1 = (int) (screen.width / 3 - scw1) / 2;
		dy1 = (int) (screen.height * 0.75f) - sch1 / 2;
		dw1 = dx1 + scw1;
		dh1 = dy1 + sch1;
		dst1 = new Rect(dx1, dy1, dw1, dh1);
		// The label x is the column centre. Where the text falls relative to that point depends on
		// the paint's alignment.
		fx1 = (screen.width / 3) / 2;
		fy1 = (int) (screen.height * 0.78f);

		scw2 = (int) (W * screen.scale * 7f);
		sch2 = (int) (H * screen.scale * 7f);
		// This is the same centring, offset by one column. For a 900-px screen, scw2 119 gives dx2
		// = 300 + 181 / 2 = 390.
		dx2 = screen.width / 3 + (screen.width / 3 - scw2) / 2;
		dy2 = (int) (screen.height * 0.75f) - sch2 / 2;
		dw2 = dx2 + scw2;
		dh2 = dy2 + sch2;
		dst2 = new Rect(dx2, dy2, dw2, dh2);
		fx2 = (screen.width / 3) + (screen.width / 3) / 2;
		fy2 = (int) (screen.height * 0.78f);

		scw3 = (int) (W * screen.scale * 10f);
		sch3 = (int) (H * screen.scale * 10f);
		// This centring is offset by two columns. On a 900-px screen, scw3 170 gives dx3 = 600 +
		// 65 = 665. If scw3 exceeds a column, the inner offset goes negative and the icon extends
		// into the neighbouring column.
		dx3 = (screen.width / 3) + (screen.width / 3)
				+ (screen.width / 3 - scw3) / 2;
		dy3 = (int) (screen.height * 0.75f) - sch3 / 2;
		dw3 = dx3 + scw3;
		dh3 = dy3 + sch3;
		dst3 = new Rect(dx3, dy3, dw3, dh3);
		fx3 = ((screen.width / 3) * 2) + (screen.width / 3) / 2;
		fy3 = (int) (screen.height * 0.78f);

	}

	@Override
	public void draw(Canvas c) {
		c.drawBitmap(bitmap, src, dst1, null);
		c.drawBitmap(bitmap, src, dst2, null);
		c.drawBitmap(bitmap, src, dst3, null);

		c.drawText(str1, fx1, fy1, textPaint1);
		c.drawText(str2, fx2, fy2, textPaint2);
		c.drawText(str3, fx3, fy3, textPaint3);
	}

	@Override
	public void update() {

	}
}
