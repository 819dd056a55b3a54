/*
 * Plays a 12-frame animation from a sheet of 4 columns by 3 rows, each cell W by H. update moves
 * to the next frame every `speed` calls and sets sx and sy to the current cell. draw scales that
 * cell by screen.scale. It is centered horizontally, with its top one sixth of the free vertical
 * space down.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class NyanCat extends Sprite {
    public static final int W = 210;
    public static final int H = 160;

    private float scw, sch;
    private int dw, dh, frame = 0;

    /**
     * Each entry is {column, row}, so index i is column i % 4 and row i / 4.
     */
    private int frameMap[][] = {
            {0, 0}, {1, 0}, {2 ,0}, {3 ,0},
            {0, 1}, {1, 1}, {2 ,1}, {3 ,1},
            {0, 2}, {1, 2}, {2 ,2}, {3 ,2}
    };

    /**
     * With speed 5, the frame changes on every fifth update, so one full cycle takes 60 updates.
     */
    private int speedCount = 0, speed = 5;

    Bitmap bitmap;
    public NyanCat(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        this.frame = 0;

        this.dx = (screen.width - (int) (W * screen.scale)) / 2;
        this.dy = (screen.height - (int) (H * screen.scale)) / 6;

        this.scw = W * screen.scale;
        this.sch = H * screen.scale;
        this.dw = (int) (dx + scw);
        this.dh = (int) (dy + sch);
    }

    @Override
    public void update() {
        speedCount++;
        if (speedCount >= speed) {
            frame++;
            speedCount = 0;
            // Index 11 has been shown for `speed` updates before this reset, so frameMap is never
            // indexed past its last entry.
            if (frame > 11) frame = 0;
        }

        // For example, frame 6 maps to {2, 1}, giving sx = 420 and sy = 160.
        sx = frameMap[frame][0] * W;
        sy = frameMap[frame][1] * H;
    }

    @Override
    public void draw(Canvas c) {
        // The rectangles are rebuilt on each draw, but dx, dy, dw and dh are fixed in the
        // constructor, so only the source cell changes.
        Rect src = new Rect(sx, sy, sx + W, sy + H);
        Rect dst =  new Rect(
                dx, dy,
                dw, dh
        );

        c.drawBitmap(bitmap, src, dst, null);
    }
}
