/*
 * Draws the fixed text "Select control:" centred horizontally near the top of the screen.
 */
package hu.almevio.nyanCat.sprites.controlSelect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class Label extends Sprite {
    public static final int W                    = 17;
    public static final int H                    = 17;
    private TextPaint textPaint;
    private String str                          = "Select control:";
    
    public Label(TextPaint textPaint, Screen screen) {
        super(screen);
        this.textPaint = textPaint;
        
        dx = screen.width / 2;
        dy = (int) (40.0f*screen.scale);
        // This changes the TextPaint object that was passed in, so anything else drawn with that
        // object is centred too. dx is then the text's centre and dy its baseline, 40 scaled
        // pixels down.
        textPaint.setTextAlign( Paint.Align.CENTER );
    }
    
    @Override
    public void draw(Canvas c) {
        c.drawText( str, dx, dy, textPaint);
    }
    
    @Override
    public void update() {

    }
	
}
