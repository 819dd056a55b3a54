/*
 * One link of the rainbow trail, painting six coloured bands stacked vertically. setX moves the
 * whole chain sideways at once, but vertical moves ripple. A slice eases to its new y over step+1
 * updates and only then hands that y to its child, so the tail follows the head with a delay.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

class RainbowSlice extends Sprite {

    private static final int[] colors = {
            0xFFFF0000,
            0xFFFF9900,
            0xFFFFFF00,
            0xFF33FF00,
            0xFF0099FF,
            0xFF6633FF
    };
    private Paint paint = new Paint();
    private static final int colorCount = 6;

    private RainbowSlice parentSlice,childSlice;

    public static final int W = 30;
    public static final int H = 8;
    private int sw,sh;

    private int step = 2;
    private boolean moving;
    private int toY;
    private float ySpeed;


    int colorIndex,stepCount;

    public RainbowSlice(Screen screen) {
        super(screen);
        sw = (int)(W*screen.scale);
        sh = (int)(H*screen.scale);
        ySpeed = 2*this.screen.scale;
    }

    void setX(int newX){
        x = newX;
        if (childSlice!=null){
            // Each child sits 0.8 slice widths left of its parent, overlapping it by a fifth: at
            // scale 1, sw is 30 and the child is 24 px left.
            int adjToPrevious =  (int)(newX - sw *0.8f);
            childSlice.setX(adjToPrevious);
        }
    }


    void setY(int newY){
        moving = true;
        toY=newY;
        // The speed covers the gap in step updates, and update then snaps to toY, so with step 2 a
        // slice reaches its target on the third update.
        ySpeed = (toY-y)/step;
    }

    public void setParent(RainbowSlice rainbowSlice) {
        this.parentSlice = rainbowSlice;
        parentSlice.setChild(this);

        x = parentSlice.x-sw;
        y = parentSlice.y;
    }

    private void setChild(RainbowSlice rainbowSlice){
        this.childSlice = rainbowSlice;
    }


    @Override
    public void draw(Canvas c) {

        // Child is drawn first so this slice paints over the overlap. Children left of -W are
        // skipped.
        if (childSlice != null && childSlice.x>-W){
            childSlice.draw(c);
        }


        for (colorIndex = 0; colorIndex < colorCount; colorIndex++) {
            paint.setColor(colors[colorIndex]);
            c.drawRect(x,y+colorIndex*sh, x+sw,y+colorIndex*sh+sh,paint);

        }




    }

    @Override
    public void update() {
        // Slices past x -60 stop updating, and so does every slice after them in the chain.
        if (x<-60){
            return;
        }
        if (moving){
            stepCount++;
            y+=ySpeed;
            if (stepCount>step){
                y=toY;
                moving=false;
                stepCount=0;
                if (childSlice!=null){
                    childSlice.setY(y);
                }
            }
        }
        if (childSlice!=null){
            childSlice.update();
        }
    }
}
