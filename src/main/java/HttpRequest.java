/*
 * Fetches the owner's serverUrl plus a query string over HTTP GET on a new thread and collects the
 * whole body. It then calls the listener back with onResponse on success, or with
 * onConnectionFailed after any exception. send stores the query and the listener in fields before
 * it starts the thread, and run reads them from there.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends Activation's query to its server URL with GET on a thread of its own, and hands the
 * whole answer, or the failure, back to Activation.
 */
public final class HttpRequest implements Runnable {

    private Activation owner;

    private Activation listener;

    private String query;

    public HttpRequest(Activation owner) {
        this.owner = owner;
    }

    public final void send(String query, Activation listener) {
        this.query = query;
        this.listener = listener;
        // run reads query and listener from the fields, so both are set before the thread starts.
        new Thread(this).start();
    }

    public final void run() {
        StringBuffer response = new StringBuffer();
        try {
            HttpConnection connection = (HttpConnection) Connector.open(owner.serverUrl + query);
            try {
                connection.setRequestMethod(HttpConnection.GET);
                InputStream in = connection.openInputStream();
                int ch;
                while ((ch = in.read()) != -1) {
                    // Each byte becomes the char of the same value, so a body of "RE0" arrives as
                    // those three characters.
                    response.append((char) ch);
                }
                in.close();
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            System.out.println("HttpRequest: " + e);
            listener.onConnectionFailed();
            return;
        }
        // Reached only when opening, reading and closing all succeeded; the callback runs on this
        // worker thread, not on the caller's.
        listener.onResponse(response.toString());
    }
}
