/*
 * Builds a typeface from a font family name and style through Typeface.create and exposes it as a
 * TypefaceProvider. Equality and hash codes depend only on the identifier, so the label and family
 * do not distinguish instances.
 */
package com.selrito.solitaire.entity;

import android.graphics.Typeface;

public class NamedTypeface implements TypefaceProvider {
    protected String label;
    protected final String identifier;
    private Typeface typeface;
    @Override
    public boolean equals(Object o) {
        if (this==o) return true;
        if (o==null || getClass()!= o.getClass() ) return false;
        NamedTypeface that=(NamedTypeface)o;
        return identifier.equals(that.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    public NamedTypeface(String _identifier, String _label, String _family, int _style) {
        this.identifier=_identifier;
        this.label = _label;
        this.typeface= Typeface.create(_family, _style);
    }


    public Typeface getTypeface() {
        return typeface;
    }
}
