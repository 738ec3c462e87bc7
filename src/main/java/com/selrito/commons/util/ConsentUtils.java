/*
 * Decides whether cookie and ad consent must be asked for by taking a two-letter country code from
 * the first source that has one and looking it up in a fixed set of upper-case codes.
 */
package com.selrito.commons.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user has to be asked for consent to cookies and ads before they are used:
 * users in the European Economic Area, the United Kingdom and Switzerland are.
 */
public class ConsentUtils {

    /**
     * Codes are stored upper-case, so any candidate must be upper-cased before the lookup. The set
     * is built once and only read afterwards.
     */
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    /**
     * The country is taken from the SIM card, else from the mobile network, else from the
     * device's locale.
     */
    public static boolean needsConsent(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            // An empty SIM code counts as missing, so a device without a SIM falls through to the
            // network code.
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        // The locale is the last resort. Its country may itself be empty, which matches no code in
        // the set.
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps upper-casing independent of the user's locale, so "de" becomes "DE" and
        // matches.
        return CONSENT_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }
}
