package com.selrito.solitaire.model;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {
  @Override public void transformPage(View view, float position) {
    int pageWidth = view.getWidth();

    // Cancels the pager's horizontal movement, so the pages stay in place and crossfade.
    view.setTranslationX(-position * pageWidth);

    if (position <= -1.0F || position >= 1.0F) {
      view.setAlpha(0.0F);
      view.setVisibility(View.GONE);
    } else if (position == 0.0F) {
      view.setAlpha(1.0F);
      if (view.getVisibility() == View.GONE) {
        view.setVisibility(View.VISIBLE);
      }
    } else {
      // For example, position 0.25 or -0.25 gives alpha 0.75. A page that was offscreen shows
      // again as soon as it fades in.
      view.setAlpha(1.0F - Math.abs(position));
      view.setVisibility(View.VISIBLE);
    }
  }
}
