package wbo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the back office (the till's menu source and sales sink), an HTTPS server on
 * 127.0.0.1 with a self-signed certificate that keytool makes at start. It answers the requests
 * the app makes under .../api/pos/:
 * needs_sync?store=S: the menu version, the menu file's modification time in seconds;
 * data?store=S: a zip holding the menu file (the .upd that the app imports);
 * ping?store=S&...: 200; collect?store=S: stores the multipart upload's file as DIR/S/name
 * (a .zip upload, whose content comes Base64-encoded, is stored decoded; the settings upload is
 * a .json); apk?name=N&store=S: the app update file DIR/N.
 * The app appends the path to its site name, so site name 127.0.0.1:PORT? (or PORT/) reaches it.
 * Every request is listed in requests ("endpoint?query"). A till trusts the certificate as it
 * would its site's: the tests make clientSocketFactory() the default of HTTPS connections.
 */
public class BackOfficeStandIn {
    private static final Pattern API = Pattern.compile("api/pos/(\\w+)\\??(.*)");
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File menu;
    private final File dir;
    private HttpsServer server;
    private KeyStore store;

    public BackOfficeStandIn(File menu, File dir) {
        this.menu = menu;
        this.dir = dir;
    }

    /** java wbo.BackOfficeStandIn PORT UPLOAD_DIR [MENU_FILE] (default stubs/wbo/out/menu.upd) */
    public static void main(String[] args) throws Exception {
        File menu = new File(args.length > 2 ? args[2] : "stubs/wbo/out/menu.upd");
        new BackOfficeStandIn(menu, new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("back office on https://127.0.0.1:" + args[0] + " serving " + menu);
    }

    public BackOfficeStandIn start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool()); // the app holds idle connections open
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Client sockets that trust this server's certificate and no other. */
    public SSLSocketFactory clientSocketFactory() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, tmf.getTrustManagers(), null);
        return sc.getSocketFactory();
    }

    private SSLContext sslContext() throws Exception {
        File ks = new File(Files.createTempDirectory("backoffice").toFile(), "key.p12");
        char[] pw = "standin".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "bo", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        return sc;
    }

    private void handle(HttpExchange ex) {
        try {
            String uri = ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery();
            Matcher m = API.matcher(uri);
            if (!m.find()) {
                reply(ex, 404, "no such endpoint".getBytes());
                return;
            }
            String endpoint = m.group(1);
            requests.add(endpoint + "?" + m.group(2));
            String store = query(m.group(2)).getOrDefault("store", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (endpoint.equals("needs_sync")) {
                reply(ex, 200, String.valueOf(menu.lastModified() / 1000).getBytes());
            } else if (endpoint.equals("data")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(zip)) {
                    z.putNextEntry(new ZipEntry(menu.getName()));
                    z.write(Files.readAllBytes(menu.toPath()));
                    z.closeEntry();
                }
                reply(ex, 200, zip.toByteArray());
            } else if (endpoint.equals("apk")) { // the app update: DIR/name, as put there
                File apk = new File(dir, new File(query(m.group(2)).getOrDefault("name", "")).getName());
                if (apk.isFile()) reply(ex, 200, Files.readAllBytes(apk.toPath()));
                else reply(ex, 404, "no such apk".getBytes());
            } else if (endpoint.equals("ping")) {
                reply(ex, 200, "OK".getBytes());
            } else if (endpoint.equals("collect")) {
                store(store, ex.getRequestHeaders().getFirst("Content-Type"), body);
                reply(ex, 200, "OK".getBytes());
            } else {
                reply(ex, 404, "no such endpoint".getBytes());
            }
        } catch (Exception e) {
            try {
                reply(ex, 500, e.toString().getBytes());
            } catch (Exception ignored) {
            }
        }
    }

    /** The one file part of a multipart/form-data body, written to DIR/store/filename. */
    private void store(String store, String contentType, byte[] body) throws Exception {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(s);
        if (!name.find()) throw new IllegalArgumentException("no file part");
        int from = s.indexOf("\r\n\r\n", name.end()) + 4;
        int to = s.indexOf("\r\n--" + boundary, from);
        byte[] content = s.substring(from, to).getBytes(StandardCharsets.ISO_8859_1);
        String fileName = new File(name.group(1)).getName();
        if (fileName.endsWith(".zip")) content = Base64.getMimeDecoder().decode(content);
        File folder = new File(dir, store);
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), content);
    }

    private static Map<String, String> query(String q) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws Exception {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
