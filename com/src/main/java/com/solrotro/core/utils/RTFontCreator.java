package com.solrotro.core.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressWarnings("unused")
public class RTFontCreator {

    /**
     * Set on each getTextMouldPixels call to -ascent, so the text's top sits at row 0.
     */
    private float baselineY = 0.0f;
    private float originX = 0.0f;
    private Paint cachedPaint = null;
    /**
     * Compared against the already scaled size, so the first call always builds a paint when
     * cachedPaint is null.
     */
    private float cachedFontSize = 30;  //default font size is 30
    public RTFontCreator() {
    }

    /**
     * Get the given text's bytes with given config. The result starts with the
     * width and height as two ints, followed by the alpha pixels row by row.
     *
     * @param _text               The given text
     * @param _fontSize           Text font size
     * @return   Bitmap bytes, or null on failure
     */
    public byte[] getTextMouldPixels(
            final String _text, float _fontSize) {

        try {
            // get the scaled density
            Resources r = Resources.getSystem();
            float scaleFactor = r.getDisplayMetrics().scaledDensity;
            // The size is scaled by the font scale density and then reduced by 4. For example, 12
            // at scaledDensity 2 becomes 20.
            _fontSize = _fontSize * scaleFactor - 4;
            // Used only if reading the paint's font metrics throws below.
            float descent = 7.3242188f;
            float ascent = -27.832031f;
            // Reuse the cached paint unless the font size changed.
            if (null == cachedPaint || cachedFontSize != _fontSize) {
                cachedFontSize = _fontSize;
                cachedPaint = createPaint(null, cachedFontSize, 49);
                originX = 1f;
            }

            try{
                FontMetrics fm = cachedPaint.getFontMetrics();
                descent = fm.descent;
                ascent = fm.ascent;
            } catch (Exception e) {
                
            }

            FontMetrics fm = cachedPaint.getFontMetrics();
            // Both sizes are truncated to ints. Empty text gives width 0, so createBitmap throws
            // and the call returns null.
            int fontW = (int) cachedPaint.measureText(_text);
            int fontH  = (int) (fm.descent - fm.ascent);
            baselineY = -ascent;
            Bitmap bitmap = Bitmap.createBitmap(fontW, fontH, Bitmap.Config.ALPHA_8);
            
            Canvas canvas = new Canvas(bitmap);

            byte[] pixels = new byte[fontW * fontH];
            // The layout is an 8-byte header followed by the pixels. For example, 10x4 text gives
            // 40 alpha bytes plus 8, so 48 bytes.
            byte[] retData = new byte[fontW * fontH + 2 * 4];

            ByteBuffer charPixelsBuffer = ByteBuffer.wrap(pixels);
            ByteBuffer retBuffer = ByteBuffer.wrap(retData);
            // Width and height are written in native byte order, so the reader must use the same
            // order.
            charPixelsBuffer.order(ByteOrder.nativeOrder());
            retBuffer.order(ByteOrder.nativeOrder());

            canvas.drawText(_text, originX, baselineY, cachedPaint);

            bitmap.copyPixelsToBuffer(charPixelsBuffer);

            // Pixels go after the two ints, at offset 8; the header is written afterwards at
            // position 0.
            System.arraycopy(pixels, 0, retData, 8, pixels.length);
            retBuffer.position(0);
            retBuffer.putInt(fontW);
            retBuffer.putInt(fontH);
            bitmap.recycle();
            bitmap = null;
            charPixelsBuffer = null;
            return retData;
        } catch (OutOfMemoryError le) {  
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the given text's pixel length.
     *
     * @param _text     The text
     * @param _fontSize Text font size
     * @return pixel width and height, or null on failure
     */
    public int[] getTextPixelLength(final String _text, final float _fontSize) {
        // get the scaled density
        Resources r = Resources.getSystem();
        float scaleFactor = r.getDisplayMetrics().scaledDensity;
        // Must scale exactly as getTextMouldPixels does, or measured sizes won't match the
        // rendered bitmap.
        float fontSize = _fontSize * scaleFactor - 4;
        
        // A new paint each call; this method does not touch the cached one.
        Paint paint = RTFontCreator.createPaint(null, fontSize, 49);
        try {
            FontMetrics fm = paint.getFontMetrics();
            int[] textSize = new int[2];
            textSize[0] = (int) paint.measureText(_text);
            textSize[1] = (int) (fm.descent - fm.ascent);
            return textSize;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Given text height with font provided. Height includes the descend of the text.
     *
     * @param paint   Text object
     * @param fontSize   Text font size
     * @return height
     */
    public static float textHeight(Paint paint, int fontSize){
        FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }


    /**
     * Create a paint with the given config.
     *
     * @param fontName           Font type
     * @param fontSize           Font size
     * @param alignment          Paint align type
     * @return Paint
     */
    private static Paint createPaint(String fontName, float fontSize, final int alignment) {
        // Create a text paint object
    	TextPaint paint = new TextPaint();
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTypeface(Typeface.DEFAULT);
        // 49 maps to LEFT, 50 to RIGHT, 51 to CENTER; any other value falls back to LEFT.
        switch (alignment) {
        case 49:
            paint.setTextAlign(Align.LEFT);
            break;
        case 50:
            paint.setTextAlign(Align.RIGHT);
            break;
        case 51:
            paint.setTextAlign(Align.CENTER);
            break;
        default:
            paint.setTextAlign(Align.LEFT);
            break;
        }
        return paint;
    }
    
    /**
     * Get font length with the given font and string. 
     *
     * @param paint   Text object
     * @param str  text string
     * @return length(float)
     */
    public static float getFontlength(Paint paint, String str) {

        return paint.measureText(str);

    }
}
