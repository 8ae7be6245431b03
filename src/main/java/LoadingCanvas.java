/*
 * Shows a full-screen "Loading..." text, repainted by its own thread about every 150 ms. Once
 * another thread sets loaded, it switches the display to Tetris.m_Splash.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingCanvas extends GameCanvas implements Runnable {
    private Thread thread;

    public boolean loaded=false;

    private int width;

    private int height;

    public LoadingCanvas() {
        super(false);
        this.setFullScreenMode(true);
        this.width = this.getWidth();
        this.height = this.getHeight();
        // Screens at least 176 wide but shorter than 208 are treated as 208 tall, the same rule
        // Splash.layout uses.
        if (this.width >= 176 && this.height < 208) {
            this.height = 208;
        }
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);

        Font f = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
        g.setColor(0xFFFFFF);
        g.setFont(f);
        g.drawString("Loading...", this.width/2, this.height/2-f.getHeight(), Graphics.HCENTER|Graphics.TOP);
    }

    public final void run() {
        while (true) {
            long prevTime = System.currentTimeMillis();
            // loaded is checked before each repaint, so the loop ends within one pass of the flag
            // being set.
            if(loaded) break;
            this.repaint();
            long currTime = System.currentTimeMillis();
            int elapsed = (int) (currTime - prevTime);
            // The sleep tops each pass up to 150 ms; a pass taking 40 ms leaves 110 ms of sleep.
            if (elapsed < 150) {
                try {
                    Thread.sleep(150 - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }
        this.thread=null;
        // Tetris.startApp assigns m_Splash before it sets loaded, so m_Splash is non-null here.
        Tetris.m_Display.setCurrent(Tetris.m_Splash);
    }
}
