/*
 * Starts the app: it shows LoadingCanvas, loads the images, builds the Splash menu, and then sets
 * loaded so the loading thread switches to it. pauseApp and destroyApp stop the Splash thread, and
 * Cikis ends the app.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Tetris extends MIDlet {

    public static Display m_Display;

    public static Splash m_Splash;
    private LoadingCanvas loadingScreen;

    public void startApp() {
        try{
            m_Display = Display.getDisplay(this);
            loadingScreen = new LoadingCanvas();
            m_Display.setCurrent(loadingScreen);
            // Images load before Splash is built because its screens paint from
            // ImageLoader.images.
            ImageLoader.loadImages();
            m_Splash = new Splash(this);
            loadingScreen.loaded = true;
        }catch(IOException ioe){
            System.out.println("Hata: "+ioe);
        }
    }

    public void Cikis() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void pauseApp() {
        // startApp builds a new Splash, with its own thread, on resume.
        m_Splash.thread = null;
    }

    public void destroyApp(boolean unconditional) {
        m_Splash.thread = null;
    }

}
