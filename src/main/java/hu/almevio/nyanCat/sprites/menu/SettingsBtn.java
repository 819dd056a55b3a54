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

        // The button is a 42 * scale square, inset 14 * scale from the bottom-right corner. The
        // value 42 equals W * SCALE, so the literal must follow them.
        dx = screen.width - (int)(42 * screen.scale) - (int)(14 * screen.scale);
        dy = screen.height - (int)(42 * screen.scale) - (int)(14 * screen.scale);

        // Both rects are computed once here, and draw reuses them.
        src = new Rect(sx, sy, sx + W, sy + H);
        dst = new Rect(
                dx, dy,
                (int) (dx + 42 * this.screen.scale),
                (int) (dy + 42 * this.screen.scale)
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
