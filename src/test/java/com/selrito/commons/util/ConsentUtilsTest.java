/*
 * Drives ConsentUtils.needsConsent through Robolectric's shadow telephony manager, setting SIM,
 * network and default-locale countries to see which source decides at each fallback step. The
 * default locale is process-wide, so it is captured when each test instance is built and restored
 * by the After method.
 */
package com.selrito.commons.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

/** The country comes from the SIM, else the network, else the locale. */
@RunWith(RobolectricTestRunner.class)
public class ConsentUtilsTest {
    private final Locale saved = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony =
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void simCountryComesFirst() {
        // Germany and France would both need consent, so only the US SIM code can make the result
        // false.
        Locale.setDefault(Locale.GERMANY);
        telephony.setNetworkCountryIso("fr");
        telephony.setSimCountryIso("us");
        assertFalse(ConsentUtils.needsConsent(context));
    }

    @Test
    public void withoutSimTheNetworkCountryCounts() {
        Locale.setDefault(Locale.US);
        // An empty SIM code counts as absent, so the network code decides even against the locale:
        // gb needs consent under a US locale, then jp does not under a German one.
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("gb");
        assertTrue(ConsentUtils.needsConsent(context));
        Locale.setDefault(Locale.GERMANY);
        telephony.setNetworkCountryIso("jp");
        assertFalse(ConsentUtils.needsConsent(context));
    }

    @Test
    public void withoutSimOrNetworkTheLocaleCounts() {
        // With both telephony codes empty, Italy's locale country IT is the one looked up.
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
        Locale.setDefault(Locale.ITALY);
        assertTrue(ConsentUtils.needsConsent(context));
    }
}
