/*
 * Moves one alien leftward at a speed tied to the game speed while its height follows a sine curve
 * around mid-screen, twice as fast per update as Alien1. Each update tests the distance to the
 * NyanCat. The first hit on a pass removes one life, vibrates the device and tints the screen red
 * for ten draws. After leaving the left edge, the alien goes back into the aliens2 pool and clears
 * its sprites slot; reset must run before a reused alien can register a hit again.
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

public class Alien2 extends Sprite {
    public static final int W                   = 29;
    public static final int H                   = 25;
    
    public static final int MOVE_NONE           = 0;
    public static final int MOVE_SIN            = 1;

    public static final float SCALE = 2f;
    
    /**
     * This alien's own index in sprites, cleared by update once the alien is off screen.
     */
    public  int spriteIndex;
    
    private int angle;
    
    private float speed;
    private boolean collided;
    
    private Bitmap bitmap;
    private Sprite sprites[];
    private Alien2 aliens2[];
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
     * alien's share is 0.4 × 50 = 20.
     */
    private int collisionRadius;
    
    int i = 0;
    int yDif = 0;
    
    public Alien2(Bitmap bitmap, Screen screen, Sprite sprites[], Alien2 aliens2[], NyanCat nyanCat, Vibrator vibrator) {
        super(screen);
        this.bitmap = bitmap;
        this.sprites = sprites;
        this.aliens2 = aliens2;
        this.nyanCat = nyanCat;
        this.vibrator = vibrator;
        
        collisionPaint = new Paint();
        collisionPaint.setColor(0x55FF0000);
        
        scale = SCALE;
        updateSpeed();
        scw = (int) ( W * screen.scale * scale);
        sch = (int) ( H * screen.scale * scale);
        // x and y mark the bitmap's centre; at screen scale 1 the drawn size is 58×50.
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
     * Sets angle to 180 degrees, where the sine is zero, so each run starts at mid-screen and
     * moves up first; speed picks up the current game speed.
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
        
        // The counter advances only while collided is set, so the overlay lasts ten draws after a
        // hit and stops until reset.
        if (collided && (collisionPaintCount++ < 10) ) {
            c.drawRect(0, 0, screen.width, screen.height, collisionPaint);
        }
        
        c.drawBitmap(bitmap, src, dst, null);
    }
    
    int distanceX = 0;
    int distanceY = 0;
    @Override
    public void update() {
        // x is an int, so subtracting the float speed drops the fraction on each step.
        x -= speed;
        // collided limits each pass to one lost life while the overlap lasts.
        if (!collided && checkCollision()) {
            LivesCounter.removeLive();
            
            vibrator.vibrate(50);
                        
            collided = true;
        }
        // y stays between 10% and 90% of the screen height; with angle rising two degrees per
        // update, one cycle takes 180 updates, and y from setY is replaced here.
        y = (int) (screen.height*0.5f + Math.sin( Math.toRadians(angle) )*screen.height*0.4f);
        angle += 2;
        // If no aliens2 slot is empty, the alien is not pooled, but its sprites slot is still
        // cleared.
        if ( x < ( - scw  )    ) {
            for (i = 0; i < Game.ALIENS2_BUFFER_SIZE; i++) {
                if (aliens2[i] == null) {
                    aliens2[i] = this;
                    break;
                }
            }
            // The sprites slot is cleared while holding Game.SYNC_LOCK, as with the other enemies.
            synchronized (Game.SYNC_LOCK) {
                sprites[spriteIndex] = null;
            }
        }
    }
    
    /**
     * The hit test uses the straight-line distance between the cat's (x, y) and the alien's
     * centre.
     */
    private boolean checkCollision() {
        
        distanceX = nyanCat.x - x;
        distanceY = nyanCat.y - y;
        return Math.sqrt(distanceX*distanceX + distanceY*distanceY) < collisionRadius;
    }

    @Override
    public void updateSpeed() {
        // Pixels per update; with screen scale 1.5 and game speed 1 this is 3.
        speed = SCALE * screen.scale * Game.gameSpeed;
    }

    public void setY(int y) {
        this.y = y;
    }
}
