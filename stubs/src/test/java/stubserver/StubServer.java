// Stand-in for the app's servers (pic/community.appserver.example, the user API api.example, the notice hosts
// 203.0.113.10/.12, Qiniu's upload hosts and the resource host res.appserver.example): one HTTP proxy on
// 127.0.0.1 that answers the absolute-URI requests the app sends through http.proxyHost/http.proxyPort,
// dispatching on host and path; any other host or path gets 404 (a CONNECT for HTTPS is closed by the JDK's
// server). Data folder: stubs/data (-Dstubserver.data=DIR). Alone: java stubserver.StubServer [port] (8089).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Each request is parsed into a Req: the host comes from the absolute URI or the Host header, and
 * the query, the form or multipart fields and the raw body are kept. The request is then logged in
 * State and routed by host. API hosts get Api's JSON answer, or a busCode "1" reply on Refused.
 * Upload hosts go to Res.upload and the resource host to Res.serve. All handlers run on one daemon
 * thread, and any exception becomes a 500 with the error's text.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static State sState;
    private static int sPort = -1;

    /** Starts the server once per JVM and makes it the JVM's HTTP proxy; returns its port. */
    public static synchronized int startAsProxy() {
        if (sPort < 0) {
            final int[] port = new int[1];
            // started from a daemon thread, so the server's own threads are daemons and never hold the JVM
            Thread t = new Thread(() -> port[0] = start(0));
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            sPort = port[0];
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(sPort));
            System.setProperty("http.nonProxyHosts", "");
        }
        return sPort;
    }

    public static void main(String[] args) {
        sPort = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stub server listening on 127.0.0.1:" + sPort);
    }

    /** What the server holds and what it received. */
    public static State state() {
        return sState;
    }

    private static int start(int port) {
        try {
            sState = new State(new File(System.getProperty("stubserver.data", "stubs/data")));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            return server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, host, path;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;
        HttpExchange ex;

        String f(String name) {
            return fields.get(name);
        }

        /** A field the request must carry. */
        String need(String name) {
            String v = fields.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Refused("missing " + name);
            }
            return v;
        }

        int num(String name, int def) {
            try {
                return Integer.parseInt(fields.get(name));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** A refused request: answered with busCode "1" and the message. */
    static class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            r.path = uri.getPath() == null ? "" : uri.getPath();
            form(uri.getRawQuery(), r.fields);
            r.body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(r.body, StandardCharsets.UTF_8), r.fields);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            sState.log.add(new State.Request(r.method, r.host, r.path, new LinkedHashMap<>(r.fields)));
            if (Api.HOSTS.contains(r.host)) {
                Object answer;
                try {
                    synchronized (sState) {
                        answer = Api.answer(sState, r);
                    }
                } catch (Refused e) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("busCode", "1");
                    m.put("busMsg", e.getMessage());
                    answer = "203.0.113.10".equals(r.host) ? Api.wrapNotice(m) : m;
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", ("no such endpoint " + r.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (Res.UPLOAD_HOSTS.contains(r.host)) {
                synchronized (sState) {
                    Res.upload(sState, r);
                }
            } else if (Res.HOST.equals(r.host)) {
                Res.serve(sState, r);
            } else {
                send(ex, 404, "text/plain", ("unknown host " + r.host).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to fields, parts with a filename to files. */
    private static void multipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(b, delim, 0);
        while (start >= 0) {
            int partStart = start + delim.length + 2; // past the boundary's CRLF
            int next = indexOf(b, delim, partStart);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String head = new String(b, partStart, headEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if (head.contains("filename=")) {
                r.files.put(name, content);
            } else if (name != null) {
                r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
