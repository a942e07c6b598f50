/*
 * Small working replacement of the quiz server (Api.php?apicall=...), which can not be had here.
 * It serves the categories and questions of the data file beside it, signs players up and keeps
 * their uploaded scores, totals and points in memory, and answers them back (pointsRetrieve,
 * scoresRetrieve); the leaderboard is built from the totals.
 * Start it alone with: java stubs/server/quizserver/QuizServer.java [port] [data file]
 */

package quizserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all quiz state on one instance: start fills categories, questions and seeded players from
 * the data file, and then every request reads or changes the same lists and maps through handle
 * and answer.
 */
public class QuizServer {

    /**
     * Category rows in file order, each with id, title and levels; the categories call returns
     * this list itself.
     */
    private final List<Map<String, Object>> categories = new ArrayList<>();
    /**
     * Question rows hold category and level as Integer, so the equals checks in the questions call
     * match the parsed int parameters.
     */
    private final List<Map<String, Object>> questions = new ArrayList<>();
    /** Players by email. */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        // With no arguments the port is 8089 and the data path is relative to the working
        // directory.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/quiz-data.tsv");
        start(port, data);
        System.out.println("Quiz server on http://localhost:" + port + "/onlinequiz/Api.php?apicall=");
    }

    /** Serves the given data file on the port until stop(0) is called on the answer. */
    public static HttpServer start(int port, Path data) throws IOException {
        QuizServer quiz = new QuizServer();
        // Each line is tab-separated and its first field picks the row kind; unknown kinds are
        // ignored. The -1 limit keeps trailing empty fields, so a question with no sound still has
        // f[9] as "". A short question row throws and start fails. Player rows become users with
        // an empty password and their given total, so they appear on the leaderboard at once.
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t", -1);
            if (f[0].equals("category"))
                quiz.categories.add(map("id", Integer.parseInt(f[1]), "title", f[2], "levels", Integer.parseInt(f[3])));
            else if (f[0].equals("question"))
                quiz.questions.add(map("id", Integer.parseInt(f[1]), "category", Integer.parseInt(f[2]), "level", Integer.parseInt(f[3]),
                        "isMultiple", Integer.parseInt(f[4]), "timer", Integer.parseInt(f[5]), "question", f[6], "answer", f[7],
                        "image", f[8], "sound", f[9]));
            else if (f[0].equals("player"))
                quiz.addUser(f[1], f[2], "", Integer.parseInt(f[3]));
        }
        // Binds to localhost only; backlog 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // One context at the root, so any path reaches handle and only apicall picks the action.
        server.createContext("/", quiz::handle);
        server.start();
        return server;
    }

    /**
     * Ids count up from 1 in order of adding. A null total keeps the user off the leaderboard
     * until totalUpload sets it, points start at 0, and scores are keyed by "category_level".
     */
    private Map<String, Object> addUser(String username, String email, String password, Integer total) {
        Map<String, Object> user = map("id", users.size() + 1, "username", username, "email", email, "image", "");
        user.put("password", password);
        user.put("total", total);
        user.put("points", 0);
        user.put("scores", new HashMap<String, Map<String, String>>());
        users.put(email, user);
        return user;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            // Query and body parameters are merged, and a body value replaces a query value with
            // the same name.
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(params.getOrDefault("apicall", ""), params);
        } catch (RuntimeException e) {
            // Missing parameters, bad numbers and unknown emails all end here as an error object,
            // and the status below stays 200 either way.
            answer = error(e.getMessage());
        }
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String apicall, Map<String, String> p) {
        switch (apicall) {
            case "categories":
                return categories;
            case "questions": {
                // A non-numeric value throws NumberFormatException, which handle turns into an
                // error answer.
                int category = Integer.parseInt(required(p, "category"));
                int level = Integer.parseInt(required(p, "level"));
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> q : questions)
                    if (q.get("category").equals(category) && q.get("level").equals(level))
                        found.add(q);
                return found;
            }
            case "signup": {
                String username = required(p, "username"), email = required(p, "email"), password = required(p, "password");
                // A repeated email is refused; the stored password is later left out of every
                // reply by json.
                if (users.containsKey(email))
                    return error("Email already registered");
                Map<String, Object> user = addUser(username, email, password, null);
                return map("error", false, "message", "User registered successfully",
                        "user", map("id", user.get("id"), "username", username, "email", email, "image", ""));
            }
            case "scoresUpload": {
                // The whole parameter map is stored, so a second upload for the same category and
                // level replaces the first, and scoresRetrieve echoes back every field that was
                // sent, apicall included.
                scores(user(p)).put(required(p, "category") + "_" + required(p, "level"), p);
                return map("error", false, "message", "Scores uploaded");
            }
            case "totalUpload":
                // Overwrites the total rather than adding to it; pointsUpload below does the same
                // for points.
                user(p).put("total", Integer.parseInt(required(p, "total")));
                return map("error", false, "message", "Total uploaded");
            case "pointsUpload":
                user(p).put("points", Integer.parseInt(required(p, "points")));
                return map("error", false, "message", "Points uploaded");
            case "pointsRetrieve":
                return map("error", false, "points", user(p).get("points"));
            case "scoresRetrieve":
                // Returns a copy of the stored score maps; their order follows the HashMap and is
                // not defined.
                return new ArrayList<>(scores(user(p)).values());
            case "leaderboard": {
                List<Map<String, Object>> board = new ArrayList<>();
                for (Map<String, Object> user : users.values())
                    if (user.get("total") != null)
                        board.add(map("username", user.get("username"), "image", user.get("image"), "total", user.get("total")));
                // Sorts by descending total, e.g. totals 40 and 75 give 75 first; List.sort is
                // stable, so equal totals keep the order in which users were added.
                board.sort((a, b) -> (Integer) b.get("total") - (Integer) a.get("total"));
                return board;
            }
            default:
                return error("Invalid API call");
        }
    }

    private Map<String, Object> user(Map<String, String> p) {
        // Looks the player up by the required email; an unknown email becomes the "Unknown email"
        // error answer through handle.
        Map<String, Object> user = users.get(required(p, "email"));
        if (user == null)
            throw new IllegalArgumentException("Unknown email");
        return user;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> scores(Map<String, Object> user) {
        // addUser stores a HashMap under "scores" for every user, which is what this cast relies
        // on.
        return (Map<String, Map<String, String>>) user.get("scores");
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        // An empty value counts as missing, so "email=" is rejected like no email at all.
        if (value == null || value.isEmpty())
            throw new IllegalArgumentException("Required parameter " + name + " is missing");
        return value;
    }

    private static Map<String, Object> error(String message) {
        // String.valueOf turns a null exception message into the text "null".
        return map("error", true, "message", String.valueOf(message));
    }

    /**
     * Splits form-encoded text on '&'; a name without '=' gets "", and a repeated name keeps its
     * last value. Example: "a=1&b&a=x%20y" gives a="x y" and b="".
     */
    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty())
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return values;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Writes Maps as objects, Lists as arrays and Strings as quoted text; all else goes through
     * String.valueOf, so Integer, Boolean and null come out as 5, true and null.
     */
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Skipping these keys at every depth keeps password and the score store out of
                // user maps in any reply.
                if (e.getKey().equals("password") || e.getKey().equals("scores"))
                    continue;
                // A length above 1 means something follows the opening brace, so a comma is needed
                // first.
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value)
                out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray())
                out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
