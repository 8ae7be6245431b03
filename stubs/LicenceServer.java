// Stand-in for the licence server, not the real one: it listens on 127.0.0.1:8080 and answers
// every /ts/check_code.php request RE0, the wrong-code answer, so no code ever registers.
// Run with: java stubs/LicenceServer.java

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.createContext("/ts/check_code.php", exchange -> {
            System.out.println("check_code.php?" + exchange.getRequestURI().getRawQuery());
            byte[] answer = "RE0".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Licence server stand-in on http://127.0.0.1:8080/ts/check_code.php");
    }
}
