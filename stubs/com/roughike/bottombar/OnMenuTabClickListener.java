/*
 * Stand-in for BottomBar's tab click listener (written from the app's calls only).
 */
package com.roughike.bottombar;

public interface OnMenuTabClickListener {

    void onMenuTabSelected(int menuItemId);

    /** The selected tab was tapped again. */
    void onMenuTabReSelected(int menuItemId);
}
