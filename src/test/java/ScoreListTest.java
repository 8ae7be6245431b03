/*
 * Checks the score table on fresh stores and the entering of a new high score. The stored places
 * are written directly with License, and the list shown afterwards is compared as "place - name
 * score" lines joined with '|'.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class ScoreListTest {

    private static String lines(List list) {
        StringBuffer lines = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            lines.append(list.getString(i) + "|");
        }
        return lines.toString();
    }

    @Test
    public void freshScoreListShowsFivePlayersAndOkReturns() throws Exception {
        Splash menu = Phone.menu();
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        List list = Phone.waitFor(List.class);
        // Fresh stores list five default players, each with 0.
        assertEquals("1 - Player1 0|2 - Player2 0|3 - Player3 0|4 - Player4 0|5 - Player5 0|", lines(list));
        Phone.command(list, "Ok");
        assertEquals(1, Phone.waitFor(Splash.class).state);
    }

    @Test
    public void highScoreIsEnteredInItsPlace() throws Exception {
        Phone.menu();
        ScoreList scores = Tetris.m_Splash.scores;
        // A score of 0 does not qualify against the default table.
        assertFalse(scores.checkHighScore(0));
        // Writes the first two places straight into the stores the table reads, under these keys.
        License.setInt("SKOR1", 50);
        License.setString("KISI1", "ann");
        License.setInt("SKOR2", 30);
        License.setString("KISI2", "bob");

        // 40 lies between 50 and 30, so it qualifies and opens the name form.
        assertTrue(scores.checkHighScore(40));
        Form form = Phone.waitForForm("Enter name :");
        Phone.command(form, "Ok");
        // Ok with an empty name gives the alert and leaves the form up for another try.
        assertEquals("Enter Name!", Phone.waitFor(Alert.class).getString());

        Phone.field(form).setString("cem");
        Phone.command(form, "Ok");
        // cem goes to place 2 and bob moves to place 3; places 4 and 5 keep the defaults.
        assertEquals("1 - ann 50|2 - cem 40|3 - bob 30|4 - Player4 0|5 - Player5 0|", lines(Phone.waitFor(List.class)));
    }
}
