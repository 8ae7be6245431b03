/*
 * Runs a falling-block game on a full-screen MIDP canvas, keeping every cell in a 22 by 12 int
 * grid: 0 for empty, the piece type plus 10 for the falling piece, plus 20 for locked cells, 77
 * for the floor row and 88 for the side walls. A java.util.Timer task and the key handler both
 * shift the Board object held in current, then call stepPiece under the canvas lock. stepPiece
 * tests the move with tryPlace and commits or undoes it; when the piece lands it locks it, clears
 * full rows and spawns the next piece. redraw renders the grid into an off-screen image and
 * requests a repaint, and paint copies that image through a clip chosen from pieceLocked,
 * justCleared and fullRepaint. startGame must run before any key or timer event, because it builds
 * the grid, the buffer and the piece.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class TetrisCanvas extends GameCanvas {
	private int screenWidth;
	private int screenHeight;
	/**
	 * Pixel edge of one grid cell, set in startGame by integer division of the height by 21.
	 */
	private int cellSize;
	private int offsetY;
	private int offsetX;
	/**
	 * Indexed [row][column]. Rows 1 to 20 and columns 1 to 10 are the playfield, row 21 is the
	 * floor and columns 0 and 11 are walls.
	 */
	private int[][] board;
	private int level;
	private int rowsToNextLevel;
	/**
	 * Incremented once for each newly spawned piece that fits on the grid; onLock(true) resets it
	 * to zero.
	 */
	private int score;
	/**
	 * Highest score reached; unlike score it survives a game over.
	 */
	private int bestScore;
	private int rowsCleared;
	/**
	 * Pixel origin of paint's partial clip, but redraw also reuses these two as row and column
	 * loop counters. paint recomputes them before using them as pixels.
	 */
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	/**
	 * Grid window, clamped to rows 0..21 and columns 0..11, that redraw paints tiles for.
	 */
	private int minRow;
	private int maxRow;
	private int minCol;
	private int maxCol;
	/**
	 * X position of the Row, Level and Point labels to the right of the field.
	 */
	private int infoX;
	private Board current;
	private TimerTask dropTask;
	private Timer timer;
	/**
	 * True after a stepPiece call that committed nothing; paint then clips to the whole field
	 * instead of the window around the piece.
	 */
	private boolean pieceLocked;
	/**
	 * Forces the next paint to redraw and copy the whole screen; set by pause, resume and
	 * startGame.
	 */
	private boolean fullRepaint;
	/**
	 * Set when a piece locks, so the following paint shows every row that clearing may have
	 * shifted.
	 */
	private boolean justCleared;
	public boolean paused;
	private boolean gameOver;
	private static final Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Off-screen image that redraw draws into and paint copies to the screen.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	public Splash splash;
	
	public TetrisCanvas(Splash splash) {
		// false keeps key events flowing to keyPressed, as GameCanvas suppresses them only when
		// passed true.
		super(false);
		this.setFullScreenMode(true);
		this.splash = splash;
		this.level = 1;
		this.rowsToNextLevel = 10;
		this.rowsCleared = 0;
		this.clipX = 0;
		this.clipY = 0;
		// Each tick moves the piece one row down and lets stepPiece accept, lock or undo the move,
		// then redraws outside the block.
		this.dropTask = new TimerTask() {
			public final void run() {
				synchronized(TetrisCanvas.this) {
					current.moveDown(1);
					stepPiece(current);
				}
				redraw();
			}
		};
		this.timer = new Timer();
		this.pieceLocked = true;
		this.fullRepaint = true;
		this.justCleared = false;
		this.paused = false;
		this.gameOver = false;
	}
	
	public final void startGame() {
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		// Wide screens shorter than 208 pixels are laid out as if 208 tall, so cellSize becomes
		// 208 / 21 = 9.
		if(this.screenWidth >= 176 && this.screenHeight < 208)
			this.screenHeight = 208;
		this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
		this.bufferGraphics = this.buffer.getGraphics();
		// Example: a 220-pixel height gives 10, so rows 0 to 21 run from y 0 to 219.
		this.cellSize = (this.screenHeight/21);
		this.infoX = (this.offsetX+(this.cellSize*11));
		this.offsetX = 2;
		this.offsetY = 0;
		this.current = new Board(this.cellSize);
		// Example: cellSize 10 gives a 63 by 63 pixel window around the falling piece.
		this.clipWidth = ((this.cellSize*6)+3);
		this.clipHeight = ((this.cellSize*6)+3);
		this.resetBoard();
		// stepPiece then writes the new piece into the empty grid at row 1, column 6.
		this.current.spawn(6, 1);
		this.stepPiece(this.current);
		this.redraw();
		this.level = 1;
		this.rowsToNextLevel = 10;
		this.rowsCleared = 0;
		this.clipX = 0;
		this.clipY = 0;
		// A TimerTask can be scheduled only once, so every start builds a fresh task.
		this.dropTask = new TimerTask() {
			public final void run() {
				synchronized(TetrisCanvas.this) {
					current.moveDown(1);
					stepPiece(current);
				}
				redraw();
			}
		};
		// The previous game's timer, or the constructor's, has no use any more.
		this.timer.cancel();
		this.timer = new Timer();
		this.pieceLocked = true;
		this.fullRepaint = true;
		this.justCleared = false;
		this.paused = false;
		this.gameOver = false;
		// First drop after 450 ms, then every 450 ms, the level 1 interval resume also uses.
		this.timer.schedule(this.dropTask, 450L, 450L);
	}
	
	public final void keyPressed(int key) {
		// right soft key opens the menu
		if(key == -7) {
			this.pause();
			// After a game over, the splash is shown with state 1 unless License.status returns
			// non-zero and the score qualifies for the high score list. In that case only
			// splash.state changes here.
			if(this.gameOver) {
				System.out.println("> " + this.bestScore + " " + this.rowsCleared + " " + this.level);
				this.splash.state = 1;
				if(License.status("REGISTER") == 0 || !this.splash.scores.checkHighScore(this.bestScore)) {
					this.splash.highlightWidth = 0;
					this.splash.selected = 0;
					Tetris.m_Display.setCurrent(this.splash);
				}
			} else {
				this.splash.state = 2;
				this.splash.highlightWidth = 0;
				this.splash.selected = 0;
				Tetris.m_Display.setCurrent(this.splash);
			}
		}
		// The menu key has just paused the game, so the movement switch below never runs for it.
		if(!this.paused) {
			synchronized(this) {
				// Each negative key code shares an action with a number key: right, rotate, left,
				// and drop.
				switch(key) {
					case -4:
					case KEY_NUM6:
						this.current.moveRight(1);
						this.stepPiece(this.current);
						break;
					case -1:
					case KEY_NUM2:
						this.current.rotate(1);
						this.stepPiece(this.current);
						break;
					case -3:
					case KEY_NUM4:
						this.current.moveLeft(1);
						this.stepPiece(this.current);
						break;
					case -2:
					case KEY_NUM8:
						// Hard drop: the first stepPiece re-places the piece where it already is
						// and returns true. Each moveDown is then tested by the next call until
						// one locks the piece and returns false.
						while(this.stepPiece(this.current)) {
							this.current.moveDown(1);
						}
						break;
					default:
						// Keys without an action return without a redraw.
						return;
				}
			}
			this.redraw();
		}
	}
	
	/**
	 * Moves the piece from its saved position to its current row, column and rotation. Returns
	 * true only if the move was committed. A blocked move either locks the piece or puts it back
	 * where it was. Called from both the timer thread and key events, hence synchronized; both
	 * also change the piece's fields under this lock before calling it.
	 */
	private synchronized boolean stepPiece(Board piece) {
		// true means the moved piece hits a locked cell, the floor or a wall.
		if(this.tryPlace(piece.row, piece.column, piece.rotation, (piece.pieceType + 10), 0, piece.pieceType)) {
			// The cell one row below the saved position is also tested with the saved rotation. If
			// that is blocked and the rotation did not change, the piece has landed and is locked.
			if (this.tryPlace(piece.savedRow + 1, piece.savedColumn, piece.savedRotation, (piece.pieceType + 10), 0, piece.pieceType)) {
				if (piece.rotation == piece.savedRotation) {
					this.pieceLocked = true;
					// Rewrites the piece's cells at its last good position with type plus 20,
					// which later tryPlace calls treat as blocking.
					this.tryPlace(piece.savedRow, piece.savedColumn, piece.savedRotation, (piece.pieceType + 20), 1, piece.pieceType);
					// Any locked cell in row 2 ends the game; the 88 test skips the wall in column
					// 0.
					for (int i = 0; i < 11; i++)
						if (this.board[2][i] > 20 && this.board[2][i] != 88)
							this.onLock(true);
					this.clearFullRows();
					piece.spawn(6, 1);
					// Set after clearing, so the next paint copies the whole field, including rows
					// shifted down.
					this.justCleared = true;
					// The recursive call commits the freshly spawned piece; each piece that fits
					// adds one point.
					if (this.stepPiece(piece)) {
						this.score++;
						if (this.score > this.bestScore)
							this.bestScore = this.score;
						if (this.bestScore == 20 && License.status("REGISTER") == 0)
							this.gameOver = true;
						System.out.println(">> " + this.bestScore);
					}
					// false also ends the hard-drop loop in keyPressed.
					return false;
				} else {
					// A blocked rotation, or a blocked sideways move with free space below, is
					// undone: the saved cells keep their falling value.
					this.pieceLocked = false;
					this.tryPlace(piece.savedRow, piece.savedColumn, piece.savedRotation, (piece.pieceType + 10), 1, piece.pieceType);
				}
			} else {
				this.pieceLocked = false;
				this.tryPlace(piece.savedRow, piece.savedColumn, piece.savedRotation, (piece.pieceType + 10), 1, piece.pieceType);
			}
			// Resets row, column and rotation to the saved ones, so the next move starts from the
			// last committed position.
			piece.restoreState();
			return false;
		}
		this.pieceLocked = false;
		// The old cells must be cleared before the new ones are written. In the other order, cells
		// shared by both positions, such as three cells of a vertical line moved down one row,
		// would end up empty.
		this.tryPlace(piece.savedRow, piece.savedColumn, piece.savedRotation, 0, 1, piece.pieceType);
		this.tryPlace(piece.row, piece.column, piece.rotation, (piece.pieceType + 10), 1, piece.pieceType);
		// The committed position becomes the base that the next blocked move returns to.
		piece.saveState();
		return true;
	}
	
	// Returns true if the piece would hit a locked cell; with commit == 1 the free cells are set to value.
	private boolean tryPlace(int row, int column, int rotation, int value, int commit, int pieceType) {
		// Each case lists four cells relative to (row, column). Only values above 20 block, so the
		// piece's own cells (11 to 17) never stop it from overlapping where it was.
		switch(pieceType) {
			// Type 1 has one shape: a 2 by 2 square over columns column-1..column and rows
			// row..row+1.
			case 1:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row + 1][column] > 20 || this.board[row + 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row + 1][column] = value;
							this.board[row + 1][column - 1] = value;
						}
						return false;
				}
				break;
			case 2:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row + 1][column] > 20 || this.board[row + 1][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row + 1][column] = value;
							this.board[row + 1][column + 1] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row + 1][column] > 20 || this.board[row - 1][column + 1] > 20 || this.board[row][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row + 1][column] = value;
							this.board[row - 1][column + 1] = value;
							this.board[row][column + 1] = value;
						}
						return false;
				}
				break;
			case 3:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row + 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row + 1][column - 1] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row + 1][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row + 1][column + 1] = value;
						}
						return false;
					case 2:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row - 1][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row - 1][column + 1] = value;
						}
						return false;
					case 3:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row - 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row - 1][column - 1] = value;
						}
						return false;
				}
				break;
			case 4:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column + 1] > 20 || this.board[row + 1][column] > 20 || this.board[row + 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column + 1] = value;
							this.board[row + 1][column] = value;
							this.board[row + 1][column - 1] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row + 1][column + 1] > 20 || this.board[row][column + 1] > 20 || this.board[row - 1][column] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row + 1][column + 1] = value;
							this.board[row][column + 1] = value;
							this.board[row - 1][column] = value;
						}
						return false;
				}
				break;
			// Type 5 is four cells in a line: columns column-2..column+1 flat, or rows
			// row-1..row+2 upright.
			case 5:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column - 2] > 20 || this.board[row][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column - 2] = value;
							this.board[row][column + 1] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row + 1][column] > 20 || this.board[row + 2][column] > 20 || this.board[row - 1][column] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row + 1][column] = value;
							this.board[row + 2][column] = value;
							this.board[row - 1][column] = value;
						}
						return false;
				}
				break;
			case 6:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row + 1][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row + 1][column + 1] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row - 1][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row - 1][column + 1] = value;
						}
						return false;
					case 2:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row - 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row - 1][column - 1] = value;
						}
						return false;
					case 3:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row + 1][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row + 1][column - 1] = value;
						}
						return false;
				}
				break;
			case 7:
				switch(rotation) {
					case 0:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row + 1][column] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row + 1][column] = value;
						}
						return false;
					case 1:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row][column + 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row][column + 1] = value;
						}
						return false;
					case 2:
						if (this.board[row][column] > 20 || this.board[row][column - 1] > 20 || this.board[row][column + 1] > 20 || this.board[row - 1][column] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row][column - 1] = value;
							this.board[row][column + 1] = value;
							this.board[row - 1][column] = value;
						}
						return false;
					case 3:
						if (this.board[row][column] > 20 || this.board[row - 1][column] > 20 || this.board[row + 1][column] > 20 || this.board[row][column - 1] > 20)
							return true;
						if(commit == 1) {
							this.board[row][column] = value;
							this.board[row - 1][column] = value;
							this.board[row + 1][column] = value;
							this.board[row][column - 1] = value;
						}
						return false;
				}
		}
		// Any type or rotation not listed ends here, for example type 1 with rotation 1, so it
		// counts as blocked and stepPiece undoes it.
		return true;
	}
	
	private void clearFullRows() {
		for(int row = 1; row < 21; row++) {
			// Becomes true when the row has an empty cell, so false means the row is full.
			boolean cleared = false;
			for(int col = 1; col < 11; col++) {
				if(this.board[row][col] == 0)
					cleared = true;
			}
			if(!cleared) {
				// Copies each row above down by one, leaving row at 1.
				while(row > 1) {
					for(int col = 0; col <= 11; col++)
						this.board[row][col] = this.board[row - 1][col];
					row--;
				}
				// Counts the cleared row toward the level.
				this.onLock(false);
				// row is 1 here, so this empties the top playfield row, which nothing was shifted
				// into.
				for(int col = 0; col <= 11; col++)
					this.board[row][col] = 0;
				// Restores the wall markers and leaves row at 22, so the outer loop ends. The
				// recursive call rescans from row 1, catching a full row that has just shifted
				// into the cleared index.
				for(row = 0; row <= 21; row++) {
					this.board[row][0] = 88;
					this.board[row][11] = 88;
				}
				this.clearFullRows();
			}
		}
	}
	
	/**
	 * false records one cleared row; true ends the game.
	 */
	private void onLock(boolean gameOver) {
		if(!gameOver) {
			// rowsToNextLevel counts down 10 to 1 over nine rows. The tenth row resets it to 10 and
			// raises the level (up to 9).
			this.rowsCleared++;
			if(this.rowsToNextLevel > 1) {
				this.rowsToNextLevel--;
				return;
			}
			this.rowsToNextLevel = 10;
			// At level 9 the counter still resets but the drop speed stays.
			if(this.level < 9) {
				this.level++;
				// The old task is cancelled and replaced, since a TimerTask cannot be rescheduled.
				// Delay 0 makes the first faster drop immediate; intervals shrink from 350 ms at
				// level 2 to 200 ms at level 9.
				this.dropTask.cancel();
				this.dropTask = new TimerTask() {
					public final void run() {
						synchronized(TetrisCanvas.this) {
							current.moveDown(1);
							stepPiece(current);
						}
						redraw();
					}
				};
				switch(this.level) {
					case 2:
						this.timer.schedule(this.dropTask, 0L, 350L);
						break;
					case 3:
						this.timer.schedule(this.dropTask, 0L, 300L);
						break;
					case 4:
						this.timer.schedule(this.dropTask, 0L, 270L);
						break;
					case 5:
						this.timer.schedule(this.dropTask, 0L, 250L);
						break;
					case 6:
						this.timer.schedule(this.dropTask, 0L, 230L);
						break;
					case 7:
						this.timer.schedule(this.dropTask, 0L, 220L);
						break;
					case 8:
						this.timer.schedule(this.dropTask, 0L, 210L);
						break;
					case 9:
						this.timer.schedule(this.dropTask, 0L, 200L);
						break;
				}
			}
		} else {
			// Score, level and counters start over, but bestScore is kept. pause then stops the
			// drops, and its redraw shows the game-over screen.
			this.resetBoard();
			this.gameOver = true;
			this.level = 1;
			this.rowsToNextLevel = 10;
			this.rowsCleared = 0;
			this.score = 0;
			this.pause();
		}
	}
	
	// 77 marks the floor row, 88 the side walls
	private void resetBoard() {
		// A new int array starts all zero, so the interior is empty.
		this.board = new int[22][12];
		for(int row = 0; row <= 21; row++) {
			for(int col = 0; col <= 11; col++)
				this.board[21][11] = 0;
		}
		for(int col = 0; col <= 11; col++)
			this.board[21][col] = 77;
		// Walls are written after the floor, so the two floor corners hold 88.
		for(int row = 0; row <= 21; row++) {
			this.board[row][0] = 88;
			this.board[row][11] = 88;
		}
	}
	
	public final synchronized void paint(Graphics g) {
		if(!this.pieceLocked && !this.justCleared) {
			// The first paint after a full-screen request redraws with fullRepaint still true, so
			// the whole grid is rendered. Clearing the flag afterwards makes later paints use the
			// small window.
			if(this.fullRepaint) {
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				this.redraw();
				this.fullRepaint = false;
			} else {
				// The window starts three cells left of and above the piece. Example: cellSize 10,
				// row 5, column 6 gives clipX 32 and clipY 20.
				this.clipX = (this.offsetX+((this.current.column-3)*this.cellSize));
				this.clipY = (this.offsetY+((this.current.row-3)*this.cellSize));
				g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
			}
		} else {
			// After a lock, the clip covers everything from the field's top-left corner to the
			// screen edges. Resetting justCleared narrows the next paint again.
			g.setClip((this.offsetX+this.cellSize), (this.offsetY+this.cellSize), this.screenWidth, this.screenHeight);
			this.justCleared = false;
		}
		g.drawImage(this.buffer, 0, 0, Graphics.LEFT|Graphics.TOP);
		// MENU is drawn straight onto the screen after the buffer on every paint, bottom right.
		g.setColor(0xFF);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString("MENU", this.screenWidth-3, this.screenHeight-3, Graphics.RIGHT|Graphics.BOTTOM);
	}
	
	private synchronized void redraw() {
		this.bufferGraphics.setColor(0xFFFFFF);
		this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		if(!this.gameOver) {
			this.bufferGraphics.setColor(0xE2E2E2);
			// Example with cellSize 10 and offsets 2 and 0: the gray interior starts at (13, 11)
			// and is 99 by 199 pixels, inside a 100 by 200 frame.
			this.bufferGraphics.fillRect((this.offsetX+this.cellSize)+1, (this.offsetY+this.cellSize)+1, ((this.cellSize*11)-this.cellSize)-1, ((this.cellSize*21)-this.cellSize)-1);
			this.bufferGraphics.setColor(0);
			this.bufferGraphics.drawRect(this.offsetX+this.cellSize, this.offsetY+this.cellSize, ((this.cellSize*11)-this.cellSize), ((this.cellSize*21)-this.cellSize));
			this.bufferGraphics.setFont(labelFont);
			// Labels and values stack downward, one font height apart.
			this.bufferGraphics.drawString("  Row", this.infoX, this.offsetY+this.cellSize, Graphics.LEFT|Graphics.TOP);
			this.bufferGraphics.drawString("    "+this.rowsCleared, this.infoX, this.offsetY+this.cellSize+labelFont.getHeight(), Graphics.LEFT|Graphics.TOP);
			this.bufferGraphics.drawString("  Level", this.infoX, this.offsetY+this.cellSize+(labelFont.getHeight()*2), Graphics.LEFT|Graphics.TOP);
			this.bufferGraphics.drawString("    "+this.level, this.infoX, this.offsetY+this.cellSize+(labelFont.getHeight()*3), Graphics.LEFT|Graphics.TOP);
			this.bufferGraphics.drawString("  Point", this.infoX, this.offsetY+this.cellSize+(labelFont.getHeight()*4), Graphics.LEFT|Graphics.TOP);
			this.bufferGraphics.drawString("    "+this.score, this.infoX, this.offsetY+this.cellSize+(labelFont.getHeight()*5), Graphics.LEFT|Graphics.TOP);
			// While the piece moves normally, tiles are redrawn only for a 7 by 7 cell window
			// around it; otherwise the whole grid is redrawn.
			if(!this.pieceLocked && !this.justCleared && !this.fullRepaint) {
				this.minRow = (this.current.row-3);
				this.minCol = (this.current.column-3);
				this.maxRow = (this.current.row+3);
				this.maxCol = (this.current.column+3);
				if(this.minRow < 0)
					this.minRow = 0;
				if(this.minCol < 0)
					this.minCol = 0;
				if(this.maxRow > 21)
					this.maxRow = 21;
				if(this.maxCol > 11)
					this.maxCol = 11;
			} else {
				this.minRow = 0;
				this.minCol = 0;
				this.maxRow = 21;
				this.maxCol = 11;
			}
			for(this.clipY = this.minRow; this.clipY <= this.maxRow; this.clipY++) {
				for(this.clipX = this.minCol; this.clipX <= this.maxCol; this.clipX++) {
					// Only values 11 to 29, the falling and locked cells, get a tile; empty cells,
					// the floor and the walls do not.
					if(this.board[this.clipY][this.clipX] > 10 && this.board[this.clipY][this.clipX] < 30)
						this.bufferGraphics.drawImage(this.current.getTileImage(this.board[this.clipY][this.clipX]), (this.offsetX+(this.clipX*this.cellSize)), (this.offsetY+(this.clipY*this.cellSize)), Graphics.LEFT|Graphics.TOP);
				}
			}
		} else {
			// Game over: with status 0 a register message is shown, otherwise the game-over image.
			if(License.status("REGISTER") == 0) {
				this.bufferGraphics.setColor(0);
				this.bufferGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
				this.bufferGraphics.drawString("FOR FULL VERSION", this.screenWidth/2, this.screenHeight/2-15, Graphics.HCENTER|Graphics.TOP);
				this.bufferGraphics.drawString("PLEASE REGISTER", this.screenWidth/2, this.screenHeight/2+15, Graphics.HCENTER|Graphics.TOP);
			} else {
				try {
					Image i = Image.createImage("/res/goscreen.png");
					this.bufferGraphics.drawImage(i, (this.screenWidth-i.getWidth())/2, (this.screenHeight-i.getHeight())/2, Graphics.LEFT|Graphics.TOP);
				} catch(Exception e) {
					// If the image cannot be loaded, plain text is drawn instead.
					this.bufferGraphics.drawString("- Game Over  -", this.screenWidth/2, this.screenHeight/2, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		// Only requests a paint; paint copies the buffer later.
		this.repaint();
	}
	
	/**
	 * Clears the game-over and pause flags, redraws the whole screen, and restarts drops at once
	 * at the current level's interval. A level outside 1 to 9 schedules nothing.
	 */
	public final void resume() {
		this.gameOver = false;
		this.paused = false;
		this.fullRepaint = true;
		this.redraw();
		// The old task is cancelled and replaced, because a cancelled TimerTask cannot be
		// scheduled again.
		this.dropTask.cancel();
		this.dropTask = new TimerTask() {
			public final void run() {
				synchronized(TetrisCanvas.this) {
					current.moveDown(1);
					stepPiece(current);
				}
				redraw();
			}
		};
		switch(this.level) {
			case 1:
				this.timer.schedule(this.dropTask, 0L, 450L);
				break;
			case 2:
				this.timer.schedule(this.dropTask, 0L, 350L);
				break;
			case 3:
				this.timer.schedule(this.dropTask, 0L, 300L);
				break;
			case 4:
				this.timer.schedule(this.dropTask, 0L, 270L);
				break;
			case 5:
				this.timer.schedule(this.dropTask, 0L, 250L);
				break;
			case 6:
				this.timer.schedule(this.dropTask, 0L, 230L);
				break;
			case 7:
				this.timer.schedule(this.dropTask, 0L, 220L);
				break;
			case 8:
				this.timer.schedule(this.dropTask, 0L, 210L);
				break;
			case 9:
				this.timer.schedule(this.dropTask, 0L, 200L);
				break;
		}
	}
	
	/**
	 * Only the task is cancelled; the Timer thread stays for resume to schedule on.
	 */
	private void pause() {
		this.dropTask.cancel();
		this.paused = true;
		this.fullRepaint = true;
		this.redraw();
	}
}
