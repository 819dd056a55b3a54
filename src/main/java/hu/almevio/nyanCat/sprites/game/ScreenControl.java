/*
 * Draws the same control image twice, at the bottom-right and bottom-left corners with a 20*scale
 * margin; it never moves, so update is empty. On a 1280x720 screen at scale 1 the image is 70x71,
 * the right copy starts at (1190,629) and the left copy at (20,629).
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class ScreenControl extends Sprite {

    public static final float SCALE = 1;
    public static final int W = 70;
    public static final int H = 71;

    private Bitmap bitmap;

    private int scw,sch; //spritewidth, spriteheight
    private int dw,dh; //drawwidth, drawheight
    private Rect src,dst;
    private int dx2, dy2, dw2, dh2;
    private Rect dst2;

    public ScreenControl(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        scale = SCALE;

        scw = (int)(W *screen.scale*scale);
        sch = (int)(H *screen.scale*scale);
        dx = (int) (screen.width - scw - (20f*screen.scale));
        dy = (int) (screen.height - sch- 20f*screen.scale);
        dw = dx+scw;
        dh = dy+sch;

        src = new Rect(sx,sy,sx+W,sy+H);
        dst = new Rect(x+dx,y+dy,x+dw,y+dh);

        // The left copy shares src with the right one, so only its destination differs.
        dx2 = (int)(20f*screen.scale);
        dy2 = (int) (screen.height - sch - 20f*screen.scale);
        dw2 = dx2+scw;
        dh2 = dy2+sch;
        dst2 = new Rect(x+dx2,y+dy2,x+dw2,y+dh2);
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap,src,dst,null);
        c.drawBitmap(bitmap,src,dst2,null);
    }

    @Override
    public void update() {

    }
}
