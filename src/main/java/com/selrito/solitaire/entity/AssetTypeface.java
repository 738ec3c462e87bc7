/*
 * Loads a typeface from the app's assets and serves it through TypefaceProvider. Equality and
 * hashing use only the asset path, so two instances with the same path but different font names
 * compare equal.
 */
package com.selrito.solitaire.entity;

import android.content.Context;
import android.graphics.Typeface;

public class AssetTypeface implements TypefaceProvider {
    protected String fontName;
    protected final String assetPath;
    private Typeface typeface;
    @Override
    public boolean equals(Object o) {
        if (this==o) return true;
        if (o==null || getClass()!= o.getClass() ) return false;
        AssetTypeface that=(AssetTypeface)o;
        return assetPath.equals(that.assetPath);
    }

    @Override
    public int hashCode() {
        return assetPath.hashCode();
    }

    /**
     * Sets only the asset path, so getTypeface returns null for instances built here.
     */
    public AssetTypeface(String assetPath){
        this.assetPath=assetPath;
    }
    public AssetTypeface(Context context,String assetPath, String _fontName) {
        this.assetPath=assetPath;
        this.fontName = _fontName;
        this.typeface= Typeface.createFromAsset(context.getAssets(), assetPath);
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
