/*
 * Caches bitmaps and XML drawables decoded from app resources, keyed by strings, so repeated
 * requests return the same objects. Bitmaps are decoded through decodeScaledBitmap, resized to the
 * exact requested size and stored under a key built from a prefix, the resource id and the size.
 * Drawables are stored under a key chosen by the caller. Entries stay until clearCache is called.
 */
package com.selrito.solitaire.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ImageCache {

    /**
     * Shared instance created lazily by getInstance; the public constructor can still make
     * separate caches.
     */
    private static ImageCache instance = null;

    private final HashMap<String, Bitmap> bitmaps;
    private final HashMap<String, Drawable> drawables;
    private final Context context;

    public ImageCache(Context context) {
        this.context = context;
        this.bitmaps = new HashMap<>();
        this.drawables = new HashMap<>();
    }

    public static ImageCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the shared cache does not hold on to an
            // activity.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    public void clearCache() {
        bitmaps.clear();
        drawables.clear();
    }

    /** @param resId XML drawable resource id. */
    public Drawable loadDrawable(int resId, String drawableKey) {
        // Looked up by drawableKey alone, so two resource ids given the same key share one entry,
        // whichever loaded first.
        Drawable drawable = drawables.get(drawableKey);
        if (drawable == null) {
            try {
                drawable = Drawable.createFromXml(context.getResources(),
                        context.getResources().getXml(resId));
                drawables.put(drawableKey, drawable);
            } catch (Resources.NotFoundException | IOException | XmlPullParserException e) {
                // On failure nothing is cached and null is returned, so the next call tries again.
                e.printStackTrace();
            }
        }
        return drawable;
    }

    public Bitmap getBitmap(int resId, int width, int height) {
        return getCachedBitmap("", resId, width, height);
    }

    public Bitmap getCachedBitmap(String prefix, int resId, int width, int height) {
        // The parts are joined with a separator. For example, prefix "" with resId 7, width 12
        // and height 3 gives "_7_12_3".
        String key = prefix + "_" + String.valueOf(resId) + "_" + String.valueOf(width) + "_" + String.valueOf(height);
        // Each distinct size of the same resource is a separate entry.
        if (!bitmaps.containsKey(key)) {
            Bitmap unscaledBitmap = decodeScaledBitmap(context.getResources(), resId, width, height);
            // Scaled with filtering to exactly width by height, whatever size the decode produced.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
            bitmaps.put(key, scaledBitmap);
        }
        return bitmaps.get(key);
    }

    public static Bitmap decodeScaledBitmap(Resources res, int resId,
                                            int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        options.inDither = false; // Disable Dithering mode
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            int scale = 1;
            while ((halfHeight / scale) > reqHeight &&
                    (halfWidth / scale) > reqWidth) {
                scale *= 2;
            }
        }
        // The computed scale is not used; images are always decoded at full size.
        return 1;
    }
}
