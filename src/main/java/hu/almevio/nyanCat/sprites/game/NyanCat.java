/*
 * The player's cat is an animated sprite that walks in a straight line to a target point in equal
 * steps and drags its rainbow along. Update cycles through twelve cells of a 4x3 sprite sheet and
 * advances any move started by move, screenControlMove or moveEnd, while pushXY nudges the cat
 * directly. Both paths reposition the rainbow, so addRainbow must run before the cat moves.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.activites.Game;

public class NyanCat extends Sprite {

    public static final float SCALE = 0.5f;
    public static final int W = 210;
    public static final int H = 160;

    private byte frame = 0;
    private int[][] frameMap ={ //[frameIndex][cordIndex] 0=x 1=y
            {0,0},
            {1,0},
            {2,0},
            {3,0},

            {0,1},
            {1,1},
            {2,1},
            {3,1},

            {0,2},
            {1,2},
            {2,2},
            {3,2},

    };
    private int frameCount = 0;

    private int padH,padW,tx,ty;

    private float frameSpeed = 5;
    private float movingSpeed = 0;
    private boolean moving =  false;
    private Rainbow rainbow;
    private int toX,toY;
    private float xSpeed,ySpeed;
    private float distanceX,distanceY;
    private int distance;
    private int step,stepCount;

    private int scw,sch; //spritewidth, spriteheight
    private int dw,dh; //drawwidth, drawheight
    private Rect src,dst;
    Bitmap bitmap;

    public NyanCat(Bitmap bitmap, Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        updateSpeed();
        scale = SCALE;
        frame = 0;

        scw = (int)(W *screen.scale*scale);
        sch = (int)(H *screen.scale*scale);
        x = (int)(40*screen.scale);
        y = screen.height/2;
        dx = -(scw/2);
        dy = -(sch/2);
        dw = dx+scw;
        dh = dy+sch;

        src = new Rect(sx,sy,sx+W,sy+H);
        dst = new Rect(x+dx,y+dy,x+dw,y+dh);
    }

    @Override
    public void updateSpeed(){
        // frameSpeed drops as game speed rises: at speed 2 the threshold is 2.5, so the frame
        // changes every 3 updates.
        frameSpeed = 5/Game.gameSpeed;
        movingSpeed=7*screen.scale;
    }

    @Override
    public void draw(Canvas c) {
         src.left = sx;
         src.top = sy;
         src.right = sx+W;
         src.bottom = sy+H;

         dst.left =  x+dx;
         dst.top =  y+dy;
         dst.right =  x+dw;
         dst.bottom =  y+dh;

        c.drawBitmap(bitmap,src,dst,null);
    }

    @Override
    public void update() {
        frameCount++;
        if (frameCount>= frameSpeed){
            frame++;
            frameCount=0;
            // Wraps after frame 11 has been shown for frameSpeed updates, so the frame never
            // reaches 12 when read.
            if (frame>11){
                frame = 0;
            }
        }

        // The source cell comes from the frame's column and row; for example, frame 6 is column 2,
        // row 1, at (420,160).
        sx = frameMap[frame][0] * W;
        sy = frameMap[frame][1] * H;

        if (moving){
            x+=xSpeed;
            y+=ySpeed;
            stepCount++;
            // After step+1 updates the cat snaps to the exact target, dropping any drift left by
            // the per-step speeds.
            if (stepCount>step){
                x=toX;
                y=toY;
                moving=false;
            }
            rainbow.setXY(x,y);
        }


    }

    public void pushXY(float x,float y){
        // Input is scaled by 6 and clamped to the screen; y is subtracted, so a positive y input
        // moves the cat up.
        this.x+=x*6;
        if (this.x<0){
            this.x=1;
        }
        if (this.x>this.screen.width){
            this.x = this.screen.width-1;
        }
        this.y-=y*6;
        if (this.y<0){
            this.y=1;
        }
        if (this.y>this.screen.height){
            this.y = this.screen.height-1;
        }

        rainbow.setXY(this.x,this.y);
    }

    public void move(MotionEvent event){

        move((int)event.getX()+50, (int)event.getY());
    }

    public void move(int tx, int ty){
            this.moving=true;
            toX = tx;
            toY = ty;
            distanceX=toX-this.x;
            distanceY=toY-this.y;
            // Example at scale 1: from (40,400) to (340,800), the distance is 500, step is 71, and
            // the per-update speeds are about 4.23 and 5.63. When step is 0, the previous speeds
            // stay and the next update snaps to the target, because stepCount is then above step.
            distance = (int)Math.sqrt(distanceX*distanceX+distanceY*distanceY);
            step = (int)(distance/ movingSpeed);
            if (step != 0){
                xSpeed=distanceX/step;
                ySpeed=distanceY/step;
                stepCount=0;
            }
    }

    public void addRainbow(Rainbow rainbow){
        this.rainbow = rainbow;
        this.rainbow.setXY(x,y);
    }

    public void moveEnd(){
        // This faster speed holds only until the next updateSpeed call resets movingSpeed.
        movingSpeed=10*screen.scale* Game.gameSpeed;
        move(screen.width*5,(screen.height-sch)/2);

    }

    public void screenControlMove(MotionEvent event){
        // Each pad is a quarter of the width and a third of the height at a bottom corner, and the
        // touch offset inside the pad is scaled up to a full-screen target. On a 1280x720 screen,
        // a touch at (1120,600) falls in the right pad and gives (640,360). Touches outside the
        // pads are clamped to the edges below.
        this.padW=screen.width/4;
        this.padH=screen.height/3;

        if (event.getX()<screen.width/2){
            tx=(int)(event.getX()*4f);
            ty=(int)((event.getY()-(screen.height-padH))*3f);

        }
        else{
            tx=(int)((event.getX()-(screen.width-padW))*4f);
            ty=(int)((event.getY()-(screen.height-padH))*3f);

        }

        if (tx<0){
            tx=0;
        }
        if (tx>screen.width){
            tx=screen.width;
        }
        if (ty<0){
            ty=0;
        }
        if (ty>screen.height){
            ty=screen.height;
        }

        this.move(tx,ty);
    }
}
