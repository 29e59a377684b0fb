import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the LiveJournal server's flat interface (/interface/flat), the server
 * that MobileLJ's NetworkPost talks to.  It knows the accounts given on its command line,
 * keeps the entries they post in memory and prints each on its console.
 *
 *   java stubs/JournalServer.java PORT USER:PASSWORD ...
 */

public class JournalServer implements HttpHandler {

    // the end token that NetworkPost waits for
    private static final String END_TOKEN = "[END}";

    // Member data
    private Map<String, String> passwords = new HashMap<>();
    final List<Map<String, String>> entries = new ArrayList<>();
    final HttpServer server;

    /**
     * Listens on localhost for these USER:PASSWORD accounts.
     */

    public JournalServer(int port, String[] accounts) throws IOException
    {
	for (String account : accounts) {
	    String[] pair = account.split(":", 2);
	    passwords.put(pair[0], pair[1]);
	}
	server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
	server.createContext("/interface/flat", this);
	server.start();
    }

    public static void main(String[] args) throws IOException
    {
	new JournalServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
	System.out.println("Journal server on localhost:" + args[0] + "/interface/flat");
    }

    /**
     * Decodes the form as NetworkPost encodes it: '+' is a space, the %xx bytes are UTF-8.
     */

    static Map<String, String> decode(String body) throws IOException
    {
	Map<String, String> form = new HashMap<>();
	for (String field : body.split("&")) {
	    String[] pair = field.split("=", 2);
	    form.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
	}
	return form;
    }

    /**
     * Answers one request; the body always ends with the end token.
     */

    public void handle(HttpExchange exchange) throws IOException
    {
	Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
	String user = form.get("user");
	int status = 200;
	String message;

	if (!"postevent".equals(form.get("mode"))) {
	    status = 400;
	    message = "Unknown mode";
	} else if (!form.get("password").equals(passwords.get(user))) {
	    // A bad password here gives HTTP 403 and a plain message, unlike the LiveJournal flat
	    // interface, which answers with name/value lines such as success and FAIL.
	    status = 403;
	    message = "Invalid username or password";
	} else {
	    Map<String, String> entry = new HashMap<>();
	    entry.put("user", user);
	    entry.put("date", String.format("%04d-%02d-%02d %02d:%02d", Integer.parseInt(form.get("year")),
		Integer.parseInt(form.get("mon")), Integer.parseInt(form.get("day")),
		Integer.parseInt(form.get("hour")), Integer.parseInt(form.get("min"))));
	    entry.put("subject", form.get("subject"));
	    entry.put("event", form.get("event"));
	    entries.add(entry);
	    message = "Entry " + entries.size() + " posted for " + user + ": " + entry.get("subject");
	    System.out.println(message + " (" + entry.get("date") + ")\n" + entry.get("event"));
	}

	// NetworkPost reads each byte of the reply as one character
	byte[] reply = (message + END_TOKEN).getBytes("ISO-8859-1");
	exchange.sendResponseHeaders(status, reply.length);
	exchange.getResponseBody().write(reply);
	exchange.close();
    }
}
