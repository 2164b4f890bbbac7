// The utilities library's example app (com.peltemex.utilities): one screen that uses each public
// call of the library and shows what it does. phone.Example runs it on the phone.
package example;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.peltemex.utilities.R;
import com.peltemex.utilities.UtilitiesBaseActivity;
import com.peltemex.utilities.Utils;
import com.peltemex.utilities.ads.AdHelper;
import com.peltemex.utilities.ads.InterstitialAdHelper;
import com.peltemex.utilities.apprater.Appirater;
import com.peltemex.utilities.notification.NotifUtil;

public class ExampleActivity extends UtilitiesBaseActivity implements InterstitialAdHelper.InterstitialAdListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        button(layout, "Event", v -> Appirater.significantEvent(this));
        button(layout, "Interstitial", v -> InterstitialAdHelper.getInstance().showInterstitial());
        button(layout, "Refresh ad", v -> AdHelper.getInstance().refreshAds());
        button(layout, "Remove ad", v -> AdHelper.getInstance().destroyAd());
        button(layout, "Permissions", v -> ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS}, 1));
        button(layout, "Crash", v -> new Thread(() -> {
            throw new IllegalStateException("example crash");
        }).start());
        layout.addView(AdHelper.getInstance().getAdView(this));
        setContentView(layout);
        InterstitialAdHelper.getInstance().initAd(this, getString(R.string.ad_mob_app_id));
        InterstitialAdHelper.getInstance().createInterstitialAd(this);
        Appirater.appLaunched(this, "Example");
        NotifUtil.showNotification(this, getIntent().getExtras());
    }

    void button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Toast.makeText(this, Utils.PermissionUtils.verifyPermissions(grantResults)
                ? "permissions granted" : "permissions not granted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInterstitialAdClosed() {
        Toast.makeText(this, "interstitial closed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInterstitialAdLoadingError() {
        Toast.makeText(this, "no interstitial ad", Toast.LENGTH_SHORT).show();
    }
}
