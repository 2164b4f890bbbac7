/*
 * Sets up app-wide services when the process starts and holds in-memory state that activities
 * share through the application object. onCreate starts crash reporting first, then builds the
 * preference store and the billing container. Only when ads have not been removed does it create
 * the open-app ad manager and start the mobile ads SDK. The other accessors only hold a Twitter
 * client, a list, a message and an on-screen flag. Nothing here persists them, so they are empty
 * after a process restart.
 */
package com.proxy.eve;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.proxy.TalkToEveInAppRepository;
import com.proxy.billingutils.BillingDataSource;
import com.proxy.persistence.PreferenceManager;
import com.proxy.utils.AlphaList;
import com.proxy.utils.OpenAppAdsManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import twitter4j.Twitter;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")

public class AcraApplication extends Application {


    public static final String TAG = "AcraApplication";
    private boolean isApplicationOnscreen = false;
    private Twitter mTwitter;
    private AlphaList alphaList;
    private String twitterMessage;
    private PreferenceManager preferenceManager;
    private AppContainer appContainer;

    public static OpenAppAdsManager openAppAdsManager;


    @Override
    public void onCreate() {


        // The following line triggers the initialization of ACRA
        ACRA.init(this);

        // Crash reporting is set up before super.onCreate, so its uncaught-exception handling
        // already covers the rest of startup.
        super.onCreate();

        preferenceManager = new PreferenceManager (this);
        appContainer = new AppContainer(preferenceManager);
        // When ads are removed, openAppAdsManager keeps its default null here and the ads SDK is
        // not initialized, so readers of the static field must allow for null.
        if (!preferenceManager.isAddRemoved()) {
            openAppAdsManager = new OpenAppAdsManager (this);
            MobileAds.initialize (this, new OnInitializationCompleteListener () {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "onInitializationComplete: "+initializationStatus);
                }
            });
        }


    }

    public boolean isApplicationOnscreen() {
        return isApplicationOnscreen;
    }

    public void setApplicationOnscreen(boolean isApplicationOnscreen) {
        this.isApplicationOnscreen = isApplicationOnscreen;
    }

    public void setTwitterObject(Twitter mtwitter) {
        this.mTwitter = mtwitter;

    }

    public Twitter getTwitterObject() {

        return this.mTwitter;
    }

    public AlphaList getAlphaList() {

        return alphaList;
    }

    public void setAlphaList(AlphaList alphaList) {
        this.alphaList = alphaList;

    }

    public void setTwitterMessage(String twiitmsg) {

        this.twitterMessage = twiitmsg;
    }


    public String getTwitterMessage() {

        return this.twitterMessage;
    }

    /**
     * Creating it fetches the shared billing source and wires a repository to that source and the
     * preferences; the repository object is not kept here.
     */
    public class AppContainer {
        BillingDataSource billingDataSource = null;

        public AppContainer(PreferenceManager preferenceManager) {
            billingDataSource = BillingDataSource.getInstance(AcraApplication.this, TalkToEveInAppRepository.INAPP_SKUS, null, null, getApplicationContext ());
            new TalkToEveInAppRepository (billingDataSource,   preferenceManager);
        }


    }



}
