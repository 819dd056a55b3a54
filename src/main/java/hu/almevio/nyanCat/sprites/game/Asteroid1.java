/*
 * Moves one asteroid straight left at a speed tied to the game speed, keeping the height given
 * through setY. Each update checks the distance to the NyanCat. The first hit on a pass costs one
 * life, vibrates the device and tints the screen red for ten draws. After leaving the left edge,
 * the asteroid returns itself to the astr1 pool and clears its slot in the shared sprites array;
 * reset clears the hit state before reuse.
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

public class Asteroid1 extends Sprite {
    public static final int W                   = 36;
    public static final int H                   = 34;
    
    public static final int MOVE_NONE           = 0;
    public static final int MOVE_SIN            = 1;
    
    public static final float SCALE = 3f;
    
    /**
     * This asteroid's own index in sprites, cleared by update once it is off screen.
     */
    public  int spriteIndex;
    
    
    private float speed;
    private boolean collided;
    
    private Bitmap bitmap;
    private Sprite sprites[];
    private Asteroid1 astr1[];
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
     * Half the cat's scaled height plus 35% of the asteroid's scaled height; at screen scale 1 the
     * asteroid's share is 0.35 × 102 = 35.7.
     */
    private int collisionRadius;
    
    int yDif = 0;
    
    public Asteroid1(Bitmap bitmap, Screen screen, Sprite sprites[], Asteroid1 astr1[], NyanCat nyanCat, Vibrator vibrator) {
        super(screen);
        this.bitmap = bitmap;
        this.sprites = sprites;
        this.astr1 = astr1;
        this.nyanCat = nyanCat;
        this.vibrator = vibrator;
        
        collisionPaint = new Paint();
        collisionPaint.setColor(0x55FF0000);
        
        scale = SCALE;
        updateSpeed();
        scw = (int) ( W * screen.scale * scale);
        sch = (int) ( H * screen.scale * scale);
        // x and y are the centre of the drawn bitmap, which is 108×102 at screen scale 1.
        dx = -(scw/2);
        dy = -(sch/2);
        dw = dx + scw;
        dh = dy + sch;

        src = new Rect( sx , sy , sx + W, sy + H);
        dst = new Rect( x + dx, y + dy , x + dw, y + dh );
        
        // collision radius
        collisionRadius = (int) ( (NyanCat.H * this.screen.scale * NyanCat.SCALE) * 0.5f + sch * 0.35f);
    }
    
    /**
     * x and y are zeroed, and update never changes y, so the caller sets the lane with setY after
     * reset.
     */
    public void reset() {
        updateSpeed();
        
        x = 0;
        y = 0;
        
        collided = false;
        collisionPaintCount = 0;
    }
    
    @Override
    public void draw(Canvas c) {
        dst.left = x + dx;
        dst.top = y + dy;
        dst.right = x + dw;
        dst.bottom = y + dh;
        
        // Only draws while collided is set, so the counter stops after ten and stays there until
        // reset.
        if (collided && (collisionPaintCount++ < 10) ) {
            c.drawRect(0, 0, screen.width, screen.height, collisionPaint);
        }
        
        c.drawBitmap(bitmap, src, dst, null);
    }
    
    int distanceX = 0;
    int distanceY = 0;
    @Override
    public void update() {
        // x is an int, so the fractional part of speed is lost each step: at speed 4.5, x goes
        // from 100 to 95.
        x -= speed;
        // collided keeps one pass from costing more than one life.
        if (!collided && checkCollision()) {
            LivesCounter.removeLive();
            
            vibrator.vibrate(50);
                        
            collided = true;
        }
        
        // If every astr1 slot is filled, the asteroid is not pooled, but its sprites slot is still
        // cleared.
        if ( x < ( - scw  )    ) {
            for (i = 0; i < Game.ASTR1_BUFFER_SIZE; i++) {
                if (astr1[i] == null) {
                    astr1[i] = this;
                    break;
                }
            }
            // The sprites slot is cleared while holding Game.SYNC_LOCK.
            synchronized (Game.SYNC_LOCK) {
                sprites[spriteIndex] = null;
            }
        }
    }
    int i = 0;
    /**
     * Straight-line distance from the cat's (x, y) to the asteroid's centre, compared with
     * collisionRadius.
     */
    private boolean checkCollision() {
        distanceX = nyanCat.x - x;
        distanceY = nyanCat.y - y;
        return Math.sqrt(distanceX*distanceX + distanceY*distanceY) < collisionRadius;
    }

    @Override
    public void updateSpeed() {
        // With SCALE 3, screen scale 1.5 and game speed 1, this is 4.5 pixels per update.
        speed = SCALE * screen.scale * Game.gameSpeed;
    }

    public void setY(int y) {
        this.y = y;
    }

	
}
