// Stand-in for the PHP survey server that QuestionPrompt talks to (getQuestion.php, insertResponse.php).
// Run: java stubs/SurveyServer.java <port> [questions file]; port 0 takes a free one, printed at start.
// The questions come from the file (stubs/questions.properties); responses are kept while it runs.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Loads the questions once at start, then serves both form-posted endpoints from one HttpServer
 * bound to 127.0.0.1. Response tables live only in the static map, so they start empty on every
 * run and are never written back to the questions file.
 */
public class SurveyServer {
    static Properties questions = new Properties();
    static Map<String, List<String>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/questions.properties"))) {
            questions.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // Answers the question held for the database, or nothing
        server.createContext("/getQuestion.php", exchange -> {
            String question = questions.getProperty(form(exchange).get("questionDatabase"));
            reply(exchange, question == null ? List.of() : List.of(question));
        });
        // vars = response,question,questionDatabase,responseDatabase: stores the response in the table
        // responseDatabase and answers all of that table's responses, oldest first
        server.createContext("/insertResponse.php", exchange -> {
            String[] vars = form(exchange).get("vars").split(",");
            List<String> table = tables.computeIfAbsent(vars[vars.length - 1], name -> new ArrayList<>());
            table.add(vars[0]);
            reply(exchange, table);
        });
        server.start();
        System.out.println("Survey server stand-in on port " + server.getAddress().getPort());
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            String[] nameValue = field.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    // One line each, ended as the PHP server ends them
    static void reply(HttpExchange exchange, List<String> lines) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append(line).append("<br />\n");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length > 0 ? bytes.length : -1);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
