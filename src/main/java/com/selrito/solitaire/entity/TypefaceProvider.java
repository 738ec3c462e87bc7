/*
 * Common interface through which AssetTypeface and NamedTypeface hand out a Typeface.
 */
package com.selrito.solitaire.entity;

import android.graphics.Typeface;

public interface TypefaceProvider {

    public Typeface getTypeface();
}
