/*
 * The cat's rainbow trail is built as a chain of 31 slices: the root plus sliceCount followers,
 * each made the child of the previous one. Draw and update go only to the root, which passes them
 * down the chain.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Canvas;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Rainbow extends Sprite {



    private static final int sliceCount = 30;



    RainbowSlice root;

    public Rainbow(Screen screen) {
        super(screen);
        root = new RainbowSlice(screen);
        RainbowSlice lastSlice = root;
        for (int i = 0;i<sliceCount;i++){

            RainbowSlice newSlice = new RainbowSlice(screen);
            newSlice.setParent(lastSlice);
            lastSlice = newSlice;
        }
    }

    @Override
    public void draw(Canvas c) {
        root.draw(c);


    }

    @Override
    public void update() {

        root.update();

    }

    public void setXY(int newX, int newY){
        // Example at scale 1: newX 100 and newY 100 give x 55 and y 72.
        this.x = (int)(newX-105f*this.screen.scale/2+8f*this.screen.scale);
        this.y = (int)(newY-80f*this.screen.scale/2+12f*this.screen.scale);
        root.setX(this.x);
        root.y=this.y;
        root.setY(this.y);
    }
}
