package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

/**
 * Eight-frame animation read from one row of 40x40 cells. It is drawn at half size, 20x20, and
 * does not use screen.scale.
 */
class Bubble extends Sprite {
    public static final int W               = 40;
    public static final int H               = 40;
    
    private int speedCount;
    private int speed;
    
    public  byte frame;
    // column and row of each animation frame in the sprite sheet
    private int[][] frameMap = new int[][] {
		    {0, 0},
		    {1, 0},
		    {2, 0},
		    {3, 0},
		    {4, 0},
		    {5, 0},
		    {6, 0},
		    {7, 0},
    };

    private Bitmap bitmap;
    private Rect src;
    private Rect dst;
    
	private int scw;
    private int sch;
    
    private int dw;
    private int dh;
    
    public Bubble(Bitmap bitmap, Screen screen ) {
        super(screen);
        this.frame = 0;
        this.speedCount = 0;
        this.speed = 5;
        this.bitmap = bitmap;
        
        scale = 0.5f;
        scw = (int) (scale * W);
        sch = (int) (scale * H);
        dw = dx + scw;
        dh = dy + sch;
        
        src = new Rect( sx , sy , sx + W, sy + H );
        dst = new Rect( x + dx, y + dy , x + dw, y + dh );
    }
    
    @Override
    public void draw( Canvas c) {
        dst.left = x + dx;
        dst.top = y + dy;
        dst.right = x + dw;
        dst.bottom = y + dh;
        
        c.drawBitmap( bitmap, src, dst, null);
    }
    
    @Override
    public void update() {
    	// The frame advances once every speed (5) updates.
    	speedCount++;
    	if ( speedCount >= speed) {
    		frame++;
    		speedCount = 0;
    		// Frame 7 has been shown for speed updates, so the next update starts the loop again.
    		if (frame > 7) {
    			frame=0;
    		}
    	}
    	
        // The wrap check above keeps frame at most 7 here, so it never indexes past frameMap.
        sx = frameMap[frame][0]*W;
        sy = frameMap[frame][1]*H;
        src.left = sx;
        src.top = sy;
        src.right = sx+W;
        src.bottom = sy+H;
    }
}
