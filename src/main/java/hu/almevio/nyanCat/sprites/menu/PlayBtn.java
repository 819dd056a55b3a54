/*
 * Draws the button bitmap's W by H region, scaled by screen.scale. It is centered horizontally and
 * sits low on the screen.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class PlayBtn extends Sprite {
    public static final int W = 271;
    public static final int H = 122;

    private Bitmap bitmap;

    public PlayBtn(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;

        this.dx = (screen.width - (int) (W * screen.scale)) / 2;
        // Dividing the free height by 1.1 puts the top about 91% of the way down it. With a height
        // of 1920 and scale 1, the free height is 1798 and dy is 1634.
        this.dy = (int) ((screen.height - (int) (H * screen.scale)) / 1.1);
    }

    @Override
    public void update() {}

    @Override
    public void draw(Canvas c) {
        Rect src = new Rect(sx, sy, sx + W, sy + H);
        // dst is computed from dx and dy on each draw, so changes to them take effect on the next
        // frame.
        Rect dst =  new Rect(
                dx, dy,
                (int) (dx + (W * screen.scale)),
                (int) (dy + (H * screen.scale))
        );
        c.drawBitmap(bitmap, src, dst, null);
    }
}
