package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the wiki service (the MediaWiki API's page extracts: /wiki?...&titles=SUBJECT):
 * looks the subject up in stubs/data/articles.txt (title | extract, the title matched whatever its
 * case) and answers in the XML that WikiParser reads, the page's title and extract inside "pages";
 * a subject with no article gets a page marked missing, with no extract.
 */
public class WikiService implements HttpHandler {

    static final Path DATA = Paths.get("stubs/data/articles.txt");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String subject = StubServer.query(exchange).getOrDefault("titles", "").trim();
        String page = "<page ns=\"0\" missing=\"\"><title>" + escape(subject) + "</title></page>";
        for (String line : Files.readAllLines(DATA)) {
            String[] article = line.split("\\s*\\|\\s*", 2);
            if (!line.startsWith("#") && article.length == 2 && article[0].trim().equalsIgnoreCase(subject)) {
                page = "<page ns=\"0\"><title>" + escape(article[0].trim()) + "</title><extract>"
                        + escape(article[1].trim()) + "</extract></page>";
                break;
            }
        }
        StubServer.reply(exchange, 200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\"?><api batchcomplete=\"\"><query><pages>" + page + "</pages></query></api>");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
