// Stand-in for the ad server that MiteRixAdView talks to (it can't be had): plain HTTP on 127.0.0.1
// serving one banner of its own, in the '|'-terminated formats the SDK's parsers read.
package com.miteRix.ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    /** The port assets/strings.txt names in its base URL (line 25). */
    public static final int PORT = 8089;
    /** Path and query of every request, in order of arrival. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The Cookie header of every request that sent one, in order of arrival. */
    public static final List<String> cookies = Collections.synchronizedList(new ArrayList<String>());
    /** How many banners a GetAds reply lists. */
    public static volatile int adCount = 1;
    private static HttpServer server;
    private static byte[] banner;
    private static String link;
    private static int sessions, clients;

    private AdServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        link = "http://127.0.0.1:" + port + "/landing";
        banner = drawBanner("PLAY MORE");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static byte[] drawBanner(String word) throws IOException {
        BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1a5e20));
        g.fillRect(0, 0, 320, 50);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(word, (320 - g.getFontMetrics().stringWidth(word)) / 2, 33);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        if (ex.getRequestHeaders().containsKey("Cookie")) {
            cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
        }
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String name = path.startsWith("/ads/") ? path.substring(5) : path;
        if (name.equals("ClientStart")) {
            // session|client id|0|settings code|settings version|offerings (0 = has ads)|0|0|
            String ci = q.get("ci");
            String reply;
            synchronized (AdServer.class) {
                reply = ++sessions + "|" + (ci != null && !ci.equals("-1") ? ci : String.valueOf(++clients)) + "|0|en|1|0|0|0|";
            }
            ex.getResponseHeaders().set("Set-Cookie", "session=" + reply.substring(0, reply.indexOf('|')));
            send(ex, 200, "text/plain", reply.getBytes("UTF-8"));
        } else if (name.equals("GetAds")) {
            // campaign|category|0|0|0|0|ad count|<type 8 = banner|6 = click opens URL|link>|id count|<ids>|
            StringBuilder reply = new StringBuilder("1|0|0|0|0|0|" + adCount + "|");
            for (int i = 0; i < adCount; i++) {
                reply.append("8|6|").append(link).append("|");
            }
            send(ex, 200, "text/plain", reply.append("1|1|").toString().getBytes("UTF-8"));
        } else if (name.equals("GetImage")) {
            send(ex, 200, "image/png", banner);
        } else if (name.startsWith("Click/")) {
            ex.getResponseHeaders().set("Location", link);
            send(ex, 302, "text/plain", new byte[0]);
        } else if (name.equals("/landing")) {
            send(ex, 200, "text/html", "<html><body>Thanks for clicking.</body></html>".getBytes("UTF-8"));
        } else {
            // Settings too: the stand-in keeps no server settings, so the SDK falls back to its asset.
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
