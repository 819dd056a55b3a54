package hu.almevio.nyanCat.sprites.game;

import android.graphics.Canvas;
import android.text.TextPaint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

/**
 * Overlay of two centred text lines. Horizontal centring depends on the paints' alignment.
 */
public class Paused extends Sprite {

    private TextPaint textPaint;
    private TextPaint textPaint2;
    private String title = "PAUSED";
    private String hint = "(press menu to resume)";
    private float dy2;

    public Paused(TextPaint textPaint, TextPaint textPaint2, Screen screen) {
        super(screen);
        this.textPaint = textPaint;
        this.textPaint2 = textPaint2;
        this.dx = screen.width/2;
        this.dy = screen.height/2;
        // Hint sits 30 scaled px below the title baseline.
        this.dy2 = this.dy+30*this.screen.scale;
    }
    @Override
    public void draw(Canvas c) {
        c.drawText(title, dx, dy, textPaint);
        c.drawText(hint, dx, dy2, textPaint2);
    }

    @Override
    public void update() {

    }
}
