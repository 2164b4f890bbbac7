package phone;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.proxy.eve.SettingsActivity;
import com.proxy.eve.TalkToEve;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Phone part for the settings, the voice and the ads: prints the settings screen as it shows
 * (`[settings]`), the voice type that speaks the assistant's answers when its screen opens or the
 * type changes (`[voice]`), a conversation that the app cleared, and each ad that comes into view
 * on the screen in front (`[ad]`).
 */
class Settings {
    final Device device;
    Map<View, String> ads = new IdentityHashMap<>();
    String settings = "";
    TalkToEve screen;
    int voiceType;
    int answers = 0;

    Settings(Device device) {
        this.device = device;
    }

    static void install(Device device) {
        Settings part = new Settings(device);
        device.reporters.add(part::report);
    }

    void report() {
        Activity activity = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1).activity();
        Map<View, String> seen = new IdentityHashMap<>();
        if (activity != null) {
            findAds(activity.getWindow().getDecorView(), seen);
        }
        if (activity instanceof SettingsActivity) {
            String text = String.join(" | ", device.texts(activity.getWindow().getDecorView(), new ArrayList<>()));
            if (!text.equals(settings)) {
                device.say("[settings] " + text);
            }
            settings = text;
        } else {
            settings = "";
        }
        if (activity instanceof TalkToEve) {
            TalkToEve eve = (TalkToEve) activity;
            if (eve != screen || eve.voiceType != voiceType) {
                device.say("[voice] voice type " + eve.voiceType + " speaks the answers");
            }
            if (eve == screen && answers > 0 && eve.MainLayout.getChildCount() == 0) {
                device.say("[screen] conversation cleared");
            }
            screen = eve;
            voiceType = eve.voiceType;
            answers = eve.MainLayout.getChildCount();
        }
        for (Map.Entry<View, String> ad : seen.entrySet()) {
            if (!ad.getValue().equals(ads.get(ad.getKey()))) {
                device.say("[ad] " + ad.getValue());
            }
        }
        ads = seen;
    }

    /** The visible views of the ad services (the native ad, a banner, the app-open ad) with their texts. */
    void findAds(View view, Map<View, String> seen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getClass().getName().startsWith("com.google.android.gms.ads.")
                || view.getClass().getName().startsWith("com.google.android.ads.")) {
            String text = String.join(" | ", device.texts(view, new ArrayList<>()));
            if (!text.isEmpty()) {
                seen.put(view, text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAds(((ViewGroup) view).getChildAt(i), seen);
            }
        }
    }
}
