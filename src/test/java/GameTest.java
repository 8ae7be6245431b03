/*
 * Plays the game screen through key presses and reads or writes its private fields through Phone.
 * The tests check moving, rotating, dropping, clearing rows, the speed at each level, the walls
 * and floor, game over, the trial limit, pausing through the menu, and the help, about and exit
 * entries. Board cells are compared as raw numbers. The wall test expects 88 in columns 0 and 11
 * on every row and 77 across row 21, and it counts values from 21 to 29 as locked cells, the range
 * fill writes into. dropPeriod times the drop timer by watching its scheduled execution time
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    private static TetrisCanvas newGame() throws Exception {
        Phone.menu().keyPressed(-5);
        return Phone.waitFor(TetrisCanvas.class);
    }

    /**
     * Indexed [row][column]: rows 0 to 21 and columns 0 to 11, as the wall test walks them.
     */
    private static int[][] board(TetrisCanvas game) throws Exception {
        return (int[][]) Phone.get(game, "board");
    }

    private static int count(TetrisCanvas game, String name) throws Exception {
        return ((Integer) Phone.get(game, name)).intValue();
    }

    /** Fills the empty cells of these rows, from column 'from' to 10, with locked cells. */
    private static void fill(TetrisCanvas game, int firstRow, int lastRow, int from) throws Exception {
        int[][] board = board(game);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = from; col <= 10; col++) {
                // Only empty cells are set, so the walls and anything already locked keep their
                // values.
                if (board[row][col] == 0) {
                    board[row][col] = 21;
                }
            }
        }
    }

    /** The time between two falls of the piece, as the drop timer runs it. */
    private static long dropPeriod(TetrisCanvas game) throws Exception {
        TimerTask task = (TimerTask) Phone.get(game, "dropTask");
        long last = task.scheduledExecutionTime();
        long shortest = Long.MAX_VALUE;
        // Polls every 10 ms, up to 300 times (about three seconds), and stops after four changes.
        // The first change is skipped because the interval before it may have started part way.
        // The remaining three intervals are measured, and the shortest is kept. If fewer than two
        // changes are seen, Long.MAX_VALUE is returned.
        for (int i = 0, falls = 0; i < 300 && falls < 4; i++) {
            Thread.sleep(10);
            long time = task.scheduledExecutionTime();
            if (time != last) {
                if (falls++ > 0) {
                    shortest = Math.min(shortest, time - last);
                }
                last = time;
            }
        }
        return shortest;
    }

    private static void assertPeriod(long expected, TetrisCanvas game) throws Exception {
        long period = dropPeriod(game);
        // Accepts late firings of up to 60 ms: with 450 expected, 470 passes while 510 and 440
        // fail.
        assertTrue("drop period " + period, period >= expected && period < expected + 60);
    }

    @Test
    public void startShowsTheSplashAndTheFirstKeyTheActivationForm() throws Exception {
        Phone.start();
        // Before any key is pressed, the splash reports state 0.
        assertEquals(0, Tetris.m_Splash.state);
        Tetris.m_Splash.keyPressed(Canvas.KEY_NUM1);
        // Phone.text renders the form as its title and item labels, each followed by '|'.
        assertEquals("Tetris|Activation Code :|", Phone.text(Phone.waitFor(Form.class)));
    }

    @Test
    public void testTrialOpensTheMenuWhoseHighlightWrapsAround() throws Exception {
        Splash menu = Phone.menu();
        assertEquals(1, menu.state);
        assertEquals(0, menu.selected);
        // Up from entry 0 wraps to entry 4, so the menu has five entries. KEY_NUM8 then wraps back
        // to 0. After that, -2 and KEY_NUM8 go 0 to 1 to 2, and KEY_NUM2 returns to 1.
        menu.keyPressed(-1);
        assertEquals(4, menu.selected);
        menu.keyPressed(Canvas.KEY_NUM8);
        assertEquals(0, menu.selected);
        menu.keyPressed(-2);
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM2);
        assertEquals(1, menu.selected);
    }

    @Test
    public void newGameMovesRotatesDropsAndClearsAFullRow() throws Exception {
        TetrisCanvas game = newGame();
        Board piece = (Board) Phone.get(game, "current");
        assertEquals(1, count(game, "level"));
        assertPeriod(450, game);

        int column = piece.column;
        game.keyPressed(Canvas.KEY_NUM4);
        assertEquals(column - 1, piece.column);
        game.keyPressed(-4);
        assertEquals(column, piece.column);
        game.keyPressed(Canvas.KEY_NUM2);
        // One turn gives rotation 1, but piece type 1 stays at 0.
        assertEquals(piece.pieceType == 1 ? 0 : 1, piece.rotation);

        game.keyPressed(Canvas.KEY_NUM8);
        // A drop with KEY_NUM8 adds 1 to the score.
        assertEquals(1, count(game, "score"));
        // With row 20 full except where the piece lands, the next lock clears one row and lifts
        // the score from 1 to 2.
        fill(game, 20, 20, 1);
        game.keyPressed(-2);
        assertEquals(1, count(game, "rowsCleared"));
        assertEquals(2, count(game, "score"));
    }

    @Test
    public void tenthRowRaisesTheLevelAndTheSpeed() throws Exception {
        TetrisCanvas game = newGame();
        // Rows 11 to 20 become full, so the drop clears ten rows. That raises the level from 1 to
        // 2 and shortens the period from 450 to 350 ms.
        fill(game, 11, 20, 1);
        game.keyPressed(Canvas.KEY_NUM8);
        assertEquals(10, count(game, "rowsCleared"));
        assertEquals(2, count(game, "level"));
        assertPeriod(350, game);
    }

    @Test
    public void wallsAndFloorStopThePiece() throws Exception {
        TetrisCanvas game = newGame();
        Board piece = (Board) Phone.get(game, "current");
        // Eight presses to the left reach the wall from the starting column. The piece then stops
        // at column 2, or at column 3 for piece type 5.
        for (int i = 0; i < 8; i++) {
            game.keyPressed(-3);
        }
        int leftmost = piece.column;
        assertEquals(piece.pieceType == 5 ? 3 : 2, leftmost);
        for (int i = 0; i < 10; i++) {
            game.keyPressed(Canvas.KEY_NUM6);
        }
        // Moving right is stopped only by the far wall, so the column grew.
        assertTrue(piece.column > leftmost);
        assertEquals(0, count(game, "score"));
        game.keyPressed(Canvas.KEY_NUM8);
        int[][] board = board(game);
        int locked = 0;
        for (int row = 0; row <= 21; row++) {
            assertEquals(88, board[row][0]);
            assertEquals(88, board[row][11]);
            for (int col = 1; col <= 10; col++) {
                // Among columns 1 to 10, only row 21 holds 77.
                assertEquals(row == 21, board[row][col] == 77);
                if (board[row][col] > 20 && board[row][col] < 30) {
                    locked++;
                    // The piece, pushed right and dropped, locks as four cells in rows 19 and 20
                    // at column 7 or beyond.
                    assertTrue(row >= 19 && col >= 7);
                }
            }
        }
        assertEquals(4, locked);
    }

    @Test
    public void lockInRowTwoEndsTheGameAndMenuReturnsToTheMainMenu() throws Exception {
        TetrisCanvas game = newGame();
        // Column 1 is left empty, so no row clears. The stack reaches row 3, and the next lock
        // ends the game. Game over then shows the board emptied, since a cell fill set to 21 reads
        // 0 again.
        fill(game, 3, 20, 2);
        game.keyPressed(Canvas.KEY_NUM8);
        assertTrue(game.paused);
        assertTrue(((Boolean) Phone.get(game, "gameOver")).booleanValue());
        assertEquals(0, board(game)[20][5]);
        // -7 leaves the finished game for the main menu, state 1.
        game.keyPressed(-7);
        assertEquals(1, Phone.waitFor(Splash.class).state);
    }

    @Test
    public void trialEndsWhenTheBestScoreReachesTwenty() throws Exception {
        TetrisCanvas game = newGame();
        // Score and best score start at 19, so the drop's one point brings the best score to 20,
        // which ends the trial.
        Phone.set(game, "score", Integer.valueOf(19));
        Phone.set(game, "bestScore", Integer.valueOf(19));
        game.keyPressed(Canvas.KEY_NUM8);
        assertTrue(((Boolean) Phone.get(game, "gameOver")).booleanValue());
        game.keyPressed(-7);
        assertEquals(1, Phone.waitFor(Splash.class).state);
    }

    @Test
    public void menuPausesAndResumeGameGoesOn() throws Exception {
        TetrisCanvas game = newGame();
        // -7 pauses the game and shows the menu in state 2, where -5 resumes.
        game.keyPressed(-7);
        assertTrue(game.paused);
        Splash menu = Phone.waitFor(Splash.class);
        assertEquals(2, menu.state);
        menu.keyPressed(-5);
        Phone.waitFor(TetrisCanvas.class);
        assertFalse(game.paused);
        // After resuming, the level 1 period of 450 ms is unchanged.
        assertPeriod(450, game);
    }

    @Test
    public void helpAndAboutReturnToTheMenu() throws Exception {
        Splash menu = Phone.menu();
        // Two presses down highlight entry 2, the help form. After Back, one more press highlights
        // entry 3, and KEY_NUM5 opens it like -5 does.
        menu.keyPressed(-2);
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        Phone.command(Phone.waitForForm("Arrange the diagrams"), "Back");
        Phone.waitFor(Splash.class).keyPressed(-2);
        menu.keyPressed(Canvas.KEY_NUM5);
        Phone.command(Phone.waitForForm("ExampleSoft"), "Ok");
        assertEquals(1, Phone.waitFor(Splash.class).state);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Splash menu = Phone.menu();
        // Up from entry 0 wraps to entry 4, where -6 is pressed.
        menu.keyPressed(-1);
        menu.keyPressed(-6);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Tetris);
    }
}
