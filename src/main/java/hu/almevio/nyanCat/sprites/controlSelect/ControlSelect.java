/*
 * Draws the control select image at 85% of the screen width, with its height from the W:H aspect
 * ratio, and centres it on the screen. All placement is fixed in the constructor.
 */
package hu.almevio.nyanCat.sprites.controlSelect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class ControlSelect extends Sprite {
    public static final int W = 706;
    public static final int H = 264;
    
    public float scw;
    public float sch;
    
    private float dw;
    private float dh;
    
    private Bitmap bitmap;
    private Rect src;
    private Rect dst;
    
    public ControlSelect(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        // height / width ratio of the image
        float ratio = 0.37393767f;
        
        scw = (float) (screen.width - (screen.width * 0.15));
        sch = scw * ratio;
        // On a 1000×600 screen scw is 850, sch is about 318, dx is 75 and dy is 141; the int cast
        // applies before the division by 2.
        dx = (int) (screen.width - scw)/2;
        dy = (int) (screen.height - sch)/2;
        dw = dx + scw;
        dh = dy + sch;
        src = new Rect( sx , sy , sx + W, sy + H);
        dst = new Rect( x + dx, y + dy , (int) (x + dw), (int) (y + dh) );
    }
    
    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap, src, dst, null);
    }
    
    @Override
    public void update() {

    }
}
