// Stand-in for the ad server (plain Java SE): it serves files from a folder on 127.0.0.1 and
// invents nothing. An ad-list request (it has "oi") gets the file <ca>_<oi>.txt; an image request
// gets <id>.png, where id is its "ii", "ai" or "in" value. A missing file gets 404.
// Start: java -cp target/classes AdServer <port> <folder>
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class AdServer
{

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("AdServer: serving " + args[1] + " on port " + server.getAddress().getPort());
	}

	public static HttpServer start(int port, final File folder) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange ->
		{
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
			String id = query.containsKey("ii") ? query.get("ii") : query.containsKey("ai") ? query.get("ai") : query.get("in");
			File file = new File(folder, query.containsKey("oi") ? query.get("ca") + "_" + query.get("oi") + ".txt" : id + ".png");
			System.out.println("AdServer: " + exchange.getRequestURI() + " -> " + file.getName());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
			{
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
