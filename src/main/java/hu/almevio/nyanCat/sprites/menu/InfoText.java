/*
 * Draws a fixed block of credit text, centered horizontally. There are two groups of lines, spaced
 * by a font height that scales with the screen. update does nothing, so what draw shows never
 * changes.
 */
package hu.almevio.nyanCat.sprites.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class InfoText extends Sprite {
    public static final int H = 17;
    public static final int W = 17;

    private TextPaint textPaint;
    private String header = "CREDITS:";
    private String artCredit = "Nyan Cat art from Sample Comics";
    private String artist = "Jane Doe - ArtistHandle";
    private String artistUrl = "http://www.artist.example";
    private String madeBy = "NyanCat game made by";
    private String author = "Studio Dev";
    private String website = "studio.example";
    private float fontHeight;

    public InfoText(TextPaint textPaint, Screen screen) {
        super(screen);
        this.textPaint = textPaint;
        // This is the screen's horizontal center. Because the constructor sets CENTER alignment,
        // each string is centered on this x, whatever its width.
        this.dx = screen.width / 2;
        this.dy = (int) (30 * screen.scale);
        this.fontHeight = 20 * screen.scale;
        // This changes the TextPaint the caller passed in, not a copy, so other code drawing with
        // the same paint is centered too.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override public void update() {}

    @Override
    public void draw(Canvas c) {
        c.drawText(header, dx, dy, textPaint);
        // Row n has its baseline at dy + n * fontHeight. With screen.scale 2, for example, dy is
        // 60, fontHeight is 40, the header sits at 60 and this line at 140.
        c.drawText(artCredit, dx, dy + fontHeight * 2, textPaint);
        c.drawText(artist, dx, dy + fontHeight * 3, textPaint);
        c.drawText(artistUrl, dx, dy + fontHeight * 4, textPaint);

        // Rows 5 and 6 are left empty, which opens a gap between the two groups.
        c.drawText(madeBy, dx, dy + fontHeight * 7, textPaint);
        c.drawText(author, dx, dy + fontHeight * 8, textPaint);
        c.drawText(website, dx, dy + fontHeight * 9, textPaint);
    }
}
