/*
 * Runs the activation exchange. showActivationForm puts a code field on screen, the Register
 * command builds a query and hands it to connection, and onResponse reads the server's reply to
 * either mark the game registered or show an error form. Retry reuses the last query kept in
 * requestQuery. Test Trial and a successful reply both return to the owner Splash with its state
 * set to 1, so the main menu is shown. Every screen change goes through the shared
 * Tetris.m_Display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class Activation implements CommandListener {
    public String serverUrl = "http://203.0.113.1/ts/check_code.php";

    public HttpRequest connection;

    private Splash owner;

    public String requestQuery;

    public Form form;

    private TextField codeField;

    /**
     * Every command uses type BACK with priority 1, and handleCommand tells them apart by
     * reference.
     */
    public Command registerCommand = new Command("Register", Command.BACK, 1);

    public Command testTrialCommand = new Command("Test Trial", Command.BACK, 1);

    public Command retryCommand = new Command("Retry", Command.BACK, 1);

    public Command exitCommand = new Command("Exit", Command.BACK, 1);

    public Command backCommand = new Command("Back", Command.BACK, 1);

    public Activation(Splash owner) {
        this.owner = owner;
        // When the "Server-URL" application property is present, it replaces the default
        // serverUrl; otherwise the default is kept.
        String url = owner.midlet.getAppProperty("Server-URL");
        if (url != null) {
            serverUrl = url;
        }
        connection = new HttpRequest(this);
    }

    private void sendRequest(String query) {
        try {
            // Any '|' in the query is sent as '*'. Exceptions from the send are only printed, so
            // the waiting form set up before the call stays on screen.
            query = query.replace('|', '*');
            connection.send(query, this);
        } catch (Exception e) {
            System.out.println("sendRequest: " + e);
        }
    }

    public final void onResponse(String response) {
        System.out.println("Response : " + response);

        // A reply shorter than two characters carries no code and is dropped.
        if (response == null || response.length() <= 1) {
            return;
        }

        // The first two characters are the reply code and the rest is its payload; for "RE1", code
        // is "RE" and message is "1".
        String code = response.substring(0, 2);
        String message = response.substring(2, response.length());

        if (code.equals("RE")) {
            // parseInt throws NumberFormatException on a non-numeric payload, and this method does
            // not catch it. Status values other than 0 and 1, and codes other than "RE", change
            // nothing.
            int statusCode = Integer.parseInt(message);
            if (statusCode == 0) {
                showWrongCode();
                return;
            }

            if (statusCode == 1) {
                // With REGISTER at 1, Splash.keyPressed goes straight to the menu instead of the
                // activation form.
                License.setInt("REGISTER", 1);
                owner.state = 1;
                Tetris.m_Display.setCurrent(owner);
            }

        }
    }

    public final void onConnectionFailed() {
        showConnectionError();
    }

    private void showConnectionError() {
        form = new Form("Error");
        form.append("Connection problem ! Please check your GPRS connection.");
        form.addCommand(retryCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        Tetris.m_Display.setCurrent(form);
    }

    private void showWrongCode() {
        form = new Form("Error");
        form.append("Wrong code ! Please check your input !");
        form.addCommand(backCommand);
        form.setCommandListener(this);
        Tetris.m_Display.setCurrent(form);
    }

    public final void showActivationForm() {
        form = new Form("Tetris");
        codeField = new TextField("Activation Code :", null, 50, 0);
        form.append(codeField);
        form.addCommand(registerCommand);
        form.addCommand(testTrialCommand);
        form.setCommandListener(this);
        Tetris.m_Display.setCurrent(form);
    }

    public final void commandAction(Command c, Displayable d) {
        handleCommand(c);
    }

    private void handleCommand(Command c) {
        if (c == backCommand) {
            showActivationForm();
        } else if (c == retryCommand) {
            // Retry only appears on the connection error form, which follows a send, so
            // requestQuery holds the query from the last Register.
            form = new Form("Register");
            form.append("Connecting to server... Please wait...");
            Tetris.m_Display.setCurrent(form);
            sendRequest(requestQuery);
        } else if (c == exitCommand) {
            owner.midlet.Cikis();
        } else if (c == registerCommand) {
            String code = codeField.getString();
            code = code.trim();
            // The code is trimmed and upper-cased before the empty check, so " ab12 " is sent as
            // "?code=AB12".
            code = code.toUpperCase();
            if (code.equals("")) {
                Alert errorAlert = new Alert("Error", "Wrong code ! Please check your input !", null, null);
                // The alert closes after 2000 ms and the display returns to the activation form
                // still underneath it.
                errorAlert.setTimeout(2000);
                Tetris.m_Display.setCurrent(errorAlert);
            } else {
                form.removeCommand(registerCommand);
                form = new Form("Register");
                form.append("Connecting to server... Please wait...");
                Tetris.m_Display.setCurrent(form);
                requestQuery = "?code=" + code;
                sendRequest(requestQuery);
            }
        } else if (c == testTrialCommand) {
            // Test Trial opens the menu without storing REGISTER.
            owner.state = 1;
            Tetris.m_Display.setCurrent(owner);
        }
    }
}
