/*
 * Draws `length` copies of a rainbow tile in a row that runs left from a spot tied to NyanCat's
 * layout. Every other tile is dropped by 5 * scale. update swaps which tiles are dropped every
 * `speed` calls, which makes a wave.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Rainbow extends Sprite {
    public static final int W = 46;
    public static final int H = 103;

    private float scw, sch;

    Bitmap bitmap;

    int length = 10;
    boolean wave = true;
    float offset = 0;
    /**
     * With speed 10, the wave flips on every tenth update.
     */
    private int speedCount = 0, speed = 10;

    public Rainbow(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;

        // This uses NyanCat's size so the rainbow lines up with the cat.
        this.dx = (screen.width - (int) (NyanCat.W * screen.scale)) / 2;
        this.dy = (screen.height - (int) (NyanCat.H * screen.scale)) / 6;

        // The anchor moves 20 scaled pixels down and 10 right from the cat's top-left corner.
        this.dy += 20 * screen.scale;
        this.dx += 10 * screen.scale;

        this.scw = W * screen.scale;
        this.sch = H * screen.scale;
    }

    @Override
    public void update() {
        speedCount++;
        if (speedCount >= speed) {
            wave = !wave;
            speedCount = 0;
        }
    }

    @Override
    public void draw(Canvas c) {
        for (int i = 0; i < length; i++) {

            Rect src = new Rect(sx, sy, sx + W, sy + H);
            boolean even = i % 2 == 0;
            // When wave is true, even tiles get 5 * scale and odd tiles get 0. When it is false,
            // the two swap. offset is overwritten for each tile, so it has meaning only during
            // this loop.
            offset = ((even) ? (wave ? 5 : 0) : (wave ? 0 : 5)) * screen.scale;

            // Tile i starts at dx - i * scw, so tile 0 is at dx and later tiles run left. They may
            // go off screen at negative x.
            Rect dst = new Rect(
                    (int) (dx - i * scw), (int) (dy + offset),
                    (int) ((dx + scw) - i * scw), (int) ((dy + sch) + offset)
            );
            c.drawBitmap(bitmap, src, dst, null);
        }

    }
}
