/*
 * startApp reads the saved settings first, because the language code among them picks the strings
 * file, then loads the shared images and the strings, and shows the main menu. The strings and
 * images live in static fields that every screen reads through lang and the image fields. Settings
 * are saved again on pause and on destroy, and reloadLang rebuilds the menu after a language
 * change.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It loads the saved settings, the strings of the chosen language and the shared
 * images, then shows the main menu.
 */
public final class Main extends MIDlet
{

    Display display;
    static Image headImage;
    static Image leftSoftImage;
    static Image rightSoftImage;
    static Image fireImage;
    static Image backImage;
    static Image backImagePressed;
    static Image toolbarImage;
    static Image leftKeyImage;
    static Image rightKeyImage;
    static Image loadImage;
    static Image saveImage;
    static Image menuImage;
    /**
     * Empty until readLang runs, so lang returns "" for every n before then.
     */
    private static String[] strings = new String[0];

    public Main()
    {
        display = Display.getDisplay(this);
    }

    /**
     * Line n (counted from 1) of the language file, or "" past its end.
     */
    static String lang(int n)
    {
        // lang(1) gives strings[0]; 0, negatives and numbers past the last line give "" instead of
        // an exception.
        if(n < 1 || n > strings.length)
        {
            return "";
        }

        return strings[n - 1];
    }

    private static void readLang()
    {
        strings = new LineReader().readLines("/res/" + Settings.languageCode + "/lang");
    }

    public final void reloadLang()
    {
        readLang();
        // Saving keeps the chosen language code for the next start, and the new menu takes its
        // titles from the new strings.
        new SaveManager();
        display.setCurrent(new ReturnHandler(this));
    }

    public final void alert(String text)
    {
        Alert alert = new Alert("", text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);

        // MIDP rejects an Alert as the screen to show after an alert, and with no current screen
        // there is nothing to return to, so both cases show the alert alone.
        if(display.getCurrent() == null || display.getCurrent() instanceof Alert)
        {
            display.setCurrent(alert);
        }
        else
        {
            display.setCurrent(alert, display.getCurrent());
        }
    }

    public final void clear()
    {
        System.gc();
    }

    /**
     * Reads back what SaveManager wrote, in the same order. Without a record the defaults stay.
     */
    private static void loadSettings() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(SaveManager.STORE_NAME, true);

        if(store.getNumRecords() > 0)
        {
            // Record 1 is the one SaveManager adds first and later overwrites. A shorter record
            // throws an EOFException midway, leaving the fields read so far set and the rest at
            // their earlier values.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            Settings.mapName = in.readUTF();
            Settings.mapHeight = in.readInt();
            Settings.mapWidth = in.readInt();
            Settings.defaultDelay = in.readInt();
            Settings.startLives = in.readInt();
            Settings.spawnDelay = in.readInt();
            Settings.maxPlayers = in.readInt();
            Settings.startGold = in.readInt();
            Settings.firstOption = in.readBoolean();
            Settings.showBackground = in.readBoolean();
            Settings.showMemory = in.readBoolean();
            Settings.languageCode = in.readUTF();
            Settings.gameFolder = in.readUTF();
            Settings.archivePrefix = in.readUTF();
            Settings.keySoftLeft = in.readInt();
            Settings.keySoftRight = in.readInt();
            Settings.keyFire = in.readInt();
            Settings.keyUp = in.readInt();
            Settings.keyDown = in.readInt();
            Settings.keyLeft = in.readInt();
            Settings.keyRight = in.readInt();
            Settings.keyAlt1 = in.readInt();
            Settings.keyAlt2 = in.readInt();
            Settings.keyClear = in.readInt();
            Settings.keyHash = in.readInt();
            Settings.keyStar = in.readInt();
            Settings.key0 = in.readInt();
            Settings.key1 = in.readInt();
            Settings.key2 = in.readInt();
            Settings.key3 = in.readInt();
            Settings.key4 = in.readInt();
            Settings.key5 = in.readInt();
            Settings.key6 = in.readInt();
            Settings.key7 = in.readInt();
            Settings.key8 = in.readInt();
            Settings.key9 = in.readInt();
        }

        store.closeRecordStore();
    }

    private static void loadImages() throws IOException
    {
        headImage = Image.createImage("/res/head.png");
        leftSoftImage = Image.createImage("/res/leftSoft.png");
        rightSoftImage = Image.createImage("/res/rightSoft.png");
        fireImage = Image.createImage("/res/fire.png");
        backImage = Image.createImage("/res/back.png");
        backImagePressed = Image.createImage("/res/backPressed.png");
        toolbarImage = Image.createImage("/res/toolbar.png");
        leftKeyImage = Image.createImage("/res/leftKey.png");
        rightKeyImage = Image.createImage("/res/rightKey.png");
        loadImage = Image.createImage("/res/load.png");
        saveImage = Image.createImage("/res/save.png");
        menuImage = Image.createImage("/res/menu.png");
    }

    protected final void startApp()
    {
        try
        {
            // Settings come before readLang, as the language code they hold picks the strings
            // file.
            loadSettings();
        }
        catch(Exception e)
        {
            // A failure is only printed; startApp goes on with whatever values were set.
            System.out.println("Settings not read: " + e);
        }

        try
        {
            loadImages();
        }
        catch(IOException e)
        {
            // If an image fails, it and the later fields in loadImages stay null.
            System.out.println("Images not read: " + e);
        }

        readLang();
        // The menu is built after readLang so its title and items have their strings.
        display.setCurrent(new ReturnHandler(this));
    }

    protected final void pauseApp()
    {
        // Saving on pause and destroy keeps the settings edited since the last save.
        new SaveManager();
    }

    protected final void destroyApp(boolean unconditional)
    {
        new SaveManager();
    }
}
