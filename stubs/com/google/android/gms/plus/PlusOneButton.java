/*
 * Stand-in for Google+'s +1 button (written from the app's calls only).
 * A plain "+1" text view: a click hands the listener an ACTION_VIEW Intent of the URL.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PlusOneButton extends TextView {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private String url;
    private OnPlusOneClickListener listener;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void initialize(String url, OnPlusOneClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // With no listener a click does nothing more here, whereas the Google+ button then starts
        // its +1 intent itself.
        if (listener != null) {
            Intent intent = url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            listener.onPlusOneClick(intent);
            return true;
        }
        return handled;
    }
}
