package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside services that the app asks (question, wiki, places, translation,
 * speech, recognition, Twitter): one small HTTP server on loopback. Each service is a handler
 * under its own path, and each answers from the request by real work. The app finds each service
 * through a system property (see pointAppAt); run alone it prints those settings.
 */
public class StubServer {

    private static HttpServer server;

    /** The services by path; each issue's stand-in registers itself here. */
    static Map<String, HttpHandler> services() {
        Map<String, HttpHandler> services = new LinkedHashMap<>();
        services.put("/places", new PlacesService());
        services.put("/twitter/", new TwitterService());
        services.put("/wiki", new WikiService());
        services.put("/translate", new TranslateService());
        services.put("/recognize", new RecognitionService());
        services.put("/question", new QuestionService());
        services.put("/speech", new SpeechService());
        services.put("/banner", new Banner());
        return services;
    }

    /** The app's settings for each service's address, relative to the server's root. */
    static Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("talktoeve.yelp.url", "/places/yelp");
        settings.put("talktoeve.googleplaces.url", "/places/google");
        settings.put("twitter4j.oauth.requestTokenURL", "/twitter/oauth/request_token");
        settings.put("twitter4j.oauth.authorizationURL", "/twitter/oauth/authorize");
        settings.put("twitter4j.oauth.authenticationURL", "/twitter/oauth/authenticate");
        settings.put("twitter4j.oauth.accessTokenURL", "/twitter/oauth/access_token");
        settings.put("twitter4j.restBaseURL", "/twitter/1.1/");
        settings.put("talktoeve.wiki.url", "/wiki");
        settings.put("talktoeve.translate.url", "/translate");
        settings.put("talktoeve.recognition.url", "/recognize");
        settings.put("talktoeve.question.url", "/question/query");
        settings.put("talktoeve.speech.url", "/speech");
        return settings;
    }

    /** Starts the server once on a free loopback port and returns its root address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            for (Map.Entry<String, HttpHandler> service : services().entrySet()) {
                server.createContext(service.getKey(), service.getValue());
            }
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Starts the server and points the app's service settings at it. */
    public static String pointAppAt() throws IOException {
        String root = start();
        for (Map.Entry<String, String> setting : settings().entrySet()) {
            System.setProperty(setting.getKey(), root + setting.getValue());
        }
        return root;
    }

    public static void main(String[] args) throws IOException {
        String root = start();
        System.out.println("Service stand-ins at " + root);
        for (Map.Entry<String, String> setting : settings().entrySet()) {
            System.out.println("-D" + setting.getKey() + "=" + root + setting.getValue());
        }
    }

    /** The query parameters of a request, decoded. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
