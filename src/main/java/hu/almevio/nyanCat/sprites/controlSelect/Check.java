/*
 * Draws a small check mark and places it on one of three spots of the control select image. setPos
 * recomputes the image geometry that ControlSelect uses (85% of the screen width, height from the
 * same ratio), so the mark lines up only while both classes use the same numbers. Callers move the
 * mark by calling setPos with LEFT, CENTER or RIGHT.
 */
package hu.almevio.nyanCat.sprites.controlSelect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Check extends Sprite {
    public static final int W                   = 7;
    public static final int H                   = 7;
	public static final int RIGHT               = 3;
	public static final int CENTER              = 2;
	public static final int LEFT                = 1;
	
    private static final float SCALE            = 4f;
    private Bitmap bitmap;
    private Rect src;
    private Rect dst;
    
    /**
     * On-screen size of the mark: 7 source pixels times SCALE times the screen scale, so 28 pixels
     * at screen scale 1.
     */
    private float scw;
    private float sch;
    
    private float dw;
    private float dh;
    
    public Check(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
      
        scale = SCALE;
        scw = W * screen.scale * scale;
        sch = H * screen.scale * scale;
        dx = 0;
        dy = 0;
        setPos( LEFT );
    }
    
    public void setPos( int pos) {
	    float tw = (float) (screen.width - (screen.width * 0.15));
	    // height / width ratio of the control select image
	    float th = tw * 0.37393767f;
	    // The mark's top sits 10 scaled pixels below the top of the vertically centred image.
	    dy = (int) ((screen.height - th) / 2 + 10 * screen.scale);
  	    // The spots are centred at one sixth, one half and five sixths of the image width; for
  	    // width 1000 and scale 1, tw is 850, scw is 28 and dx comes out 202, 486 or 769. Any value
  	    // other than CENTER or RIGHT takes the left spot.
  	    switch ( pos ) {
  	    	case CENTER:
  	    		dx = (int) ( (screen.width / 2) -  scw / 2 );
  	    		break;
  	    	case RIGHT:
  	    		dx = (int) ( ( screen.width - tw ) / 2 + tw - tw / 6 - scw / 2 );
  	    		break;
  	    	default:
  	    		dx = (int) ( ( screen.width - tw ) / 2 + tw / 6 - scw / 2 );
  	    		break;
  	    	
  	    }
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
