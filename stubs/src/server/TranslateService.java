package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the translation service (/translate?q=TEXT&source=en&target=es): hands the text on
 * to Debian's apertium, whose modes name the pair by three-letter language codes (eng-spa), and
 * answers {"data":{"translations":[{"translatedText":"..."}]}}. A pair that apertium lacks (see
 * `apertium -l`) answers 400 with {"error":{"message":"..."}}.
 */
public class TranslateService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String mode = Locale.forLanguageTag(query.getOrDefault("source", "")).getISO3Language() + "-"
                + Locale.forLanguageTag(query.getOrDefault("target", "")).getISO3Language();
        Process apertium = new ProcessBuilder("apertium", "-u", mode).redirectErrorStream(true).start();
        try (OutputStream in = apertium.getOutputStream()) {
            in.write(query.getOrDefault("q", "").getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(apertium.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            if (apertium.waitFor() != 0) {
                StubServer.reply(exchange, 400, "application/json",
                        "{\"error\":{\"code\":400,\"message\":" + PlacesService.quote(out) + "}}");
                return;
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        StubServer.reply(exchange, 200, "application/json",
                "{\"data\":{\"translations\":[{\"translatedText\":" + PlacesService.quote(out) + "}]}}");
    }
}
