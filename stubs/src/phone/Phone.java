package phone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The console phone: starts the service stand-ins, opens the app from the launcher under
 * Robolectric, then reads a person's steps from standard input, one a line, and prints what the
 * screen shows after each (see Device for the steps and README.md for the commands).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Phone {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("[phone] service stand-ins at " + Device.services());
        Device device = new Device();
        device.echo = true;
        device.launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            device.step(line);
        }
    }
}
