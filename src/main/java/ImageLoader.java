/*
 * Loads the splash, logo and about bitmaps into slots 0, 1 and 2 of a shared static array that
 * Splash paints from; a failed load prints the error and leaves that slot and later ones null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image[] images = new Image[20];

    public static void loadImages() {
        try {
            images[0] = Image.createImage("/res/splash.png");
            images[1] = Image.createImage("/res/logo.png");
            images[2] = Image.createImage("/res/hakkinda.png");
        } catch (IOException ioException) {
            System.out.println("(ResimYukle): " + ioException);
        }
    }
}
