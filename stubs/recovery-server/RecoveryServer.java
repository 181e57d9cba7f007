// Stand-in for the password-recovery mail server that kk/lock/PasswordRecoverySendActivity posts to
// (the app's URL is https://www.recovery-service.example/verify/forgetpassword.php; only the path is served here).
// A single-file JDK 17 program: java RecoveryServer.java [port] [outbox-dir]
// It listens on 127.0.0.1 (default port 8765), accepts POST /verify/forgetpassword.php with an
// application/x-www-form-urlencoded UTF-8 body holding email, passcode, name and appname, and "sends" the
// mail by writing it as a text file into the outbox directory (default ./target/recovery-outbox).
// It answers 200 "Message has been sent" (the body the app checks for), 400 when a field is missing,
// 405 for other methods. No mail leaves the machine.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class RecoveryServer {

    static final String PATH = "/verify/forgetpassword.php";
    static final int DEFAULT_PORT = 8765;
    static final String DEFAULT_OUTBOX = "target/recovery-outbox";
    static final String SENT = "Message has been sent";
    static final List<String> FIELDS = List.of("email", "passcode", "name", "appname");

    private static final AtomicLong counter = new AtomicLong();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path outbox = Paths.get(args.length > 1 ? args[1] : DEFAULT_OUTBOX).toAbsolutePath();
        Files.createDirectories(outbox);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> {
            try {
                handle(exchange, outbox);
            } catch (RuntimeException e) {
                reply(exchange, 500, "server error: " + e.getMessage());
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("RecoveryServer listening on http://127.0.0.1:" + server.getAddress().getPort()
                + PATH + " ; outbox " + outbox);
    }

    private static void handle(HttpExchange exchange, Path outbox) throws IOException {
        // createContext matches by prefix; serve the exact path only.
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            reply(exchange, 404, "not found");
            return;
        }
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "POST");
            reply(exchange, 405, "method not allowed: use POST");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form;
        try {
            form = parseForm(body);
        } catch (IllegalArgumentException e) {
            reply(exchange, 400, "bad form body: " + e.getMessage());
            return;
        }
        for (String field : FIELDS) {
            String value = form.get(field);
            if (value == null || value.isEmpty()) {
                reply(exchange, 400, "missing field: " + field);
                return;
            }
        }
        Path file = writeMail(outbox, form);
        System.out.println("mail to " + form.get("email") + " written to " + file);
        reply(exchange, 200, SENT);
    }

    /** Parses an application/x-www-form-urlencoded body (UTF-8). A repeated name keeps its first value. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.putIfAbsent(name, value);
        }
        return form;
    }

    /** "Sends" the mail: writes it as a text file in the outbox and returns the file. */
    static Path writeMail(Path outbox, Map<String, String> form) throws IOException {
        String appName = form.get("appname");
        String text = "To: " + form.get("email") + "\n"
                + "Subject: " + appName + " password recovery\n"
                + "Date: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.now().atZone(java.time.ZoneOffset.UTC)) + "\n"
                + "\n"
                + form.get("name") + ",\n"
                + "\n"
                + "You asked to recover your password for " + appName + ".\n"
                + "Your PIN is: " + form.get("passcode") + "\n";
        Files.createDirectories(outbox);
        String fileName = "mail-" + System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".txt";
        Path file = outbox.resolve(fileName);
        Files.writeString(file, text, StandardCharsets.UTF_8);
        return file;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
