package com.selrito.commons.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link ViewPager} that only reacts to swipes when its listener allows it.
 */
public class NonSwipeableViewPager extends ViewPager {

    /**
     * Asked on every touch event, so the answer may change at any time and takes effect on the
     * next event.
     */
    public interface SwipeableListener {
        boolean isSwipeEnabled();
    }

    SwipeableListener swipeListener;

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only allow swiping between pages when the listener enables it
        return swipeListener != null && swipeListener.isSwipeEnabled() && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only allow swiping between pages when the listener enables it
        return swipeListener != null && swipeListener.isSwipeEnabled() && super.onTouchEvent(event);

    }

    /**
     * Passing null turns swiping off again.
     */
    public void setOnSwipeableViewPagerListener(SwipeableListener listener) {
        swipeListener = listener;
    }
}
