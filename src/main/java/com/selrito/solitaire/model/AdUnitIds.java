/*
 * Supplies the AdMob app id and the ad unit ids as fixed strings, picking the ad unit id by the
 * store that Market reports.
 */
package com.selrito.solitaire.model;

import com.selrito.integrations.Market;

public class AdUnitIds {

    public static String getAppId() {
        return "YOUR_ADMOB_APP_ID";
    }

    public static String getAdUnitId() {
        // Google Play builds get the first id, every other store the second.
        return Market.getInstance().getStore() == Market.Store.GOOGLE
            ? "YOUR_GOOGLE_AD_UNIT_ID"
            : "YOUR_AD_UNIT_ID";
    }

    public static String getFallbackAdUnitId() {
        return Market.getInstance().getStore() == Market.Store.GOOGLE
                ? "YOUR_AD_UNIT_ID"
                : "YOUR_AD_UNIT_ID";
    }

}
