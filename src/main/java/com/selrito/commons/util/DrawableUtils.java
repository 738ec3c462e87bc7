/*
 * Tints drawables with a color state list. getTintedDrawable loads a drawable resource and passes
 * it to tintDrawable, which wraps and mutates it, resolves colorId and then applies the tint.
 */
package com.selrito.commons.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * utility class to get a tinted drawable
 */
public class DrawableUtils {

    public static Drawable getTintedDrawable(Context context, int drawableId, int colorId) {
        return tintDrawable(context, android.support.v4.content.ContextCompat.getDrawable(context, drawableId), colorId);
    }

    /**
     * colorId may be a theme attribute referencing a color resource, or a color resource itself
     */
    public static Drawable tintDrawable(Context context, Drawable drawable, int colorId) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
        TypedValue typedValue = new TypedValue();
        // With resolveRefs false, a theme attribute yields typedValue.data as the referenced
        // resource id. If resolution fails, colorId is used directly as the color resource.
        if (context.getTheme().resolveAttribute(colorId, typedValue, false)) {
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, android.support.v4.content.ContextCompat.getColorStateList(context, typedValue.data));
        } else {
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, android.support.v4.content.ContextCompat.getColorStateList(context, colorId));
        }
        return drawable;
    }
}
