/*
 * Draws the in-game star tally: a star icon at the top left, then a fixed 23-px-wide strip from
 * the font bitmap, then up to three digits of starCount cut from that same bitmap. The count lives
 * in static state. addStar runs once per catch from Star and rewrites charMap with the character
 * codes of the count's digits. The constructor resets the count and charMap, so each new counter
 * starts at 0. draw reads charMap on every frame and lays the digits out by glyph width, while
 * update does nothing.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class StarsCounter extends Sprite {
	public static final int W = 17;
	public static final int H = 17;
	public static int allCount = 0;
	public static int starCount = 0;
	static final int fh = 7;
	private Rect src;
	private Rect dst;
	private Rect f500src;
	private Rect f500dst;
	/**
	 * The array is indexed by character code, so only entries '0' to '9' (48 to 57) are filled and
	 * the other slots stay null.
	 */
	private Rect fSrc[] = new Rect[60];
	private Rect fDst = new Rect();
	private Bitmap bitmap;
	private float scw;
	private float sch;
	private float dw;
	private float dh;
	private static final float SCALE = 2f;
	private Bitmap fontBitmap;
	private static StringBuilder strBuilder = new StringBuilder();
	/**
	 * Holds the character code of each displayed digit, or -1 where no digit is shown. These codes
	 * index fSrc directly.
	 */
	private static int[] charMap = new int[3];
	private int fx;
	private int fy;
	private int lw500;
	static int fScale = 3;
	static int fscaleh = fScale * fh;
	private int oneCharW, otherCharW;

	static {
		charMap[0] = -1;
		charMap[1] = -1;
		charMap[2] = -1;
	}

	/**
	 * Clears the builder, appends the new count and copies its digits. Slots 1 and 2 are not reset
	 * here, because the count only grows, so a second or third digit stays once it exists.
	 * Example: going from 9 to 10 gives '1', '0', -1.
	 */
	public static void addStar() {
		starCount++;
		// delete clamps its end to the builder's length, so this empties a string of one, two or
		// three characters.
		strBuilder.delete(0, 3);
		strBuilder.append(starCount);
		charMap[0] = strBuilder.charAt(0);
		if (strBuilder.length() > 1) {
			charMap[1] = strBuilder.charAt(1);
		}
		if (strBuilder.length() > 2) {
			charMap[2] = strBuilder.charAt(2);
		}
	}

	public StarsCounter(Bitmap bitmap, Bitmap fontBitmap, Screen screen) {
		super(screen);
		this.bitmap = bitmap;
		this.fontBitmap = fontBitmap;
		// A fresh builder and a zeroed count restart the shared static state, leaving charMap
		// showing just '0'.
		strBuilder = new StringBuilder();
		starCount = 0;
		strBuilder.delete(0, 3);
		strBuilder.append(starCount);
		charMap[0] = strBuilder.charAt(0);
		charMap[1] = -1;
		charMap[2] = -1;
		scale = SCALE;
		scw = W * screen.scale * scale;
		sch = H * screen.scale * scale;

		dx = (int) (2 * screen.scale);
		dy = (int) (2 * screen.scale);
		dw = dx + scw;
		dh = dy + sch;
		// Digits start 4 px (screen-scaled) to the right of the icon. fy lowers the text row by
		// half of the icon height minus 10.
		fx = (int) (dw + 4 * screen.scale);
		fy = (int) (dy + ((sch - 10) / 2));

		src = new Rect(sx, sy, sx + W, sy + H);
		dst = new Rect(x + dx, y + dy, (int) (x + dw), (int) (y + dh));

		// fScale is static and is overwritten here. Font glyphs are 7 px tall and are drawn fScale
		// times larger. Example: screen.scale 2 gives fScale 4, lw500 92, oneCharW 12 and
		// otherCharW 24.
		fScale = (int) (2 * screen.scale);
		fscaleh = fScale * fh;
		f500src = new Rect(57, 0, 80, fh);
		f500dst = new Rect(fx, fy, fx + fScale * 23, fy + fscaleh);
		// These are the glyph x ranges in the font bitmap. '1' is 3 px wide and every other digit
		// is 6 px, packed side by side from x 0 to 57.
		fSrc['0'] = new Rect(0, 0, 6, fh);
		fSrc['1'] = new Rect(6, 0, 9, fh);
		fSrc['2'] = new Rect(9, 0, 15, fh);
		fSrc['3'] = new Rect(15, 0, 21, fh);
		fSrc['4'] = new Rect(21, 0, 27, fh);
		fSrc['5'] = new Rect(27, 0, 33, fh);
		fSrc['6'] = new Rect(33, 0, 39, fh);
		fSrc['7'] = new Rect(39, 0, 45, fh);
		fSrc['8'] = new Rect(45, 0, 51, fh);
		fSrc['9'] = new Rect(51, 0, 57, fh);
		lw500 = fScale * 23;
		oneCharW = fScale * 3;
		otherCharW = fScale * 6;
		fDst = new Rect(0, fy, 0, fy + fscaleh);
	}

	@Override
	public void draw(Canvas c) {

		// Each digit sits after the 23-px strip at a nominal 6 px per digit, then shifts left by
		// oneCharW for each earlier '1', since that glyph is half as wide. Example with fScale 4
		// and a count of 10: '1' spans fx+92 to fx+104, and '0' spans fx+116-12 = fx+104 to
		// fx+128.
		if (charMap[0] > -1) {
			if (charMap[0] == '1') {
				fDst.left = fx + lw500;
				fDst.right = fx + lw500 + oneCharW;
			} else {
				fDst.left = fx + lw500;
				fDst.right = fx + lw500 + otherCharW;
			}
			c.drawBitmap(fontBitmap, fSrc[charMap[0]], fDst, null);
		}
		if (charMap[1] > -1) {
			if (charMap[1] == '1') {
				fDst.left = fx + lw500 + otherCharW;
				fDst.right = fx + lw500 + otherCharW + oneCharW;
			} else {
				fDst.left = fx + lw500 + otherCharW;
				fDst.right = fx + lw500 + otherCharW + otherCharW;
			}

			if (charMap[0] == '1') {
				fDst.left -= oneCharW;
				fDst.right -= oneCharW;
			}

			c.drawBitmap(fontBitmap, fSrc[charMap[1]], fDst, null);
		}

		if (charMap[2] > -1) {
			if (charMap[2] == '1') {
				fDst.left = fx + lw500 + otherCharW + otherCharW;
				fDst.right = fx + lw500 + otherCharW + otherCharW + oneCharW;
			} else {
				fDst.left = fx + lw500 + otherCharW + otherCharW;
				fDst.right = fx + lw500 + otherCharW + otherCharW + otherCharW;
			}

			if (charMap[0] == '1') {
				fDst.left -= oneCharW;
				fDst.right -= oneCharW;
			}
			if (charMap[1] == '1') {
				fDst.left -= oneCharW;
				fDst.right -= oneCharW;
			}

			c.drawBitmap(fontBitmap, fSrc[charMap[2]], fDst, null);
		}

		c.drawBitmap(fontBitmap, f500src, f500dst, null);
		c.drawBitmap(bitmap, src, dst, null);
	}

	@Override
	public void update() {
	}

}
