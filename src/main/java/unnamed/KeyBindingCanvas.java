/*
 * Full-screen key-capture screen for one of 22 bindings, chosen by the index passed in as 0 to 21.
 * paint fills the screen black, tiles a header strip and draws two localized strings. The first
 * key event writes its code into the matching static Settings field and calls menu.showList. A
 * touch also calls showList but stores nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Waits for one key press and stores its code in the Settings slot chosen by keyIndex, then
 * returns to the menu list.
 */
public final class KeyBindingCanvas extends Canvas {
    private LevelMenu menu;
    private Image headImage;
    private int keyIndex;

    public KeyBindingCanvas(LevelMenu menu, Display display, int keyIndex) {
        // One try covers the whole setup, so an exception from setFullScreenMode or the image load
        // is ignored and construction still finishes.
        try {
            this.menu = menu;
            this.keyIndex = keyIndex;
            this.setFullScreenMode(true);
            this.headImage = Image.createImage("/res/head.png");
        } catch (Exception exception) {
        }
    }

    public final void paint(Graphics graphics) {
		int headFontHeight = Font.getDefaultFont().getHeight();
		int x = 0;
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        
		// Header tiles sit just below one line of the default font.
		while (x * headImage.getWidth() < this.getWidth()) {
			graphics.drawImage(headImage, x * headImage.getWidth(),
					headFontHeight + 1, Graphics.TOP | Graphics.LEFT);
            x++;
        }

		graphics.setColor(230, 170, 0);
		// Title centred at the top; the prompt below starts at half the height because it is
		// anchored by its top.
		graphics.drawString(Main.lang(88), this.getWidth() / 2, 1, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString(Main.lang(87), this.getWidth() / 2, this.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
    }

	protected final void keyPressed(int keyCode) {
		// An index outside 0 to 21 matches no case, so nothing is stored but the list is still
		// shown.
		switch (this.keyIndex) {
		case 0:
			Settings.keySoftLeft = keyCode;
			break;
		case 1:
			Settings.keySoftRight = keyCode;
			break;
		case 2:
			Settings.keyFire = keyCode;
			break;
		case 3:
			Settings.keyUp = keyCode;
			break;
		case 4:
			Settings.keyDown = keyCode;
			break;
		case 5:
			Settings.keyLeft = keyCode;
			break;
		case 6:
			Settings.keyRight = keyCode;
			break;
		case 7:
			Settings.keyAlt1 = keyCode;
			break;
		case 8:
			Settings.keyAlt2 = keyCode;
			break;
		case 9:
			Settings.keyClear = keyCode;
			break;
		case 10:
			Settings.keyHash = keyCode;
			break;
		case 11:
			Settings.keyStar = keyCode;
			break;
		case 12:
			Settings.key0 = keyCode;
			break;
		case 13:
			Settings.key1 = keyCode;
			break;
		case 14:
			Settings.key2 = keyCode;
			break;
		case 15:
			Settings.key3 = keyCode;
			break;
		case 16:
			Settings.key4 = keyCode;
			break;
		case 17:
			Settings.key5 = keyCode;
			break;
		case 18:
			Settings.key6 = keyCode;
			break;
		case 19:
			Settings.key7 = keyCode;
			break;
		case 20:
			Settings.key8 = keyCode;
			break;
		case 21:
			Settings.key9 = keyCode;
        }
        
        this.menu.showList();
    }
    
    public final void pointerPressed(int x, int y) {
        this.menu.showList();
    }
}
