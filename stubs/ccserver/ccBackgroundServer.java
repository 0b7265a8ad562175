// Stand-in for the background image server the category fragments call (getdata.php and img/NAME
// on images.example, imagehost.example, backgrounds.example and their www. hosts), which cannot be
// had. It serves the pictures of a folder that holds one sub-folder per category, on loopback;
// the run points those hosts at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// Start: java stubs/ccserver/ccBackgroundServer.java PORT FOLDER
package ccserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Arrays;

public class ccBackgroundServer {
	static final String ccpictures = "(?i).+\\.(png|jpe?g|gif|webp|bmp)";

	public static void main(String[] args) throws IOException {
		HttpServer ccserver = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Background stand-in on 127.0.0.1:" + ccserver.getAddress().getPort() + ", serving " + args[1]);
	}

	/** Serves folder on the loopback port (0 picks a free one); stop the returned server. */
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer ccserver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ccserver.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// A proxy-form request ("GET http://images.example/...") gives the plain path here.
				String ccpath = ex.getRequestURI().getPath();
				byte[] ccbody = null;
				String cctype = "application/json";
				if (ccpath.equals("/photobackgroundeditor/getdata.php")) {
					ccbody = list(folder).getBytes("UTF-8");
				} else if (ccpath.startsWith("/photobackgroundeditor/img/")) {
					File ccfile = find(folder, ccpath.substring("/photobackgroundeditor/img/".length()));
					if (ccfile != null) {
						ccbody = Files.readAllBytes(ccfile.toPath());
						cctype = URLConnection.guessContentTypeFromName(ccfile.getName());
					}
				}
				if (ccbody == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				ex.getResponseHeaders().set("Content-Type", cctype);
				ex.sendResponseHeaders(200, ccbody.length);
				OutputStream ccout = ex.getResponseBody();
				ccout.write(ccbody);
				ccout.close();
			}
		});
		ccserver.start();
		return ccserver;
	}

	/** {"photobackgroundeditor": {"<sub-folder>": [{"name": "<picture>"}, ...], ...}} */
	static String list(File folder) {
		StringBuilder ccjson = new StringBuilder("{\"photobackgroundeditor\": {");
		String ccsep = "";
		for (File cccategory : sorted(folder)) {
			if (!cccategory.isDirectory())
				continue;
			ccjson.append(ccsep).append(quote(cccategory.getName())).append(": [");
			ccsep = "";
			for (File ccpicture : sorted(cccategory)) {
				if (ccpicture.isFile() && ccpicture.getName().matches(ccpictures)) {
					ccjson.append(ccsep).append("{\"name\": ").append(quote(ccpicture.getName())).append("}");
					ccsep = ", ";
				}
			}
			ccjson.append("]");
			ccsep = ", ";
		}
		return ccjson.append("}}").toString();
	}

	/** The picture of that name in any category sub-folder, or null. */
	static File find(File folder, String name) {
		if (!name.matches(ccpictures) || name.contains("/"))
			return null;
		for (File cccategory : sorted(folder)) {
			File ccfile = new File(cccategory, name);
			if (ccfile.isFile())
				return ccfile;
		}
		return null;
	}

	static File[] sorted(File dir) {
		File[] ccfiles = dir.listFiles();
		if (ccfiles == null)
			return new File[0];
		Arrays.sort(ccfiles);
		return ccfiles;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
