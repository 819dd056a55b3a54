/*
 * Shows the lives icon and the life count as up to three digit glyphs cut from a font strip. The
 * count lives in static fields, so other sprites can call addLive and removeLive without a
 * reference. Each change rebuilds charMap, which draw reads. Digit '1' is drawn narrower than the
 * others, so later digits are shifted left to close the gap.
 */
package hu.almevio.nyanCat.sprites.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import hu.almevio.nyanCat.Screen;
import hu.almevio.nyanCat.Sprite;

public class LivesCounter extends Sprite {

    public static final int W = 17;
    public static final int H = 17;

    private static final float SCALE = 2.0f;

    public static int liveCount = 0;
    private static StringBuilder strBuilder = new StringBuilder();

    private Bitmap bitmap;
    private Bitmap fontBitmap;

    private float scw,sch; //spritewidth, spriteheight
    private float dw,dh; //drawwidth, drawheight
    private Rect src,dst;

    private int fx,fy;
    static int fScale = 3;
    final static int fh = 7;
    static int fscaleh = fh* fScale;
    private int oneCharW;
    private int otherCharW;
    private Rect fDst;

    /**
     * Holds the character codes of up to three decimal digits, '0' to '9' being 48 to 57, with -1
     * marking an empty position.
     */
    private static int[] charMap = new int[3];

    static{
        charMap[0] = -1;
        charMap[1] = -1;
        charMap[2] = -1;
    }

    /**
     * Indexed by character code so that charMap entries can be used directly. Only 48 to 57 are
     * filled, each a 7-pixel-high column of the font strip, 3 px wide for '1' and 6 px for the
     * rest.
     */
    private Rect[] fSrc = new Rect[60];

    public LivesCounter(Bitmap bitmap, Bitmap fontBitmap,Screen screen) {
        super(screen);
        this.bitmap = bitmap;
        this.fontBitmap = fontBitmap;
        strBuilder = new StringBuilder();
        // Every new counter starts at 9 lives, overwriting any count left in the static field.
        setLiveCount(9);
        scale = SCALE;


        scw = W*screen.scale*scale;
        sch = H*screen.scale*scale;
        dx = (int)(2f*screen.scale);
        // The icon sits one icon height plus a 2*scale margin below the top.
        dy = (int) (2f*screen.scale+sch);
        dw = dx+scw;
        dh = dy+sch;

        fx = (int) (dw + 4f*screen.scale);
        fy = (int) (dy + (sch-10)/2f);

        src = new Rect(sx,sy,sx+W,sy+H);
        dst = new Rect(x+dx,y+dy,(int)(x+dw),(int)(y+dh));

        fSrc[48] = new Rect(0,0,6,fh);
        fSrc[49] = new Rect(6,0,9,fh);
        fSrc[50] = new Rect(9,0,15,fh);
        fSrc[51] = new Rect(15,0,21,fh);
        fSrc[52] = new Rect(21,0,27,fh);
        fSrc[53] = new Rect(27,0,33,fh);
        fSrc[54] = new Rect(33,0,39,fh);
        fSrc[55] = new Rect(39,0,45,fh);
        fSrc[56] = new Rect(45,0,51,fh);
        fSrc[57] = new Rect(51,0,57,fh);

        // The glyph scale is truncated to an int: at screen scale 1.5 it is 3, giving 21 px high
        // glyphs, 9 px wide for '1' and 18 px for other digits.
        fScale = (int)(2*screen.scale);
        fscaleh = fh* fScale;
        oneCharW = 3*fScale;
        otherCharW = 6*fScale;
        fDst = new Rect(0,fy,0,fy+fscaleh);

    }

    public static void setLiveCount(int c){
        liveCount = c;
        buildCounter();
    }

    public static void addLive(){
        liveCount++;
        buildCounter();
    }

    public static void removeLive(){
        liveCount--;
        buildCounter();
    }

    private static void buildCounter(){
        // Clears the previous count's digits before appending the new one; for example, 10 gives
        // charMap {'1','0',-1}.
        strBuilder.delete(0,3);
        strBuilder.append(liveCount);
        charMap[0] = strBuilder.charAt(0);
        if (strBuilder.length()>1){
            charMap[1] = strBuilder.charAt(1);
        }
        else{
            charMap[1] = -1;
        }
        if (strBuilder.length()>2){
            charMap[2] = strBuilder.charAt(2);
        }
        else{
            charMap[2] = -1;
        }

    }

    @Override
    public void draw(Canvas c) {


        if (charMap[0]>-1){
            if (charMap[0] == '1'){
                fDst.left =  fx;
                fDst.right =  fx+ oneCharW;
            }
            else{
                fDst.left =  fx;
                fDst.right =  fx+ otherCharW;
            }
            c.drawBitmap(fontBitmap,fSrc[charMap[0]],fDst,null);
        }
        if (charMap[1]>-1){
            if (charMap[1] == '1'){
                fDst.left =  fx+ otherCharW;
                fDst.right =  fx+ otherCharW+ oneCharW;
            }
            else{
                fDst.left =  fx+ otherCharW;
                fDst.right =  fx+ otherCharW+ otherCharW;
            }
            // Slot 2 starts one wide glyph after fx, and it moves left by oneCharW when the first
            // digit is '1' so it touches the narrow glyph. For "19" at fScale 3, the '9' spans
            // fx+9 to fx+27.
            if (charMap[0] == '1') {
                fDst.left -= oneCharW;
                fDst.right -= oneCharW;
            }
            c.drawBitmap(fontBitmap,fSrc[charMap[1]],fDst,null);
        }
        if (charMap[2]>-1){
            if (charMap[2] == '1'){
                fDst.left =  fx+ otherCharW+ otherCharW;
                fDst.right =  fx+ otherCharW+ otherCharW+ oneCharW;
            }
            else{
                fDst.left =  fx+ otherCharW+ otherCharW;
                fDst.right =  fx+ otherCharW+ otherCharW+ otherCharW;
            }

            // The third glyph shifts left once for each '1' before it, so "111" places glyphs at
            // fx, fx+oneCharW and fx+2*oneCharW.
            if (charMap[0] == '1') {
                fDst.left -= oneCharW;
                fDst.right -= oneCharW;
            }
            if (charMap[1] == '1') {
                fDst.left -= oneCharW;
                fDst.right -= oneCharW;
            }
            c.drawBitmap(fontBitmap,fSrc[charMap[2]],fDst,null);
        }


        c.drawBitmap(bitmap,src,dst,null);
    }

    @Override
    public void update() {

    }
}
