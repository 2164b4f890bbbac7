package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.TwitterService;

/**
 * Stand-in for the phone's web browser engine, which Robolectric's WebView lacks: when the screen
 * in front shows a WebView that was asked to load a page, it loads that page as a browser does,
 * prints "[browser] address title", and signs in by following the page's first link; each link or
 * redirect goes first to the view's WebViewClient (shouldOverrideUrlLoading), which may take it.
 * ":twitter off" stops the Twitter stand-in that the sign-in comes from, ":twitter on" starts it.
 */
public class Browser {

    static final Set<WebView> browsed = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void install(Device device) {
        device.rounds.add(() -> browse(device));
        device.commands.put(":twitter", arg -> TwitterService.stopped = arg.trim().equals("off"));
    }

    /** Browses the page of the WebView in front, once; true when it did. */
    static boolean browse(Device device) {
        Activity activity = device.stack.isEmpty() ? null : device.stack.get(device.stack.size() - 1).activity();
        WebView view = activity == null ? null : webView(activity.getWindow().getDecorView());
        if (view == null || shadowOf(view).getLastLoadedUrl() == null || !browsed.add(view)) {
            return false;
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        try {
            while (true) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                String next = connection.getHeaderField("Location");
                if (next == null) {
                    String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page);
                    device.say("[browser] " + url + " " + (title.find() ? title.group(1) : ""));
                    Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
                    if (!link.find()) {
                        return true;
                    }
                    next = link.group(1);
                }
                url = java.net.URI.create(url).resolve(next.replace("&amp;", "&")).toString();
                if (client.shouldOverrideUrlLoading(view, url)) {
                    device.say("[browser] " + url + " (the app took it)");
                    return true;
                }
            }
        } catch (Exception e) {
            device.say("[browser] " + url + " cannot be opened: " + e);
            return true;
        }
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
