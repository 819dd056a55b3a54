/*
 * Draws a 14 by 14 icon, enlarged by SCALE 3 and screen.scale, near the bottom-right corner. Both
 * rectangles are fixed in the constructor, and update does nothing.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class SettingsBtn extends Sprite {
    public static final int W = 14;
    public static final int H = 14;
    public static final int SCALE = 3;

    private Bitmap bitmap;
    private Rect src, dst;

    public SettingsBtn(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;

        // The button is W * SCALE by H * SCALE, times scale, inset 14 * scale from the bottom-right
        // corner.
        dx = screen.width - (int)(W * SCALE * screen.scale) - (int)(14 * screen.scale);
        // With a width of 1080 and scale 2, the scaled size is 84 and the inset is 28, so dx =
        // 1080 - 84 - 28 = 968.
        dy = screen.height - (int)(H * SCALE * screen.scale) - (int)(14 * screen.scale);

        // sx and sy are read only here, so later changes to them do not affect what is drawn.
        src = new Rect(sx, sy, sx + W, sy + H);
        dst = new Rect(
                dx, dy,
                (int) (dx + W * SCALE * this.screen.scale),
                (int) (dy + H * SCALE * this.screen.scale)
        );
    }

    @Override
    public void update() {
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap, src, dst, null);
    }
}
