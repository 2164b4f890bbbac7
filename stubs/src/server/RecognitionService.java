package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the speech recognition service (POST /recognize with FLAC audio, "Content-Type:
 * audio/x-flac;rate=N"): flac decodes the audio and Debian's pocketsphinx (US English) recognises
 * it at the rate posted. It answers as the service does: a line with an empty result list, then,
 * when anything was heard, a line with the transcript as the first alternative of a final result.
 */
public class RecognitionService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String rate = type.contains("rate=") ? type.replaceAll(".*rate=(\\d+).*", "$1") : "16000";
        Path dir = Files.createTempDirectory("recognize");
        try {
            Files.write(dir.resolve("speech.flac"), exchange.getRequestBody().readAllBytes());
            run(dir, "flac", "-d", "-s", "-f", "-o", "speech.wav", "speech.flac");
            String transcript = run(dir, "pocketsphinx_continuous", "-infile", "speech.wav", "-samprate", rate,
                    "-logfn", "/dev/null").trim().replaceAll("\\s+", " ");
            String answer = "{\"result\":[]}\n";
            if (!transcript.isEmpty()) {
                answer += "{\"result\":[{\"alternative\":[{\"transcript\":\"" + transcript.replace("\"", "\\\"")
                        + "\"}],\"final\":true}],\"result_index\":0}\n";
            }
            StubServer.reply(exchange, 200, "application/json; charset=utf-8", answer);
        } catch (IOException | InterruptedException e) {
            StubServer.reply(exchange, 400, "text/plain", "cannot recognise the audio: " + e.getMessage());
        } finally {
            for (String name : new String[]{"speech.flac", "speech.wav"}) {
                Files.deleteIfExists(dir.resolve(name));
            }
            Files.delete(dir);
        }
    }

    /** Runs a command in dir and returns its standard output; a failure is an IOException. */
    static String run(Path dir, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(command[0] + " failed");
        }
        return out;
    }
}
