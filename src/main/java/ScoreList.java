/*
 * Keeps a top-five table in License, with scores under keys "SKOR1" to "SKOR5" and names under
 * "KISI1" to "KISI5". checkHighScore opens a name form when a score beats any stored entry. On Ok,
 * insertScore writes the new entry into place and showScores lists the table. The state field
 * tells commandAction which of the two screens sent the command.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class ScoreList implements CommandListener {

    private List scoreList;

    private Form nameForm;

    private TextField nameField;

    public static Command backCommand = new Command("Back", Command.BACK, 1);

    public static Command okCommand = new Command("Ok", Command.OK, 1);

    /**
     * Set to 1 while the score list is shown and 0 while the name form is shown.
     */
    private int state;

    public String playerName;

    public int score;

    public final void showScores() {
        state = 1;
        scoreList = new List("Score List", List.IMPLICIT);
        for (int i = 1; i <= 5; i++) {
            String name;
            // A stored score of 0 is treated as an empty slot and shown with a placeholder name.
            if (License.getInt("SKOR" + i) == 0) {
                name = "Player" + i;
            } else {
                name = "" + License.getString("KISI" + i);
            }
            scoreList.append("" + i + " - " + name + " " + License.getInt("SKOR" + i), null);
        }
        scoreList.addCommand(okCommand);
        scoreList.addCommand(backCommand);
        scoreList.setCommandListener(this);
        Tetris.m_Display.setCurrent(scoreList);
    }

    public final boolean checkHighScore(int score) {
        boolean ok = false;
        this.score = score;

        for (int i = 1; i <= 5; i++) {
            // The loop stops at the first slot that is beaten, so the name form opens only once.
            if (score > License.getInt("SKOR" + i)) {
                ok = true;
                showNameEntry();
                break;
            }
        }
        return ok;
    }

    private void showNameEntry() {
        state = 0;
        nameForm = new Form("Score List");
        // Names are limited to 8 characters.
        nameField = new TextField("Enter name :", null, 8, TextField.ANY);
        nameForm.append(nameField);
        nameForm.addCommand(okCommand);
        nameForm.setCommandListener(this);
        Tetris.m_Display.setCurrent(nameForm);
    }

    private static void insertScore(String name, int score) {
        String[] names = new String[5];
        int[] scores = new int[5];

        // The old table is copied first, because the loop below overwrites the same keys it would
        // otherwise read.
        for (int i = 0; i < 5; i++) {
            names[i] = License.getString("KISI" + (i + 1));
            scores[i] = License.getInt("SKOR" + (i + 1));
        }

        boolean notYetInserted = true;
        int j = 0;
        int k = 0;

        // Merges the new entry into the list: j is the slot being written and k is the old entry
        // being read. With stored scores 500, 300, 200, 100, 50 and a new 250, the slots become
        // 500, 300, 250, 200, 100, and 50 drops off. A tie goes below the existing score because
        // the test is strictly greater, and notYetInserted limits it to one insertion.
        for (int i = 0; i < 5; i++) {
            if (score > scores[k] && notYetInserted) {
                License.setString("KISI" + (j + 1), name);
                License.setInt("SKOR" + (j + 1), score);
                notYetInserted = false;
                j++;
            } else {
                License.setString("KISI" + (j + 1), names[k]);
                License.setInt("SKOR" + (j + 1), scores[k]);
                j++;
                k++;
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (state == 1) {
            if (c == okCommand || c == backCommand) {
                Tetris.m_Display.setCurrent(Tetris.m_Splash);
            }
        } else if (state == 0) {
            if (c == okCommand) {
                // An empty name shows a 2-second alert over the form, and nothing is saved.
                if (nameField.getString().equals("")) {
                    Alert errorAlert = new Alert("Alert", "Enter Name!", null, null);
                    errorAlert.setTimeout(2000);
                    Tetris.m_Display.setCurrent(errorAlert);
                } else {
                    playerName = nameField.getString();
                    insertScore(playerName, score);
                    showScores();
                }
            }
        }
    }
}
