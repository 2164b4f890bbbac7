/*
 * Every pixel gets the same colour, so the image carries no artwork or text, unlike a real banner.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the web host of a promotional message's banner image: /banner?w=600&h=300&color=1565C0
 * answers a PNG of that size in one solid colour.
 */
class Banner implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange);
        BufferedImage image = new BufferedImage(Integer.parseInt(query.getOrDefault("w", "600")),
                Integer.parseInt(query.getOrDefault("h", "300")), BufferedImage.TYPE_INT_RGB);
        int color = Integer.parseInt(query.getOrDefault("color", "1565C0"), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.reply(exchange, 200, "image/png", png.toByteArray());
    }
}
