package com.selrito.integrations;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrito.library.R;

import java.util.Locale;

/**
 *  A helper class to show a dialog asking the user to rate the app once both conditions are met:
 *  the app has been launched at least launchesUntilPrompt to the power of (later button clicks + 1) times
 *  and at least daysUntilPrompt days have passed since the first launch.
 *  Clicking the later button resets the launch count and the first launch date.
 *  launchesUntilPrompt is set to 2.
 */
public class AppRater {
    /**
     * Replaced by every later init() call, so the settings of the most recent call apply.
     */
    private Config config;
    private static AppRater instance;

    /**
     * Both thresholds are fixed here: no day delay, and a prompt base of 2 launches.
     */
    public static class Config {
        protected final FirebaseAnalytics analytics;
        protected final int daysUntilPrompt;
        protected final int launchesUntilPrompt;

        public Config(FirebaseAnalytics analytics) {
            this.analytics = analytics;
            // With 0 days the date check passes as soon as the launch threshold is reached.
            daysUntilPrompt = 0;
            launchesUntilPrompt = 2;
        }

    }

    private AppRater(Config config) {
        this.config = config;
    }

    /**
     * Throws until init() has been called once.
     */
    public static synchronized AppRater getInstance() {
        if (instance == null) {
            throw new RuntimeException("AppRater getInstance() called before init()");
        }
        return instance;
    }

    /**
     * Calling init() again keeps the same instance and only replaces its config.
     */
    public static synchronized AppRater init(Config config) {
        if (instance == null) {
            instance = new AppRater(config);
        } else {
            instance.config = config;
        }
        return instance;
    }

    /**
     * opens the store page of this app, falling back to the store website when no app handles the market link
     */
    public void openStore(Context context) {
        // The market link is tried first, with the package name appended. The web page is used
        // only when the store has no market link.
        try {
            if (!TextUtils
                    .isEmpty(Market.getInstance().storeMarketUrl(Market.getInstance().getStore()))) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Market.getInstance().storeMarketUrl(Market.getInstance()
                                .getStore()) + context.getPackageName())));
            } else if (!TextUtils
                    .isEmpty(Market.getInstance().storeWebUrl(Market.getInstance().getStore()))) {
                // The Opera web URL already carries its app path from MarketOptions, so no package
                // name is appended.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Market.getInstance().storeWebUrl(Market.getInstance().getStore())
                                + (Market.getInstance().getStore() == Market.Store.OPERA ? "" : context
                                .getPackageName()))));
            }
        } catch (ActivityNotFoundException e) {
            // Retry with the web page when no app handles the market link. This is skipped if the
            // store has no web URL.
            Log.w("showRateDialog", "Android Market is not installed");
            if (!TextUtils
                    .isEmpty(Market.getInstance().storeWebUrl(Market.getInstance().getStore()))) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Market.getInstance().storeWebUrl(Market.getInstance().getStore())
                                + (Market.getInstance().getStore() == Market.Store.OPERA ? "" : context
                                .getPackageName()))));
            }
        }
    }

    /**
     * to use inside onCreate of your Activities
     * the activity is finished when either the positive or the later button is clicked
     * @param activity the activity showing the dialog
     * @return the shown dialog, or null if it was not shown
     */
    public Dialog createRateDialog(Activity activity) {
        return createRateDialog(activity, true);
    }

    /**
     * to use inside onCreate of your Activities
     * @param activity the activity showing the dialog
     * @param finishOnButtonClick set this to true if you want to finish the activity when either button is clicked
     * @return the shown dialog, or null if it was not shown
     */
    public Dialog createRateDialog(final Activity activity, final boolean finishOnButtonClick) {
        Dialog dialog = null;
        // State is kept in the "app_rater" preferences file and shared by every activity that
        // calls this method.
        final SharedPreferences prefs = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        //if the dialog is disabled, stop here
        if (!prefs.getBoolean("showAppRater", true)) {
            // Returns null once the positive button has been clicked, because that permanently
            // disables the dialog.
            return dialog;
        }
        //continue otherwise with the launch increment

        final SharedPreferences.Editor editor = prefs.edit();
        // Every call counts as one launch, and the count is saved whether or not the dialog is
        // shown.
        final long launchCount = prefs.getLong("launchCount", 0) + 1;
        editor.putLong("launchCount", launchCount);

        // Get date of first launch
        Long firstLaunchMillis = prefs.getLong("firstLaunchMillis", 0);
        // A stored value of 0 means no first launch has been recorded yet.
        if (firstLaunchMillis == 0) {
            firstLaunchMillis = System.currentTimeMillis();
            editor.putLong("firstLaunchMillis", firstLaunchMillis);
        }
        editor.apply();

        final int negativeClickCount = prefs.getInt("negativeButtonClickedCount", 0);
        // The threshold doubles with each later click (base 2). It is 2 launches with no later
        // clicks, 4 after one, and 8 after two. The launch count restarts at 0 on each later
        // click.
        if (launchCount >= Math.pow(config.launchesUntilPrompt, negativeClickCount + 1)) {
            // Wait at least n days before opening
            if (System.currentTimeMillis() >= firstLaunchMillis + (((config.daysUntilPrompt * 24) * 60) * 60 * 1000)) {
                String[] appRaterMessageArray = activity.getResources().getStringArray(R.array.app_rater_message_array);

                // Picks a random message index from 0 to length - 1. With 3 messages, random
                // values below 0.5 give 0, values from 0.5 to 1.5 give 1, and values from 1.5 to 2
                // give 2.
                int index = (int) Math
                        .round((Math.random() * (appRaterMessageArray.length - 1)));

                final String message = appRaterMessageArray[index];
                String appName = activity.getResources().getString(R.string.app_name);
                String title = String.format(activity.getResources().getString(R.string.app_rater_title), appName);
                String okButton = activity.getResources().getString(R.string.rate_now);
                activity.getResources().getString(R.string.never);
                String laterButton = activity.getResources().getString(R.string.later);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder
                    .setMessage(String.format(Locale.getDefault(), message
                            , activity.getResources().getString(R.string.app_name)))
                    .setTitle(title)
                    .setIcon(activity.getApplicationInfo().icon)
                    .setCancelable(true)
                    .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //track
                            Bundle bundle = new Bundle();
                            // The shown message and the button type are both logged, so results
                            // can be compared per message.
                            bundle.putString("item_name", message);
                            bundle.putString("content_type", "positive");
                            config.analytics.logEvent("saw_app_rater_dialog", bundle);
                            //update preferences
                            editor.putBoolean("showAppRater", false);
                            editor.apply();
                            try {
                                if (!TextUtils.isEmpty(Market.getInstance().storeMarketUrl(Market.getInstance().getStore()))) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Market.getInstance().storeMarketUrl(Market.getInstance().getStore())
                                                    + activity.getPackageName())));
                                } else if (!TextUtils.isEmpty(Market.getInstance().storeWebUrl(Market.getInstance().getStore()))) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Market.getInstance().storeWebUrl(Market.getInstance().getStore())
                                                    + (Market.getInstance().getStore() == Market.Store.OPERA ? "" : activity.getPackageName()))));
                                }
                            } catch (ActivityNotFoundException e) {
                                Log.w("showRateDialog", "Android Market is not installed");
                                if (!TextUtils.isEmpty(Market.getInstance().storeWebUrl(Market.getInstance().getStore()))) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Market.getInstance().storeWebUrl(Market.getInstance().getStore())
                                                    + (Market.getInstance().getStore() == Market.Store.OPERA ? "" : activity.getPackageName()))));
                                }
                            }
                            dialog.dismiss();
                            if (finishOnButtonClick) {
                                activity.finish();
                            }
                        }
                    })
                    .setNegativeButton(laterButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //track
                            Bundle bundle = new Bundle();
                            bundle.putString("item_name", message);
                            bundle.putString("content_type", "neutral button");
                            config.analytics.logEvent("saw_app_rater_dialog", bundle);
                            //and update preferences
                            editor.putBoolean("showAppRater", true);
                            editor.putLong("launchCount", 0);
                            editor.putInt("negativeButtonClickedCount", negativeClickCount+1);
                            editor.putLong("firstLaunchMillis", System.currentTimeMillis());
                            editor.apply();
                            dialog.dismiss();
                            // The same flag also finishes the activity after the later button.
                            if (finishOnButtonClick) {
                                activity.finish();
                            }
                        }
                    });
                dialog = builder.create();

                dialog.show();
                //and update preferences
                editor.putLong("launchCount", launchCount);
                editor.apply();
            }
        }
        return dialog;
    }
}
