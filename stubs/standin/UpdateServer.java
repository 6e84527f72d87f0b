// Stand-in for the maker's update server (the address in VersionHelper.DEF_UPDATE_SERVER): the
// version checks GPSManager/servlet/GetVersions?flag=1 (app) and ?flag=50 (firmware), and the
// downloads under it (APK, firmware zip, FAQ pages). Listens on 127.0.0.1 only.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers GetVersions?flag=F with the version the table gives for F, as one line (the first line
 * is what VersionHelper reads), and serves the files it is given by path. Anything else is 404.
 */
public class UpdateServer {

	private final HttpServer server;
	private final Map<String, String> versions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The paths (with query) asked for, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	/** Starts on 127.0.0.1 at the given port (0: any free port). */
	public UpdateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			requests.add(query == null ? path : path + "?" + query);
			byte[] body = null;
			if (path.equals("/GPSManager/servlet/GetVersions") && query != null && query.startsWith("flag=")) {
				String version = versions.get(query.substring(5));
				if (version != null)
					body = (version + "\n").getBytes("UTF-8");
			} else {
				body = files.get(path);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** The value for the update-server setting, e.g. "http://127.0.0.1:40123". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** flag 1: app version (e.g. "1.1"); flag 50: firmware version (e.g. "20160101.H03.1"). */
	public UpdateServer version(int flag, String version) {
		versions.put(String.valueOf(flag), version);
		return this;
	}

	/** Serves body at path, e.g. "/download/android_Trasense.apk" or "/faq/H01/H01-FAQ_En.htm". */
	public UpdateServer file(String path, byte[] body) {
		files.put(path, body);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** java stubs/standin/UpdateServer.java PORT [flag=VERSION | /path=LOCAL_FILE] ... */
	public static void main(String[] args) throws IOException {
		UpdateServer s = new UpdateServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			if (kv[0].startsWith("/"))
				s.file(kv[0], Files.readAllBytes(Paths.get(kv[1])));
			else
				s.version(Integer.parseInt(kv[0]), kv[1]);
		}
		System.out.println("Update server stand-in at " + s.url());
	}
}
