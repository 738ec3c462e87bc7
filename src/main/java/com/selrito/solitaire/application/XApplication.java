/*
 * Process-wide setup and shared access. onCreate stores the application object in a static field,
 * then starts Google Analytics, Mobile Ads and Market. getTracker creates an analytics tracker
 * from the app_tracker XML on first use and returns that same tracker afterwards.
 */
package com.selrito.solitaire.application;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.selrito.integrations.Market;
import com.selrito.solitaire.R;
import com.selrito.solitaire.model.AdUnitIds;

public class XApplication extends Application {

    private static Context appContext;
    private static Tracker tracker;

    /**
     * Synchronized, so concurrent first calls still create only one tracker.
     */
    synchronized public static Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(getAppContext()).newTracker(R.xml.app_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the SDK calls below, because they read it through getAppContext().
        appContext = this;

        GoogleAnalytics.getInstance(getAppContext());
        MobileAds.initialize(getApplicationContext(), AdUnitIds.getAppId());
        Market.init(new Market.MarketOptions(Market.Store.GOOGLE, ""));
    }

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return appContext;
    }
}
