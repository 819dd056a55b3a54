/*
 * Draws one bitmap region, enlarged by both screen.scale and the fixed SCALE of 2. It is centered
 * horizontally with its top 5% down the screen. Both rectangles are built once in the constructor,
 * so draw only copies pixels.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class MoneyCat extends Sprite {
    public static final int W = 92;
    public static final int H = 76;
    public static final int SCALE = 2;

    private Bitmap bitmap;
    private float scw, sch;
    private float dw, dh;

    private Rect src, dst;

    public MoneyCat(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        this.scale = SCALE;

        scw = W * screen.scale * scale;
        sch = H * screen.scale * scale;
        // With a width of 1080 and screen.scale 1.5, scw = 92 * 1.5 * 2 = 276 and dx = (1080 -
        // 276) / 2 = 402.
        dx = (int) (screen.width - scw) / 2;
        dy = (int) (0.05f * screen.height);
        // dw and dh are the right and bottom edges, not sizes.
        dw = dx + scw;
        dh = dy + sch;

        // sx, sy, x and y are read only here, so later changes to them do not move or change the
        // image.
        src = new Rect(sx, sy, sx + W, sy + H);
        dst =  new Rect(
                x + dx, y + dy,
                (int) (x + dw), (int) (y + dh)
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
