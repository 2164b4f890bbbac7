package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Twitter API that twitter4j signs in and posts through (under /twitter/):
 * OAuth 1.0a's request token, the sign-in page (authenticate or authorize), which signs in the
 * one user at once and redirects to the app's callback with a verifier, the access token for a
 * request token and its verifier, and statuses/update.json, which echoes the status with a new id
 * when the access token is one it issued. It keeps and prints each status that it received. While stopped
 * (":twitter off" on the phone), it drops every connection unanswered.
 */
public class TwitterService implements HttpHandler {

    public static volatile boolean stopped = false;
    /** The statuses received, in order. */
    public static final List<String> statuses = new ArrayList<>();
    static final String USER_ID = "4242";
    static final String SCREEN_NAME = "eve_user";
    /** Request token -> [secret, callback, verifier]; access token -> secret. */
    final Map<String, String[]> requestTokens = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new LinkedHashMap<>();
    long lastId = 1000;

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (stopped) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        // The OAuth parameters of the Authorization header and the form posted (oauth_callback,
        // oauth_verifier and status come in the body).
        Map<String, String> params = oauth(exchange.getRequestHeaders().getFirst("Authorization"));
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> query = StubServer.query(exchange);
        if (path.endsWith("/oauth/request_token") && params.containsKey("oauth_consumer_key")) {
            String token = "request-" + UUID.randomUUID();
            String secret = UUID.randomUUID().toString();
            requestTokens.put(token, new String[]{secret, params.get("oauth_callback"), null});
            StubServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");
        } else if ((path.endsWith("/oauth/authenticate") || path.endsWith("/oauth/authorize"))
                && requestTokens.containsKey(query.get("oauth_token"))) {
            StubServer.reply(exchange, 200, "text/html", "<html><head><title>Sign in to Twitter</title></head><body>"
                    + "<a href=\"signin?oauth_token=" + query.get("oauth_token") + "\">Sign in as @" + SCREEN_NAME
                    + " and authorize the app</a></body></html>");
        } else if (path.endsWith("/oauth/signin") && requestTokens.containsKey(query.get("oauth_token"))) {
            String[] request = requestTokens.get(query.get("oauth_token"));
            request[2] = UUID.randomUUID().toString();
            exchange.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?")
                    + "oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + request[2]);
            StubServer.reply(exchange, 302, "text/html", "");
        } else if (path.endsWith("/oauth/access_token") && requestTokens.containsKey(params.get("oauth_token"))
                && params.get("oauth_verifier") != null
                && params.get("oauth_verifier").equals(requestTokens.get(params.get("oauth_token"))[2])) {
            requestTokens.remove(params.get("oauth_token"));
            String token = USER_ID + "-" + UUID.randomUUID();
            accessTokens.put(token, UUID.randomUUID().toString());
            StubServer.reply(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                    + accessTokens.get(token) + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
        } else if (path.endsWith("/statuses/update.json") && accessTokens.containsKey(params.get("oauth_token"))) {
            String status = params.get("status");
            statuses.add(status);
            long id = ++lastId;
            System.out.println("[twitter] received status \"" + status + "\" from @" + SCREEN_NAME + ", posted as id " + id);
            SimpleDateFormat date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = date.format(new Date());
            StubServer.reply(exchange, 200, "application/json; charset=utf-8", "{\"id\":" + id + ",\"id_str\":\"" + id
                    + "\",\"text\":\"" + json(status) + "\",\"created_at\":\"" + now + "\",\"truncated\":false,"
                    + "\"user\":{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"Eve User\","
                    + "\"screen_name\":\"" + SCREEN_NAME + "\",\"created_at\":\"" + now + "\"}}");
        } else {
            System.out.println("[twitter] refused " + exchange.getRequestMethod() + " " + path);
            StubServer.reply(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    /** The parameters of an "OAuth k="v", ..." Authorization header, decoded. */
    static Map<String, String> oauth(String header) {
        Map<String, String> params = new LinkedHashMap<>();
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
        while (pair.find()) {
            params.put(pair.group(1), URLDecoder.decode(pair.group(2), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The fields of a form-encoded body, decoded. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
