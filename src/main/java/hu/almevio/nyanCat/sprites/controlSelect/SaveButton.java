/*
 * Draws the save button, a W×H source region scaled by three times the screen scale, centred
 * horizontally near the bottom of the screen. Its position is fixed in the constructor.
 */
package hu.almevio.nyanCat.sprites.controlSelect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class SaveButton extends Sprite {
    public static final int W                 = 32;
    public static final int H                 = 10;
    
    private static final float SCALE = 3f;
    
    private float scw;
    private float sch;
    
    private float dw;
    private float dh;
    
    private Bitmap bitmap;
    private Rect src;
    private Rect dst;
    
    
    public SaveButton(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
      
        scale = SCALE;
        scw = W * screen.scale * scale;
        sch = H * screen.scale * scale;
        dx = (int) (screen.width - scw)/2;
        // The bottom edge is 20 scaled pixels above the screen bottom; at scale 1 on a 1000×600
        // screen the button is 96×30 at (452, 550).
        dy = (int) (screen.height - sch - 20 * screen.scale);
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
