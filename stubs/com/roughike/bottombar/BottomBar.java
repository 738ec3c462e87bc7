/*
 * Stand-in for the BottomBar library's bar (written from the app's calls only).
 * A small horizontal bar, attached at the bottom of the activity's content, with one
 * equal-width tab per item of a menu resource. Taps go to the OnMenuTabClickListener, and
 * the selected position is kept across a saved instance state.
 */
package com.roughike.bottombar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private static final String STATE_CURRENT_TAB = "BOTTOM_BAR_CURRENT_TAB";
    private static final int BAR_COLOR = 0xFF212121;
    private static final float SELECTED_ALPHA = 1f;
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<Integer> itemIds = new ArrayList<Integer>();
    private OnMenuTabClickListener listener;
    private int currentPosition;
    private boolean actLikeTablet;
    private boolean fixedMode;

    private BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(BAR_COLOR);
        setMinimumHeight(dp(56));
    }

    /** Creates a bar and adds it at the bottom of the activity's content view. */
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        BottomBar bar = new BottomBar(activity);
        if (savedInstanceState != null) {
            bar.currentPosition = Math.max(0, savedInstanceState.getInt(STATE_CURRENT_TAB, 0));
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content != null) {
            // The bar is laid over the bottom of the content and covers what is under it, whereas
            // the library moves the existing content into its own layout above the bar.
            content.addView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return bar;
    }

    public void setActLikeTablet(boolean actLikeTablet) {
        this.actLikeTablet = actLikeTablet;
    }

    /** Fixed mode: every tab keeps its title and an equal width (which is all this bar does). */
    public void useFixedMode() {
        fixedMode = true;
    }

    /** One tab per item of the menu resource. */
    public void setItems(int menuRes) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);

        removeAllViews();
        tabs.clear();
        itemIds.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView tab = makeTab(item, i);
            tabs.add(tab);
            itemIds.add(item.getItemId());
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (currentPosition >= tabs.size()) {
            currentPosition = 0;
        }
        updateTabs();
    }

    /** Stores the listener and reports the current tab to it once. */
    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        this.listener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onMenuTabSelected(itemIds.get(currentPosition));
        }
    }

    /** Saves the selected position. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_TAB, currentPosition);
    }

    /** Selects a position; the listener hears of it only when notify is true. */
    public void selectTabAtPosition(int position, boolean animate, boolean notify) {
        if (position < 0) {
            return;
        }
        if (tabs.isEmpty()) {
            // No items yet: kept for when they come.
            currentPosition = position;
            return;
        }
        if (position >= tabs.size()) {
            return;
        }
        boolean reselected = position == currentPosition;
        currentPosition = position;
        updateTabs();
        if (notify && listener != null) {
            int itemId = itemIds.get(position);
            if (reselected) {
                listener.onMenuTabReSelected(itemId);
            } else {
                listener.onMenuTabSelected(itemId);
            }
        }
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (TextView tab : tabs) {
            tab.setEnabled(enabled);
        }
    }

    private TextView makeTab(MenuItem item, final int position) {
        TextView tab = new TextView(getContext());
        tab.setText(item.getTitle());
        tab.setTextColor(Color.WHITE);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(dp(4), dp(8), dp(4), dp(8));
        tab.setMinHeight(dp(56));
        Drawable icon = item.getIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(Color.WHITE);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            tab.setCompoundDrawablePadding(dp(2));
        }
        tab.setClickable(true);
        tab.setFocusable(true);
        tab.setEnabled(isEnabled());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnabled()) {
                    selectTabAtPosition(position, true, true);
                }
            }
        });
        return tab;
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == currentPosition;
            tab.setSelected(selected);
            tab.setAlpha(selected ? SELECTED_ALPHA : UNSELECTED_ALPHA);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
