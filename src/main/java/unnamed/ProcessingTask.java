/*
 * File browser canvas for level files. The constructor sizes a ScrollableListView to the canvas,
 * wraps it in a PathCursor and starts a background thread. That thread's run scans through
 * pathCursor, fits the path label and redraws. Fire or left soft on a folder entry or ".."
 * restarts the thread to rescan. On a .lvl file the code runs FileChecker.checkFile and opens a
 * LevelEditorCanvas on that file URL, or shows an alert. Right soft returns to returnHandler, up
 * and down move the selection, and pointer presses map screen zones onto these same actions.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class ProcessingTask extends GameCanvas implements Runnable {
    /**
     * Static and replaced by each startThread; earlier threads are neither stopped nor joined.
     */
    private static Thread thread;
    private Graphics graphics;
    private int canvasWidth;
    private int canvasHeight;
    private Font font;
    private String pathText = "";
    private ScrollableListView listView;
    private PathCursor pathCursor;
    private ReturnHandler returnHandler;
    private Main midlet;

    public ProcessingTask(Main midlet, ReturnHandler returnHandler) {
        // false keeps key events flowing to keyPressed and keyRepeated.
        super(false);

        try {
            this.midlet = midlet;
            this.returnHandler = returnHandler;
            this.setFullScreenMode(true);
            this.graphics = this.getGraphics();
            this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            this.canvasHeight = this.getHeight();
            this.canvasWidth = this.getWidth();
            // Height is passed before width.
            this.listView = new ScrollableListView(this.canvasHeight, this.canvasWidth);
            this.pathCursor = new PathCursor(this.listView);
            this.startThread();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    protected final void keyPressed(int keyCode) {
		// Fire and left soft both open the selected entry.
		if (keyCode == Settings.keyFire || keyCode == Settings.keySoftLeft) {
			String selectedItem = (String) this.listView.items.elementAt(this.listView.selectedIndex);
			// Names ending in "/" and ".." count as folders; other names act only when the text
			// after the last '.' is "lvl", and a name with no '.' is compared whole.
			if (!selectedItem.endsWith("/") && !selectedItem.equals("..")) {
				if (selectedItem.substring(selectedItem.lastIndexOf('.') + 1).equals("lvl")) {
					int fileCheckResult = FileChecker.checkFile("file:///" + this.pathCursor.basePath + selectedItem);
					System.out.println(fileCheckResult);
					// A result of 0 or less shows localized message 113 instead of opening the
					// editor.
					if (fileCheckResult > 0) {
						try {
							this.midlet.display.setCurrent(new LevelEditorCanvas(this.midlet, this.returnHandler,
								new MapSettingsForm(this.midlet, this.returnHandler), 1,
								"file:///" + this.pathCursor.basePath + selectedItem));
						} catch (TileException e) {
							// The editor has shown the error, and the browser stays.
						}
					} else {
						this.midlet.alert(Main.lang(113));
					}
				}
			} else {
				this.startThread();
			}
            
			this.redraw();
			this.flushGraphics();
		}
        
		// A separate if, not else, so soft-right is checked even after a selection was handled.
		if (keyCode == Settings.keySoftRight) {
			this.midlet.display.setCurrent(this.returnHandler);
        }
        
        if (keyCode == Settings.keyUp) {
            this.listView.moveUp();
            this.redraw();
            this.flushGraphics();
        } else if (keyCode == Settings.keyDown) {
            this.listView.moveDown();
            this.redraw();
            this.flushGraphics();
        }
    }

    /**
     * Holding a key repeats the press, so held up or down keeps scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    private void startThread() {
        ProcessingTask.thread = new Thread(this);
        ProcessingTask.thread.start();
    }

    /**
     * Draws the background, list, header tiles at tileSize + 1, soft-key images in the bottom
     * corners, fire and back icons inset 5 pixels, and the path at top left after "/".
     */
    private void redraw() {
		graphics.setColor(0, 0, 0);
		this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		listView.drawList(graphics);
		graphics.setColor(230, 175, 0);
		this.graphics.setFont(this.font);
        
		// Tiles the header image across the full width.
		for (int i = 0; i * Main.headImage.getWidth() < this.canvasWidth; i++) {
            this.graphics.drawImage(Main.headImage, i * Main.headImage.getWidth(), Settings.tileSize + 1, Graphics.TOP | Graphics.LEFT);
        }
        
		this.graphics.drawImage(Main.leftSoftImage, 0, this.canvasHeight - Main.leftSoftImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		this.graphics.drawImage(Main.rightSoftImage, this.canvasWidth - Main.rightSoftImage.getWidth(),
				this.canvasHeight - Main.rightSoftImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		this.graphics.drawImage(Main.fireImage, 5,
				this.canvasHeight - 5 - Main.fireImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		this.graphics.drawImage(Main.backImage, this.canvasWidth - 5 - Main.backImage.getWidth(),
				this.canvasHeight - 5 - Main.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("/" + this.pathText, 3, 1, 0);
        this.flushGraphics();
    }

    /**
     * Runs on the background thread; the label width is the canvas minus 4 pixels, to suit the
     * path drawn at x = 3.
     */
    public final void run() {
        this.pathCursor.scan();
        this.pathText = this.pathCursor.fitLabel(this.font, this.canvasWidth - 4);
        this.redraw();
        this.flushGraphics();
    }
    
	/**
	 * The area above the bottom 50 pixels is split in half, the upper half moving up and the lower
	 * half down. At height 320, y 1 to 134 moves up and 136 to 269 moves down; y 135 falls through
	 * to the icon checks. The icon boxes use strict bounds.
	 */
	public final void pointerPressed(int x, int y) {
		if (y > 0 && y < (canvasHeight - 50) / 2) {
			listView.moveUp();
			redraw();
			this.flushGraphics();
		} else if (y < canvasHeight - 50 && y > (canvasHeight - 50) / 2) {
			listView.moveDown();
			redraw();
			this.flushGraphics();
		} else if (x > 5 && x < 5 + Main.fireImage.getWidth() && y > canvasHeight - 5 - Main.fireImage.getHeight() && y < canvasHeight - 5) {
			this.keyPressed(Settings.keyFire);
			redraw();
			this.flushGraphics();
		} else if (x > canvasWidth - 5 - Main.backImage.getWidth() && x < canvasWidth - 5
				&& y > canvasHeight - 5 - Main.backImagePressed.getHeight() && y < canvasHeight - 5) {
			this.keyPressed(Settings.keySoftRight);
			redraw();
			this.flushGraphics();
		}
	}
}
