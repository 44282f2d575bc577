package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's service host https://auth.example: not the real servers.
 * - POST /mobile/get_token: the sign-in service behind AuthAsyncTask. It checks login_id and
 *   login_password against accounts.properties (id=password); data.login.code is 1 for a match,
 *   0 otherwise.
 * - POST /mobile/check_coupon, /mobile/auth_coupon: the coupon service, which stands in for a
 *   licence server and always refuses: no coupon is registered and no code is accepted.
 * Binds 127.0.0.1 at the port of "standin.port" (443). The key for CN=auth.example is read from
 * the PKCS12 file of "javax.net.ssl.trustStore" with "javax.net.ssl.trustStorePassword".
 * The accounts file is "standin.accounts" (stubs/server/accounts.properties).
 */
public class StandInServer {
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Properties accounts = new Properties();

    private StandInServer() throws Exception {
        InputStream in = new FileInputStream(System.getProperty("standin.accounts", "stubs/server/accounts.properties"));
        try {
            accounts.load(in);
        } finally {
            in.close();
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // "TLS" from the first provider: Robolectric puts Conscrypt first, and a SunJSSE context
        // here would break TLS for the whole JVM.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("standin.port", "443"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(executor);
        server.createContext("/mobile/get_token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String id = form.get("login_id");
                String expected = id == null ? null : accounts.getProperty(id);
                int code = expected != null && expected.equals(form.get("login_password")) ? 1 : 0;
                reply(exchange, "{\"response\":{\"status\":0},\"data\":{\"login\":{\"code\":" + code + "}}}");
            }
        });
        server.createContext("/mobile/check_coupon", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                form(exchange);
                reply(exchange, "{\"resultCode\":\"0000\",\"userMsg\":\"등록된 쿠폰이 없습니다.\",\"result\":{\"totalCount\":0}}");
            }
        });
        server.createContext("/mobile/auth_coupon", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                form(exchange);
                reply(exchange, "{\"resultCode\":\"9999\",\"userMsg\":\"유효하지 않은 쿠폰 번호입니다.\"}");
            }
        });
        server.start();
    }

    public static StandInServer start() throws Exception {
        return new StandInServer();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Answers path with h from now on, in place of its handler (a test's own answer). */
    public void handle(String path, HttpHandler h) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException noSuchContext) {
        }
        server.createContext(path, h);
    }

    /** Reads the whole request body as a url-encoded form. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Sends json with status 200. */
    public static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on https://127.0.0.1:" + System.getProperty("standin.port", "443"));
        Thread.currentThread().join();
    }
}
