/*
 * Drives the activation form against a local HTTP server on a port found free. The tests check the
 * query that Register sends, the wrong-code form and its Back command, the empty-code alert, and
 * the Retry and Exit choices after a connection fails. Each test starts a fresh MIDlet through
 * Phone. serve runs only when a test wants a server, so tests that skip it, or call it late, see
 * the first connection fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

public class ActivationTest {

    /**
     * Synchronized because the server's handler thread adds to it while the test thread reads it.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Holds every server answer until the test has seen the connecting form; one countDown
     * releases all waiting requests.
     */
    private final CountDownLatch answer = new CountDownLatch(1);

    private HttpServer server;

    private int port;

    private Form form;

    @Before
    public void activationForm() throws Exception {
        // Binding port 0 yields a free port, which is closed again so the server can bind it
        // later.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        Phone.start();
        // Set before any key is pressed, so every request from this run goes to the local port.
        Tetris.m_Splash.activation.serverUrl = "http://127.0.0.1:" + port + "/ts/check_code.php";
        Tetris.m_Splash.keyPressed(-5);
        // The form comes up on the UI thread, so the setup waits for it by its label.
        form = Phone.waitForForm("Activation Code :");
    }

    /** A licence server on 127.0.0.1 that records each query and, once let, answers RE0. */
    private void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ts/check_code.php", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            try {
                // Waits at most five seconds, so a request still gets its answer if the test never
                // counts down.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // The length of 3 matches the three bytes of "RE0".
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("RE0".getBytes("US-ASCII"));
            }
        });
        server.start();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void registerSendsTheCodeAndWrongCodeGoesBackToTheForm() throws Exception {
        serve();
        // The padded, lower-case code with a bar is expected to go out as "code=AB*C1": trimmed,
        // upper-cased, with '|' sent as '*'.
        Phone.field(form).setString(" ab|c1 ");
        Phone.command(form, "Register");
        Phone.waitForForm("Connecting to server...");
        answer.countDown();
        Form wrong = Phone.waitForForm("Wrong code !");
        // Exactly one request arrived, which shows the code was sent once.
        assertEquals(Collections.singletonList("code=AB*C1"), queries);
        Phone.command(wrong, "Back");
        Phone.waitForForm("Activation Code :");
        // REGISTER reads 0 because nothing stored it; a missing key reads as 0.
        assertEquals(0, License.getInt("REGISTER"));
    }

    @Test
    public void emptyCodeGivesTheAlertAndSendsNothing() throws Exception {
        serve();
        Phone.field(form).setString("  ");
        Phone.command(form, "Register");
        assertTrue(Phone.waitFor(Alert.class).getString().startsWith("Wrong code !"));
        // Gives a stray request time to reach the server before the test checks that none came.
        Thread.sleep(200);
        assertTrue(queries.isEmpty());
    }

    @Test
    public void unreachableServerOffersRetryWithTheSameQuery() throws Exception {
        // No server is listening yet, so the first attempt fails to connect.
        Phone.field(form).setString("x9");
        Phone.command(form, "Register");
        Form problem = Phone.waitForForm("Connection problem !");
        serve();
        answer.countDown();
        Phone.command(problem, "Retry");
        Phone.waitForForm("Wrong code !");
        // Only the retry reached the server, and it carried the same query the first attempt
        // built.
        assertEquals(Collections.singletonList("code=X9"), queries);
    }

    @Test
    public void connectionProblemExitLeavesTheProgram() throws Exception {
        Phone.field(form).setString("x9");
        Phone.command(form, "Register");
        Phone.command(Phone.waitForForm("Connection problem !"), "Exit");
        // After Exit, the current MIDlet is no longer the game.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Tetris);
    }
}
