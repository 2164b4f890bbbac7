package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the speech service (text in, spoken audio out): hands the text (q) to espeak-ng in
 * the language of tl, with a woman's voice for voice 1 and a man's for voice 2, and returns WAV.
 */
class SpeechService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        String voice = query.getOrDefault("tl", "en").toLowerCase(Locale.ROOT)
                + ("1".equals(query.get("voice")) ? "+f3" : "+m3");
        Process espeak = new ProcessBuilder("espeak-ng", "--stdout", "--stdin", "-v", voice).start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(query.getOrDefault("q", "").getBytes(StandardCharsets.UTF_8));
        }
        byte[] audio = espeak.getInputStream().readAllBytes();
        try {
            if (espeak.waitFor() != 0) {
                StubServer.reply(exchange, 400, "text/plain", new String(espeak.getErrorStream().readAllBytes()));
                return;
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        StubServer.reply(exchange, 200, "audio/wav", audio);
    }
}
