/*
 * Moves one alien leftward at a speed tied to the game speed while its height swings along a sine
 * curve around mid-screen. Each update measures the distance to the NyanCat. The first hit on a
 * pass removes one life, vibrates the device and tints the screen red for ten draws. Once fully
 * past the left edge, the alien puts itself back into the aliens1 pool and clears its slot in the
 * shared sprites array. reset clears the hit state, so a reused alien can only hit again after
 * reset.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.activites.Game;

public class Alien1 extends Sprite {
    public static final int W                   = 20;
    public static final int H                   = 17;
    
    public static final int MOVE_NONE           = 0;
    public static final int MOVE_SIN            = 1;
    
    public static final float SCALE = 2f;
    
    /**
     * Must be this alien's own slot in sprites, because update clears that slot when the alien
     * leaves the screen.
     */
    public  int spriteIndex;
    
    private int angle;
    
    private float speed;
    private boolean collided;
    
    private Bitmap bitmap;
    private Sprite sprites[];
    private Alien1 aliens1[];
    private NyanCat nyanCat;
    private Vibrator vibrator;
    private int collisionPaintCount = 0;
    private Paint collisionPaint;
    
    private int scw;
    private int sch;
    
    private int dw;
    private int dh;
    
    private Rect src;
    private Rect dst;
    
    /**
     * Half the cat's scaled height plus 40% of the alien's scaled height; at screen scale 1 the
     * alien's share is 0.4 × 34 = 13.6.
     */
    private int collisionRadius;
    
    int yDif = 0;
    
    public Alien1(Bitmap bitmap, Screen screen, Sprite sprites[], Alien1 aliens1[], NyanCat nyanCat, Vibrator vibrator) {
        super(screen);
        this.bitmap = bitmap;
        this.sprites = sprites;
        this.aliens1 = aliens1;
        this.nyanCat = nyanCat;
        this.vibrator = vibrator;
        
        collisionPaint = new Paint();
        collisionPaint.setColor(0x55FF0000);
        
        scale = SCALE;
        updateSpeed();
        scw = (int) (W * screen.scale * scale);
        sch = (int) (H * screen.scale * scale);
        // Negative half-size offsets make x and y the centre of the drawn bitmap; at screen scale
        // 1 the bitmap is 40×34.
        dx = -(scw/2);
        dy = -(sch/2);
        dw = dx + scw;
        dh = dy + sch;

        src = new Rect( sx , sy , sx + W, sy + H);
        dst = new Rect( x + dx, y + dy , x + dw, y + dh );
        
        // collision radius
        collisionRadius = (int) ( (NyanCat.H * this.screen.scale * NyanCat.SCALE) * 0.5f + sch * 0.4f);
    }
    
    /**
     * Restores speed from the current game speed, clears the hit flag and tint counter, and sets
     * angle to 180 degrees. The sine is zero there, so the path starts at mid-screen and rises
     * first.
     */
    public void reset() {
        updateSpeed();
        
        x = 0;
        y = 0;
        
        collided = false;
        collisionPaintCount = 0;
        
        angle = 180;
    }
    
    @Override
    public void draw(Canvas c) {
        dst.left = x + dx;
        dst.top = y + dy;
        dst.right = x + dw;
        dst.bottom = y + dh;
        
        // For the first 10 draws after a hit, the whole screen is tinted translucent red. The
        // counter only advances while collided is set.
        if (collided && (collisionPaintCount++ < 10) ) {
            c.drawRect(0, 0, screen.width, screen.height, collisionPaint);
        }
        
        c.drawBitmap(bitmap, src, dst, null);
    }
    
    int distanceX = 0;
    int distanceY = 0;
    @Override
    public void update() {
        // speed is a float but x is an int, so each step drops the fraction: at speed 3.5, x goes
        // from 100 to 96.
        x -= speed;
        // The collided flag makes a pass cost at most one life, even though the overlap lasts
        // several updates.
        if (!collided && checkCollision()) {
            LivesCounter.removeLive();
            
            vibrator.vibrate(50);
                        
            collided = true;
        }
        // y sweeps between 10% and 90% of the screen height, from 60 to 540 on a 600-pixel screen.
        // At one degree per update, a full cycle takes 360 updates, and any value set through setY
        // lasts only until this line.
        y = (int) (screen.height*0.5f + Math.sin( Math.toRadians(angle) )*screen.height*0.4f);
        angle++;
        // If every aliens1 slot is already filled, the alien is not pooled, but its sprites slot
        // is still cleared.
        if ( x < ( - scw  )    ) {
            for (i = 0; i < Game.ALIENS1_BUFFER_SIZE; i++) {
                if (aliens1[i] == null) {
                    aliens1[i] = this;
                    break;
                }
            }
            // The sprites slot is cleared while holding Game.SYNC_LOCK, the lock this code takes
            // around the shared sprites array.
            synchronized (Game.SYNC_LOCK) {
                sprites[spriteIndex] = null;
            }
        }
    }
    int i = 0;
    /**
     * Compares the straight-line distance between the cat's (x, y) and the alien's centre with
     * collisionRadius.
     */
    private boolean checkCollision() {
        distanceX = nyanCat.x - x;
        distanceY = nyanCat.y - y;
        return Math.sqrt(distanceX*distanceX + distanceY*distanceY) < collisionRadius;
    }

    @Override
    public void updateSpeed() {
        // Pixels moved per update; with screen scale 1.5 and game speed 1 this is 3.
        speed = SCALE * screen.scale * Game.gameSpeed;
    }

    public void setY(int y) {
        this.y = y;
    }
	
}
