package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the places services: Yelp's business search (/places/yelp?term=..&ll=lat,lng) and
 * Google's nearby search (/places/google?location=lat,lng&type=..). Both search
 * stubs/data/places.txt for the places whose keywords hold a word of the term (or the type), work
 * out each one's distance from the request's coordinates and answer nearest first, in each
 * service's JSON. Yelp's small rating images are served from /places/rating/NAME.png out of the
 * app's own star images; there are no photos, so image links are empty.
 */
public class PlacesService implements HttpHandler {

    static final Path DATA = Paths.get("stubs/data/places.txt");
    static final Path STARS = Paths.get("src/main/res/drawable");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.query(exchange);
        if (path.startsWith("/places/rating/")) {
            Path image = STARS.resolve(path.substring("/places/rating/".length())).normalize();
            if (!image.startsWith(STARS) || !Files.isRegularFile(image)) {
                StubServer.reply(exchange, 404, "text/plain", "no such image");
            } else {
                StubServer.reply(exchange, 200, "image/png", Files.readAllBytes(image));
            }
            return;
        }
        boolean yelp = path.startsWith("/places/yelp");
        String[] at = query.getOrDefault(yelp ? "ll" : "location", "0,0").split(",");
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        List<String> words = Arrays.asList(query.getOrDefault(yelp ? "term" : "type", "").toLowerCase().split("\\W+"));
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(DATA)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            // name | keywords | latitude | longitude | address | rating | reviews, plus the meters
            String[] place = Arrays.copyOf(line.split("\\s*\\|\\s*"), 8);
            if (Arrays.stream(place[1].split("\\s+")).anyMatch(words::contains)) {
                place[7] = String.valueOf(meters(lat, lng, Double.parseDouble(place[2]), Double.parseDouble(place[3])));
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> Double.parseDouble(place[7])));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<String> items = new ArrayList<>();
        for (String[] place : found) {
            double rating = Double.parseDouble(place[5]);
            if (yelp) {
                String stars = "stars_small_" + (int) rating + (rating % 1 >= 0.5 ? "_half" : "");
                items.add("{\"name\":" + quote(place[0]) + ",\"distance\":" + place[7]
                        + ",\"location\":{\"address\":[" + quote(place[4]) + "]},\"rating\":" + rating
                        + ",\"review_count\":" + place[6] + ",\"rating_img_url_small\":"
                        + quote(host + "/places/rating/" + stars + ".png") + ",\"image_url\":\"\"}");
            } else {
                items.add("{\"name\":" + quote(place[0]) + ",\"geometry\":{\"location\":{\"lat\":" + place[2]
                        + ",\"lng\":" + place[3] + "}},\"vicinity\":" + quote(place[4]) + ",\"rating\":" + rating + "}");
            }
        }
        String list = "[" + String.join(",", items) + "]";
        StubServer.reply(exchange, 200, "application/json", yelp ? "{\"total\":" + items.size() + ",\"businesses\":" + list + "}"
                : "{\"status\":\"" + (items.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":" + list + "}");
    }

    /** Great-circle distance in meters. */
    static long meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
