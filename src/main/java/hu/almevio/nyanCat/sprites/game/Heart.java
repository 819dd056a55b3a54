/*
 * A collectible heart drifts left while bobbing on a sine wave, and it gives the player a life
 * when it overlaps the cat. On a hit, or when it leaves the screen, it puts itself into the first
 * free slot of the shared hearts pool. It then clears its own entry in the sprites array under
 * Game.SYNC_LOCK, so the caller must set spriteIndex to that entry. Reset prepares a pooled heart
 * for reuse.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.activites.Game;

public class Heart extends Sprite {


    public static final int W = 17;
    public static final int H = 17;

    public int spriteIndex;

    private static final float SCALE = 2.0f;

     private float speed;
    int angle = 0;
    int index = 0;
    private Sprite[] sprites;
    private Bitmap bitmap;
    private Heart[] hearts;
    private NyanCat nyanCat;
    private Vibrator vibrator;

    private int scw,sch; //spritewidth, spriteheight
    private int dw,dh; //drawwidth, drawheight
    private Rect src,dst;

    private int nyCw,nyCh;

    public Heart(Bitmap bitmap, Screen screen, Sprite[] sprites, Heart[] hearts, NyanCat nyanCat, Vibrator v) {
        super(screen);
        this.bitmap = bitmap;
        this.sprites = sprites;
        this.hearts = hearts;
        this.nyanCat = nyanCat;
        this.vibrator = v;
        scale = SCALE;
        updateSpeed();

        // The draw box is the 17x17 source scaled by screen scale and SCALE, centred on x,y: at
        // screen scale 1, scw is 34, dx is -17 and dw is 17.
        scw = (int)(W *screen.scale*scale);
        sch = (int)(H *screen.scale*scale);
        dx = -(scw/2);
        dy = -(sch/2);
        dw = dx+scw;
        dh = dy+sch;

        src = new Rect(sx,sy,sx+W,sy+H);
        dst = new Rect(x+dx,y+dy,x+dw,y+dh);

        // These are half of the cat's drawn size, so a hit counts while the centres are closer
        // than this on both axes; at scale 1 that is 52 by 40 px.
        nyCw = (int)(NyanCat.W *screen.scale*NyanCat.SCALE*0.5f);
        nyCh = (int)(NyanCat.H *screen.scale*NyanCat.SCALE*0.5f);
    }

    @Override
    public void draw(Canvas c) {
        dst.left =  x+dx;
        dst.top =  y+dy;
        dst.right =  x+dw;
        dst.bottom =  y+dh;

        c.drawBitmap(bitmap,src,dst,null);
    }

    @Override
    public void update() {
        x-=speed;
        // The centre line is at half height with an amplitude of 0.4 height, and the angle grows
        // one degree per update. On an 800 px screen, y swings between 80 and 720 and repeats
        // every 360 updates.
        y = (int)(this.screen.height*0.5f + Math.sin(Math.toRadians(angle)) * this.screen.height*0.4f);
         angle++;
        if (nyanCat.x - x< nyCw && nyanCat.x - x> -nyCw && nyanCat.y - y< nyCh && nyanCat.y - y> -nyCh){
            LivesCounter.addLive();
            vibrator.vibrate(50);
            for (index = 0;index<Game.HEARTS_BUFFER_SIZE;index++){
                if (hearts[index]== null){
                    hearts[index] = this;
                    break;
                }
            }
            synchronized (Game.SYNC_LOCK){
                sprites[spriteIndex]=null;
            }

        }
        if (x<-50){
            for (index = 0;index<Game.HEARTS_BUFFER_SIZE;index++){
                if (hearts[index]== null){
                    hearts[index] = this;
                    break;
                }
            }
            synchronized (Game.SYNC_LOCK){
                sprites[spriteIndex]=null;
            }
        }
    }

    @Override
    public void updateSpeed(){
        speed = 1* screen.scale* Game.gameSpeed;
    }
    public void reset(){
        updateSpeed();
        x = 0;
        y = 0;
        angle = 0 ;
    }
}
