/*
 * Keeps a fixed set of bubble sprites drifting leftward across the screen, each one re-entering on
 * the right after it leaves the left edge. The constructor places them at fractional screen
 * positions with random start frames. Update advances each bubble's own animation before shifting
 * it by the shared speed, and draw paints them in array order.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;
import hu.almevio.nyanCat.activites.Game;

public class Bubbles extends Sprite{

    int drawIndex,updateIndex;
    int bubblesCount = 5;
    Bubble[] bubbles = new Bubble[bubblesCount];
    /**
     * Rows are x and y as fractions of the screen width and height, and only the first
     * bubblesCount rows are read. For example, row 0 on a 1000x600 screen gives (200,60).
     */
    float[][] coordsMap = { //xy
            {0.2f,0.1f },
            {0.6f,0.3f },
            {0.7f,0.4f },
            {0.7f,0.7f },
            {0.1f,0.9f },
            {0.4f,0.5f },
            {0.9f,0.6f },
            {0.9f,0.2f }
    };
    private float speed = 3;



    public Bubbles(Bitmap  bitmap, Screen screen) {
        super(screen);
        for (int i = 0;i<bubblesCount;i++){
            bubbles[i] = new Bubble(bitmap,screen);
            bubbles[i].x = (int)(coordsMap[i][0]*screen.width);
            bubbles[i].y = (int)(coordsMap[i][1]*screen.height);
            bubbles[i].frame = (byte) (Math.random()*6);
        }
        updateSpeed();
    }

    @Override
    public void updateSpeed(){
        // Pixels moved per update, e.g. 3 * 1.5 * 1 = 4.5 at screen scale 1.5 and game speed 1.
        speed = 3* screen.scale* Game.gameSpeed;
    }



    @Override
    public void draw(Canvas c) {
        for (drawIndex = 0;drawIndex<bubblesCount;drawIndex++){
             bubbles[drawIndex].draw(c);
        }

    }

    @Override
    public void update() {

        for (updateIndex = 0;updateIndex<bubblesCount;updateIndex++){
            bubbles[updateIndex].update();
            bubbles[updateIndex].x -= speed;
            // Once off the left edge, the bubble re-enters Bubble.W px beyond the right edge.
            if (bubbles[updateIndex].x < -Bubble.W){
                bubbles[updateIndex].x = screen.width+Bubble.W;
            }
        }

    }
}
