package phone;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;

import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the phone's location: location is on at first, with no fix; `:location LAT LNG`
 * switches it on with that fix (the network provider reports it), `:location off` switches it
 * off. Also names the images of a place row (its star image by resource name) when the phone
 * prints the row.
 */
public class Places {

    public static void install(Device device) {
        LocationManager manager = device.app.getSystemService(LocationManager.class);
        ShadowLocationManager shadow = shadowOf(manager);
        // The phone locates itself through the network provider only.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.commands.put(":location", arg -> {
            String[] words = arg.trim().split("\\s+");
            boolean on = !words[0].equals("off");
            shadow.setLocationEnabled(on);
            shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
            if (on) {
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[0]));
                fix.setLongitude(Double.parseDouble(words[1]));
                fix.setTime(System.currentTimeMillis());
                shadow.simulateLocation(fix);
            }
            device.say("[phone] location " + (on ? "on at " + words[0] + " " + words[1] : "off"));
        });
    }

    /**
     * How the phone prints an image of a place row: "[image NAME]" when it shows one of the app's
     * drawables, "[image]" for a fetched one; null for other images or an empty view.
     */
    static String image(Device device, ImageView view) {
        if (view.getDrawable() == null || view.getId() == ImageView.NO_ID
                || !device.app.getResources().getResourceEntryName(view.getId()).matches("yelplist_imageView\\d|image_powered")) {
            return null;
        }
        int res = shadowOf(view.getDrawable()).getCreatedFromResId();
        return res > 0 ? "[image " + device.app.getResources().getResourceEntryName(res) + "]" : "[image]";
    }
}
