/*
 * Runs the MIDlet headless in the test JVM and polls the display for its current screen. Tests can
 * wait for a screen by class or by text, flatten a form to text, fire a command by its label, and
 * reach private fields by reflection. waitFor and waitForForm poll up to 100 times at 50 ms, about
 * five seconds, and fail the test when nothing matches.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the MIDlet in this JVM as the host does and works its screens as a user would. */
final class Phone {

    /** A fresh MIDlet with an empty memory record store, showing its splash. */
    static void start() throws Exception {
        // The memory record store lets each start begin with empty stores. The system class loader
        // lets the test read the same Tetris statics the MIDlet sets.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tetris"});
        waitFor(Splash.class);
    }

    /** Test Trial from the activation form: the main menu. */
    static Splash menu() throws Exception {
        start();
        Tetris.m_Splash.keyPressed(-5);
        command(waitFor(Form.class), "Test Trial");
        return waitFor(Splash.class);
    }

    static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = Tetris.m_Display == null ? null : Tetris.m_Display.getCurrent();
            // A Splash matches only if it is the very instance held in Tetris.m_Splash.
            if (type.isInstance(d) && (type != Splash.class || d == Tetris.m_Splash)) {
                return type.cast(d);
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " shown, but " + Tetris.m_Display.getCurrent());
        return null;
    }

    static Form waitForForm(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Displayable d = Tetris.m_Display.getCurrent();
            // The text may appear anywhere in the title, a label or a string item's text.
            if (d instanceof Form && text((Form) d).indexOf(text) >= 0) {
                return (Form) d;
            }
            Thread.sleep(50);
        }
        fail("no form with \"" + text + "\" shown, but " + Tetris.m_Display.getCurrent());
        return null;
    }

    static String text(Form form) {
        // A form titled "Tetris" with one field labelled "Activation Code :" gives
        // "Tetris|Activation Code :|"; a null label adds "null|".
        StringBuffer text = new StringBuffer(form.getTitle() + "|");
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            text.append(item.getLabel() + "|");
            if (item instanceof StringItem) {
                text.append(((StringItem) item).getText() + "|");
            }
        }
        return text.toString();
    }

    static TextField field(Form form) {
        // Expects the form's first item to be its text field.
        return (TextField) form.get(0);
    }

    /** Presses the soft key that shows the command with this label. */
    static void command(Displayable d, String label) throws Exception {
        // The commands and the listener are reached through Displayable's declared methods, made
        // accessible.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            // The first command with this label goes straight to the listener on the test thread,
            // with no key event.
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    private static Field field(Object owner, String name) throws Exception {
        // Looks only in the object's own class, not in its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }
}
