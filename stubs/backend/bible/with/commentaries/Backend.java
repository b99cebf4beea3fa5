// Stand-in for the app's backend at R.string.ovezmhRdvfy (https://localhost:8443/), over HTTPS with
// the localhost certificate in the key store that the JVM trusts (javax.net.ssl.trustStore, here
// stubs/backend/localhost.p12). push/api-user/ keeps each device record posted as JSON; push/img/
// answers {"img":"N,M"} for the files img_N.jpg held in <root>/push/img/; any other path serves the
// file under <root> (push/img/img_N.jpg, a/<package>.banner.html).
// Start: java -Djavax.net.ssl.trustStore=stubs/backend/localhost.p12
//   -Djavax.net.ssl.trustStorePassword=backend stubs/backend/bible/with/commentaries/Backend.java stubs/backend/www
package bible.with.commentaries;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** The device records posted to push/api-user/, in order. */
    public final List<String> users = new CopyOnWriteArrayList<>();

    private static final Pattern IMAGE = Pattern.compile("img_(\\d+)\\.jpg");

    private final File root;
    private final HttpsServer server;

    public Backend(File root) throws Exception {
        this.root = root;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        String type = "application/json";
        if (path.equals("/push/api-user/")) {
            users.add(new String(request, StandardCharsets.UTF_8));
            answer = ("{\"success\":1,\"users\":" + users.size() + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/push/img/")) {
            TreeSet<Integer> numbers = new TreeSet<>();
            String[] names = new File(root, "push/img").list();
            for (String name : names == null ? new String[0] : names) {
                Matcher matcher = IMAGE.matcher(name);
                if (matcher.matches()) numbers.add(Integer.valueOf(matcher.group(1)));
            }
            StringBuilder list = new StringBuilder();
            for (Integer number : numbers) list.append(list.length() == 0 ? "" : ",").append(number);
            answer = ("{\"img\":\"" + list + "\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(root, path);
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            answer = Files.readAllBytes(file.toPath());
            type = URLConnection.guessContentTypeFromName(file.getName());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws Exception {
        new Backend(new File(args[0]));
    }
}
