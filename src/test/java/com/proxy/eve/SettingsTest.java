/*
 * Drives the app through a phone.Device, stepping commands such as ":settings", ":press …" and
 * ":back" and checking the lines each step shows. It covers the voice toggle and its stored
 * preference, clearing the conversation, the result sent on system back, and removing ads by
 * purchase. Every test starts from launch(), which expects the placeholder app-open ad.
 * forgetBilling() runs after each test so that a purchase made in one cannot hide ads in the next.
 */
package com.proxy.eve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.proxy.billingutils.BillingDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import phone.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Device device;

    @Before
    public void launch() throws Exception {
        Device.services();
        device = new Device();
        // The headline is the one the AppOpenAd class lays over the activity, so each test begins
        // with ads still shown.
        assertTrue(device.launch().contains("[ad] Sponsored: placeholder ad"));
    }

    /** The billing data source is one per process: each test starts with a new, unpaid one. */
    @After
    public void forgetBilling() throws Exception {
        Field instance = BillingDataSource.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The receiver argument is null because the field is static.
        instance.set(null, null);
    }

    @Test
    public void voiceChosenInSettingsSpeaksAndDeleteClearsTheConversation() {
        // Leaving settings unchanged keeps the voice that speaks; checking the toggle chooses voice 1,
        // unchecking it voice 2.
        device.step(":settings");
        device.step(":back");
        assertEquals(2, storedVoiceType());
        device.step(":settings");
        device.step(":press OFF");
        assertEquals(1, storedVoiceType());
        device.step(":back");
        device.step(":settings");
        device.step(":press ON");
        device.step(":back");
        // After OFF and then ON the box is unchecked again, and Remove ads is still listed because
        // nothing was bought.
        assertTrue(device.step(":settings").contains("[settings] Back | Voice | [ ] OFF | Delete history | Remove ads"));
        device.step(":press Back");
        device.step(":back");
        // A fresh launch reports the voice selected by the stored preference, which is now 2.
        assertTrue(device.launch().contains("[voice] voice type 2 speaks the answers"));
        // A message gives the conversation something for Delete history to clear.
        device.step("hello");
        device.step(":settings");
        device.step(":press Delete history");
        // Delete history only asks first; the conversation is cleared once Ok is pressed.
        assertTrue(device.step(":press Ok").contains("[screen] conversation cleared"));
        device.step(":settings");
        // Pressed again right after clearing, Delete history shows no line at all, so the step
        // returns an empty list.
        assertEquals("[]", device.step(":press Delete history").toString());
    }

    int storedVoiceType() {
        // Mode 0 is MODE_PRIVATE; a voicetype that was never written reads as 0, which neither
        // toggle state stores.
        return RuntimeEnvironment.getApplication().getSharedPreferences(SettingsActivity.SHARED_PREF_NAME, 0).getInt("voicetype", 0);
    }

    @Test
    public void systemBackReportsWhetherAdsAreRemoved() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("listcount", 0)).setup().get();
        settings.onBackPressed();
        // The result is read through the shadow; "false" is expected because no purchase has been
        // made in this test.
        assertEquals(848, shadowOf(settings).getResultCode());
        assertEquals("false", shadowOf(settings).getResultIntent().getDataString());
    }

    @Test
    public void unpaidPurchaseKeepsTheAds() {
        device.step(":settings");
        device.step(":press Remove ads");
        // Leaving the purchase flow without paying brings the app-open ad back at once, and again
        // after going home and returning.
        assertTrue(device.step(":back").contains("[ad] Sponsored: placeholder ad"));
        device.step(":home");
        assertTrue(device.step(":back").contains("[ad] Sponsored: placeholder ad | [Close]"));
    }

    @Test
    public void paidPurchaseHidesTheAds() throws Exception {
        // A completed "adsfree" purchase is handed straight to the billing listener with an OK
        // result, the way Play Billing reports one.
        BillingDataSource.getInstance(null, null, null, null, null).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"adsfree\",\"purchaseToken\":\"t\"}", "")));
        device.settle();
        assertTrue(device.step(":settings").contains("[settings] Back | Voice | [ ] OFF | Delete history"));
        assertFalse(device.step(":back").toString().contains("[ad]"));
        device.step(":home");
        assertFalse(device.step(":back").toString().contains("[ad]"));
        // Clearing the static manager and re-running the application's onCreate checks that a paid
        // app does not create the app-open ad manager again.
        AcraApplication.openAppAdsManager = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertNull(AcraApplication.openAppAdsManager);
    }
}
