/*
 * Wraps an offscreen ARGB_8888 bitmap of a fixed size with a Canvas that draws into it; each draw
 * method renders onto that one bitmap, and getBitmap returns the accumulated image.
 */
package com.selrito.solitaire.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapDrawer {

    private final String name;
    private final int width;
    private final int height;
    private final Bitmap bitmap;
    private final Canvas canvas;

    public BitmapDrawer(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
        // Width and height must be positive, or createBitmap throws.
        this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
    }

    /**
     * The drawable keeps these bounds after drawing, since they are set on the caller's object and
     * never reset.
     */
    public void drawWithBounds(Drawable drawable, Rect rect) {
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }

    /**
     * Draws to fill whole bitmap.
     */
    public void drawToFill(Drawable drawable) {
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
    }

    public void drawBitmap(Bitmap _bitmap, float _x, float _y, Paint _paint) {
        canvas.drawBitmap(_bitmap, _x, _y, _paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }


}
