/*
 * Drives the title and menu canvas: state 0 shows the splash image, 1 the main menu, 2 the resume
 * menu and 3 the about image, all painted from ImageLoader.images. A background thread repaints
 * about every 50 ms and widens highlightWidth each frame, so the red bar under the selected item
 * sweeps in after each move. keyPressed changes the selection or state and dispatches to the game
 * canvas, ScoreList, Activation, or the help and about forms, whose Ok and Back return here. The
 * constructor builds those helpers and starts the thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class Splash extends GameCanvas implements Runnable, CommandListener {

    public Tetris midlet;

    public Activation activation;

    private TetrisCanvas game;

    // Set to null by Tetris.pauseApp and destroyApp, which ends run().
    public Thread thread;

    public ScoreList scores;

    private int width;

    private int height;

    private static String helpText = "Arrange the diagrams in a order as a row."
            + "Move diagrams by the direction keys or 4,6,with 2 you can change the shape,8 for move faster.";

    private Command backCommand = new Command("Back", Command.BACK, 1);

    private Command okCommand = new Command("Ok", Command.OK, 1);

    private Form form;

    private String[] mainItems = { "New Game", "Score List", "Help", "About",
            "Exit" };

    private String[] resumeItems = { "Resume Game", "Score List", "Help",
            "About", "Exit" };

    /**
     * The number of menu rows drawn, taken from clampVisible.
     */
    private int visibleItems;

    /**
     * Index of the highlighted item; keyPressed wraps it at both ends of the five items.
     */
    public int selected;

    public int state = 0;

    /**
     * Width in pixels of the highlight bar; it is reset to 0 on each move and grown by run.
     */
    public int highlightWidth;

    public Splash(Tetris midlet) throws IOException {
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.activation = new Activation(this);
        this.scores = new ScoreList();
        this.game = new TetrisCanvas(this);
        this.layout();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads the screen size and returns to the splash screen with the first item selected; with
     * five items, visibleItems is 5.
     */
    public final void layout() {
        this.width = getWidth();
        this.height = getHeight();
        if (this.width >= 176 && this.height < 208) {
            this.height = 208;
        }
        this.visibleItems = clampVisible(this.mainItems.length, false);
        this.selected = 0;
        this.highlightWidth = 0;
        this.state = 0;
    }

    /**
     * Caps the rows drawn at 7, or 6 when a BACK label takes the bottom; an itemCount of 5 gives 5
     * either way.
     */
    private static int clampVisible(int itemCount, boolean showBack) {
        int max = 7;
        if (showBack) {
            max--;
        }
        return (itemCount > max) ? max : itemCount;
    }

    /**
     * Rows are 28 pixels tall, starting 64 pixels down below the logo, so row r spans y = 64 + 28r
     * to 92 + 28r. items must have at least scrollStart plus itemCount entries.
     */
    private void drawMenu(Graphics g, int itemCount, int selected,
            int highlightWidth, int labelX, int fontStyle, int fontSize,
            boolean showBack, String[] items) {
        int visible = 6;
        g.setColor(0x515150);
        g.fillRect(0, 0, this.width, this.height);
        g.drawImage(ImageLoader.images[1], this.width / 2, 0, Graphics.HCENTER
                | Graphics.TOP);
        if (showBack) {
            visible = 5;
            g.setColor(0xFFFFFF);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.drawString("BACK", this.width - 3, this.height - 3,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        g.setColor(0xBB0A0A);
        int scrollStart;
        int highlightRow;
        // When selected passes the last visible row, the list scrolls: selected 8 with visible 6
        // gives scrollStart 2 and puts the bar on row 6. With five items, keyPressed keeps
        // selected below 6, so scrollStart stays 0.
        if (selected > visible) {
            scrollStart = selected - visible;
            highlightRow = visible;
        } else {
            scrollStart = 0;
            highlightRow = selected;
        }
        // The bar is drawn before the lines and labels so they appear on top of it.
        g.fillRect(0, 64 + highlightRow * 28, highlightWidth, 28);
        // itemCount + 1 separator lines frame itemCount rows.
        for (int i = 0; i <= itemCount; i++) {
            g.setColor(0xFFFFFF);
            g.drawLine(0, 64 + i * 28, this.width, 64 + i * 28);
        }
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, fontStyle, fontSize));
        int i = 0;
        for (int col = 0; col < itemCount; col++) {
            int y = 68 + i * 28;
            g.setColor(0);
            // Each label is drawn first in black one pixel down and right, then in white, which
            // gives it a shadow.
            g.drawString(items[scrollStart + i], labelX + 1, y + 1,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(0xFFFFFF);
            g.drawString(items[scrollStart + i], labelX, y,
                    Graphics.LEFT | Graphics.TOP);
            i++;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0,0,width,height);
        if(state==0) {
            g.drawImage(ImageLoader.images[0], width/2, height/2, Graphics.HCENTER|Graphics.VCENTER);
        } else if(state==1){
            drawMenu(g, visibleItems, selected, highlightWidth, 8,
                    Font.STYLE_BOLD, Font.SIZE_MEDIUM, false, mainItems);
        } else if(state==3){
            g.setColor(0xFFFFFF);
            g.fillRect(0,0,width,height);
            g.drawImage(ImageLoader.images[2], 0, 0, 0);
            g.drawString("BACK", width-3, height-3, Graphics.RIGHT|Graphics.BOTTOM);
        }else if(state==2){
            drawMenu(g, visibleItems, selected, highlightWidth, 8,
                    Font.STYLE_BOLD, Font.SIZE_MEDIUM, false, resumeItems);
        }
    }

    public synchronized void keyPressed(int keyCode) {
        if(state==0){
            // Any key leaves the splash screen: it goes to the activation form if REGISTER is 0,
            // and otherwise to the main menu.
            if (License.getInt("REGISTER")==0) {
                    activation.showActivationForm();
            } else {
                    state=1;
            }
            return;
        }

        // Raw handset codes: -6/-7 soft keys, -5 select, -1 up, -2 down
        switch (keyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
                if(state==1){
                    selectMain();
                } else {
                    selectResume();
                }
                return;
            case -2:
            case KEY_NUM8:
                selected++;
                // Down from the last item wraps to 0 and up from 0 wraps to the last; both menus
                // have five items, so mainItems.length serves for each.
                if (selected == mainItems.length) {
                    selected = 0;
                }
                // Restarts the highlight sweep for the newly selected item.
                highlightWidth = 0;
                return;
            case -1:
            case KEY_NUM2:
                selected--;
                if (selected == -1) {
                    selected = mainItems.length - 1;
                }
                highlightWidth = 0;
                return;
            default:
                return;
        }
    }

    private void selectMain() {
        // Ignores the call unless the main menu is showing; the case indices follow the order of
        // mainItems.
        if(state!=1) return;
        switch (selected) {
            case 0:
                game.startGame();
                Tetris.m_Display.setCurrent(game);
                break;
            case 1:
                scores.showScores();
                break;
            case 2:
                showHelp();
                break;
            case 3:
                showAbout();
                break;
            case 4:
                midlet.Cikis();
                break;
        }
    }

    public final void showAbout() {
        this.form = new Form("ABOUT");
        this.form.append("Tetris\n\nExampleSoft\n\nAll Rights Reserved\n\nexamplesoft.example");
        this.form.addCommand(okCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
        Tetris.m_Display.setCurrent(this.form);
    }

    private void selectResume() {
        if(state!=2) return;
        switch (selected) {
            case 0:
                // Resume keeps the paused game instead of starting a new one.
                game.resume();
                Tetris.m_Display.setCurrent(game);
                break;
            case 1:
                scores.showScores();
                break;
            case 2:
                showHelp();
                break;
            case 3:
                showAbout();
                break;
            case 4:
                midlet.Cikis();
                break;
        }
    }

    public final void showHelp() {
        this.form = new Form("HELP");
        this.form.append(helpText);
        this.form.addCommand(okCommand);
        this.form.addCommand(backCommand);
        this.form.setCommandListener(this);
        Tetris.m_Display.setCurrent(this.form);
    }

    public void run() {
        int maxHighlightWidth;

        while(thread != null){
            long prevTime = System.currentTimeMillis();
            // The bar grows by 8 per frame until it reaches width - 2; on a 176-wide screen it
            // goes 0, 8, ... 168, 176 and stops after about 22 frames.
            maxHighlightWidth = this.width - 2;
                if (this.highlightWidth < maxHighlightWidth) {
                    this.highlightWidth += 8;
                }

            repaint();
            long currTime = System.currentTimeMillis();
            int elapsed = (int)(currTime - prevTime);
            // The sleep tops each pass up to 50 ms.
            if (elapsed < 50) {
                try {
                    Thread.sleep(50 - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void commandAction(Command c, Displayable d) {
        // state is left unchanged, so the menu that opened the help or about form is shown again.
        if (c == okCommand || c == backCommand) {
            Tetris.m_Display.setCurrent(this);
        }
    }

}
