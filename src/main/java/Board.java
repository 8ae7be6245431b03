/*
 * Holds the seven tile bitmaps and the falling piece: a type from 1 to 7, its column, row and
 * rotation, plus a saved copy of those three. A caller moves or rotates the piece, checks the
 * result, and then calls restoreState to undo it or saveState to keep it. spawn resets both
 * copies. getTileImage maps cell codes to the pre-drawn tile of matching color.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board {
    public Graphics g;

    public Random random = new Random();

    public Image tileImage1;

    public Image tileImage2;

    public Image tileImage3;

    public Image tileImage4;

    public Image tileImage5;

    public Image tileImage6;

    public Image tileImage7;

    private int color;

    public int column;

    public int row;

    public int rotation;

    public int savedColumn;

    public int savedRow;

    public int savedRotation;

    public int pieceType;

    public Board(int tileSize) {
        // Each image is one pixel wider and taller than a tile because drawRect with width
        // tileSize covers tileSize+1 pixels, so the black border fits inside the image.
        this.tileImage1 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage2 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage3 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage4 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage5 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage6 = Image.createImage(tileSize + 1, tileSize + 1);
        this.tileImage7 = Image.createImage(tileSize + 1, tileSize + 1);
        createTileImages(tileSize);
    }

    private void createTileImages(int tileSize) {
        for (int i = 1; i <= 7; i++) {
            switch (i) {
                case 1:
                    // The g field is reused; the switch points it at the image for piece type i
                    // before drawing.
                    g = this.tileImage1.getGraphics();
                    break;
                case 2:
                    g = this.tileImage2.getGraphics();
                    break;
                case 3:
                    g = this.tileImage3.getGraphics();
                    break;
                case 4:
                    g = this.tileImage4.getGraphics();
                    break;
                case 5:
                    g = this.tileImage5.getGraphics();
                    break;
                case 6:
                    g = this.tileImage6.getGraphics();
                    break;
                case 7:
                    g = this.tileImage7.getGraphics();
                    break;
            }

            g.setColor(getColor(i));
            // Each tile is filled with its type's color and then given a black outline.
            g.fillRect(0, 0, tileSize, tileSize);
            g.setColor(0);
            g.drawRect(0, 0, tileSize, tileSize);
        }

    }

    public final Image getTileImage(int n) {
        // Codes 11 to 17 and 21 to 27 both pick the tile numbered by the last digit, so 23 and 13
        // both give tileImage3. Any other code falls back to tileImage4.
        if (n == 21 || n == 11) {
            return this.tileImage1;
        }
        if (n == 22 || n == 12) {
            return this.tileImage2;
        }
        if (n == 23 || n == 13) {
            return this.tileImage3;
        }
        if (n == 24 || n == 14) {
            return this.tileImage4;
        }
        if (n == 25 || n == 15) {
            return this.tileImage5;
        }
        if (n == 26 || n == 16) {
            return this.tileImage6;
        }
        if (n == 27 || n == 17) {
            return this.tileImage7;
        }

        return this.tileImage4;
    }

    public final void spawn(int col, int row) {
        // nextInt() % 7 lies in -6..6 and abs gives 0..6, so pieceType is 1..7; for example, -11 %
        // 7 is -4, which gives type 5.
        this.pieceType = Math.abs(random.nextInt() % 7) + 1;
        this.column = col;
        this.row = row;
        // The saved position equals the spawn point, so calling restoreState right after spawn
        // changes nothing.
        this.savedRow = row;
        this.savedColumn = col;
        this.rotation = 0;
        this.savedRotation = 0;
    }

    public final void restoreState() {
        this.column = this.savedColumn;
        this.row = this.savedRow;
        this.rotation = this.savedRotation;
    }

    public final void saveState() {
        this.savedColumn = this.column;
        this.savedRow = this.row;
        this.savedRotation = this.rotation;
    }

    /**
     * Moves change only the live position; the saved copy holds until saveState is called.
     */
    public final void moveLeft(int n) {
        column -= n;
    }

    public final void moveRight(int n) {
        column += n;
    }

    public final void moveDown(int n) {
        row += n;
    }

    public final void rotate(int dir) {
        // The divisor is the number of orientations. Type 1 always ends at 0, types 2, 4 and 5
        // alternate between 0 and 1, and types 3, 6 and 7 cycle through 0..3, so rotation 3 plus 1
        // wraps to 0. A negative dir from 0 gives -1, because Java's remainder keeps the sign of
        // the dividend.
        switch (this.pieceType) {
            case 1:
                this.rotation = (this.rotation + dir) % 1;
                break;
            case 2:
                this.rotation = (this.rotation + dir) % 2;
                break;
            case 3:
                this.rotation = (this.rotation + dir) % 4;
                break;
            case 4:
                this.rotation = (this.rotation + dir) % 2;
                break;
            case 5:
                this.rotation = (this.rotation + dir) % 2;
                break;
            case 6:
                this.rotation = (this.rotation + dir) % 4;
                break;
            case 7:
                this.rotation = (this.rotation + dir) % 4;
                break;
        }
    }

    /**
     * The result is also left in the color field, so a value outside 1..7 returns the last color
     * set, which is 0 before any call.
     */
    private int getColor(int n) {
        if (n == 1) {
            this.color = 0xffff99;
        } else if (n == 2) {
            this.color = 0x6699cc;
        } else if (n == 3) {
            this.color = 0xcc99ff;
        } else if (n == 4) {
            this.color = 0xff6666;
        } else if (n == 5) {
            this.color = 0x99ccff;
        } else if (n == 6) {
            this.color = 0x33cc99;
        } else if (n == 7) {
            this.color = 0x666666;
        }
        return this.color;
    }
}
