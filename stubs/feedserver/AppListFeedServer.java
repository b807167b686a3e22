// Stand-in for the maker's app-list feed (a house-ad service at Glob.GSM_link, not rebuilt).
// It serves, as a JSON array of {"name", "link", "icon"}, the apps listed in the file it is
// given: one app a line, its name, link and icon address separated by tabs. It listens on
// 127.0.0.1 only. Start: java -cp <classes>:<gson jar> feedserver.AppListFeedServer apps.tsv 8080
package feedserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppListFeedServer {

    public static HttpServer start(final File appsFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] body = new Gson().toJson(readApps(appsFile)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static ArrayList<Map<String, String>> readApps(File appsFile) throws IOException {
        ArrayList<Map<String, String>> apps = new ArrayList<>();
        for (String line : Files.readAllLines(appsFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length < 3) continue;
            Map<String, String> app = new LinkedHashMap<>();
            app.put("name", fields[0]);
            app.put("link", fields[1]);
            app.put("icon", fields[2]);
            apps.add(app);
        }
        return apps;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("App-list feed on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
