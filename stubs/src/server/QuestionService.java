/*
 * Understands only the fixed phrasings matched below and works out the answer on this machine,
 * where a general question service reads free-form questions; anything else comes back
 * unsuccessful with no pods.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the question service (a query API that answers in "queryresult" XML): it works
 * out arithmetic ("what is 12 times 7", "2 plus 3 divided by 4", "2 to the power of 10") and date
 * questions ("what day is today", "what is the date", "what time is it", "how many days until
 * december 25") and answers with an "Input interpretation" pod and a "Result" pod. Each pod has an
 * img (src first) and markup holding the HTML img whose alt text is spoken; the app speaks every
 * other text after a markup start, so one line break follows each markup. A question it cannot
 * answer gets success='false' and no pods. /question/image?text=... renders a text as a PNG.
 */
class QuestionService implements HttpHandler {

    /**
     * Only zero to twenty become digits, and spaces are dropped afterwards, so "twenty one" is
     * read as 201 rather than 21. A larger spelled-out number such as "thirty" leaves letters in
     * the expression, so the question goes unanswered.
     */
    static final List<String> NUMBER_WORDS = Arrays.asList("zero", "one", "two", "three", "four", "five", "six",
            "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen", "twenty");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.ENGLISH);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String text = StubServer.query(exchange).getOrDefault("text", "");
        if (exchange.getRequestURI().getPath().endsWith("/image")) {
            StubServer.reply(exchange, 200, "image/png", image(text));
            return;
        }
        String input = StubServer.query(exchange).getOrDefault("input", "");
        String[] answer = answer(input.toLowerCase(Locale.ROOT).replaceAll("[?!]", " ").replaceAll("\\s+", " ").trim());
        String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/question/image?text=";
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<queryresult success='").append(answer != null).append("' error='false' numpods='")
                .append(answer == null ? 0 : 2).append("'>\n");
        if (answer != null) {
            pod(xml, "Input interpretation", answer[0], root);
            pod(xml, "Result", answer[1], root);
        }
        xml.append("</queryresult>\n");
        StubServer.reply(exchange, 200, "text/xml; charset=UTF-8", xml.toString());
    }

    static void pod(StringBuilder xml, String title, String text, String root) {
        String src = root + URLEncoder.encode(text, StandardCharsets.UTF_8);
        String img = "<img src=\"" + src + "\" alt=\"" + text + "\" title=\"" + text + "\" />";
        xml.append(" <pod title='").append(title).append("' scanner='Simple'>\n  <subpod title=''>\n")
                .append("   ").append(img).append("\n")
                .append("   <markup><![CDATA[<div class=\"pod\">").append(img).append("</div>]]></markup></subpod></pod>\n");
    }

    /** The interpretation and the result of a question, or null when it is neither sum nor date. */
    static String[] answer(String q) {
        LocalDate today = LocalDate.now();
        Matcher until = Pattern.compile("how many days (?:are there )?(?:until|till|to|before) (.+)").matcher(q);
        if (until.matches()) {
            LocalDate day = date(until.group(1).replaceFirst("^the ", ""), today);
            return day == null ? null : new String[]{"days until " + day.format(DAY),
                    ChronoUnit.DAYS.between(today, day) + " days"};
        }
        // Any question holding the word "date" gets today's date, so "what date is christmas"
        // answers with today rather than the holiday.
        if (q.matches(".*\\b(what|which) day\\b.*|.*\\bdate\\b.*")) {
            return new String[]{"today", today.format(DAY)};
        }
        if (q.matches("what time is it.*|what is the time.*|what's the time.*|.*\\bcurrent time\\b.*")) {
            return new String[]{"current time", LocalTime.now().format(DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH))};
        }
        String sum = q.replaceFirst("^(what is|what's|whats|how much is|calculate|compute)\\s+", "");
        String expr = sum;
        for (int i = 0; i < NUMBER_WORDS.size(); i++) {
            expr = expr.replaceAll("\\b" + NUMBER_WORDS.get(i) + "\\b", String.valueOf(i));
        }
        expr = expr.replaceAll("\\bmultiplied by\\b|\\btimes\\b|\\bx\\b|×", "*").replaceAll("\\bdivided by\\b|\\bover\\b", "/")
                .replaceAll("\\bplus\\b", "+").replaceAll("\\bminus\\b", "-").replaceAll("\\bto the power of\\b", "^")
                .replaceAll("\\bsquared\\b", "^2").replaceAll("\\bcubed\\b", "^3").replaceAll("\\s+", "");
        if (!expr.matches("[-+*/^().0-9]*[0-9][-+*/^().0-9]*")) {
            return null;
        }
        try {
            Calc calc = new Calc(expr);
            double value = calc.sum();
            if (calc.at != expr.length() || Double.isNaN(value) || Double.isInfinite(value)) {
                return null;
            }
            String result = value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value)
                    : new java.math.BigDecimal(value).round(new java.math.MathContext(10)).stripTrailingZeros().toPlainString();
            return new String[]{sum, result};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A day such as "december 25", "25 december", "december 25 2027" or "christmas", next to come. */
    static LocalDate date(String text, LocalDate today) {
        String day = text.replace(",", "").replaceAll("(\\d+)(st|nd|rd|th)\\b", "$1").replace("christmas", "december 25")
                .replace("new year", "january 1").trim();
        for (String pattern : new String[]{"MMMM d yyyy", "d MMMM yyyy", "MMMM d", "d MMMM"}) {
            DateTimeFormatter format = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                    .toFormatter(Locale.ENGLISH);
            try {
                if (pattern.endsWith("yyyy")) {
                    return LocalDate.parse(day, format);
                }
                LocalDate next = MonthDay.parse(day, format).atYear(today.getYear());
                return next.isBefore(today) ? next.plusYears(1) : next;
            } catch (RuntimeException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Reads an arithmetic expression: sums of products of powers of numbers, signs and brackets. */
    static class Calc {
        final String s;
        int at;

        Calc(String s) {
            this.s = s;
        }

        double sum() {
            double value = product();
            while (at < s.length() && (s.charAt(at) == '+' || s.charAt(at) == '-')) {
                value = s.charAt(at++) == '+' ? value + product() : value - product();
            }
            return value;
        }

        double product() {
            double value = power();
            while (at < s.length() && (s.charAt(at) == '*' || s.charAt(at) == '/')) {
                value = s.charAt(at++) == '*' ? value * power() : value / power();
            }
            return value;
        }

        double power() {
            double base = unary();
            if (at < s.length() && s.charAt(at) == '^') {
                at++;
                return Math.pow(base, power());
            }
            return base;
        }

        double unary() {
            if (s.charAt(at) == '-') {
                at++;
                return -unary();
            }
            if (s.charAt(at) == '(') {
                at++;
                double value = sum();
                if (s.charAt(at++) != ')') {
                    throw new IllegalArgumentException(s);
                }
                return value;
            }
            int start = at;
            while (at < s.length() && (Character.isDigit(s.charAt(at)) || s.charAt(at) == '.')) {
                at++;
            }
            return Double.parseDouble(s.substring(start, at));
        }
    }

    /** The text in black on a white PNG, as the service shows its answers. */
    static byte[] image(String text) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 16);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int width = probe.createGraphics().getFontMetrics(font).stringWidth(text) + 12;
        BufferedImage picture = new BufferedImage(Math.max(width, 12), 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(font);
        g.drawString(text, 6, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }
}
