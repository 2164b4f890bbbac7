package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * Stand-in for the system's permission prompt. The app starts as a fresh install, with no
 * dangerous permission granted; its request shows as the prompt that the app opened, and the
 * person answers it: ":grant", ":deny" (asked again next time) or ":deny forever" (don't ask
 * again). The answer goes back to the app as the system delivers it, to onRequestPermissionsResult.
 */
public class Permissions {

    static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    public static void install(Device device) {
        device.commands.put(":grant", arg -> answer(device, true, false));
        device.commands.put(":deny", arg -> answer(device, false, arg.trim().equals("forever")));
    }

    static void answer(Device device, boolean grant, boolean forever) {
        Device.Screen prompt = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1);
        if (prompt == null || !REQUEST.equals(prompt.intent.getAction())) {
            device.say("[phone] no permission request");
            return;
        }
        String[] names = prompt.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String name : names) {
            if (grant) {
                shadowOf(device.app).grantPermissions(name);
            } else {
                shadowOf(device.app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !forever);
            }
        }
        device.comeBack(Activity.RESULT_OK, new Intent(REQUEST).putExtra(NAMES, names).putExtra(RESULTS, results));
    }
}
