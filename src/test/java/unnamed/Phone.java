/*
 * Runs the midlet on MicroEmulator with no window inside the test JVM and lets tests act as the
 * user. boot builds the device once per JVM, with record stores in memory and a temporary folder
 * with roots c and e as the file system. start then empties the card and the store and waits for
 * the menu. The other helpers find screens by polling the display, fire commands and keys the way
 * the host would, and read private fields by reflection, so tests need no hooks in the midlet.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's window-less device in this JVM, with a temporary folder as the memory card. */
final class Phone {
    static File card;
    /**
     * The last URL passed to platformRequest, which always reports it as not handled.
     */
    static String requested;
    // Each layer's first tile, as the editor remembers the tile chosen on each layer across maps
    private static final int[] FIRST_TILES = Settings.selectedTiles.clone();

    /**
     * The null check on card sets the emulator up only once however many tests call start;
     * synchronized so two callers cannot both build it.
     */
    private static synchronized void boot() throws Exception {
        if (card != null) {
            return;
        }
        card = Files.createTempDirectory("card").toFile();
        new File(card, "c").mkdir();
        new File(card, "e").mkdir();
        // A window-less display with J2SE input, display and fonts; resources load from the test
        // class path.
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) {
                requested = url;
                return false;
            }
        };
        Common common = new Common(context);
        // --rms memory keeps record stores in memory, so they last only as long as the JVM; start
        // deletes the store before each test.
        common.initParams(new ArrayList<>(Arrays.asList("--rms", "memory")), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        Map<String, String> fileSystem = new HashMap<>();
        fileSystem.put("fsRoot", card.getAbsolutePath());
        common.registerImplementation("org.microemu.cldc.file.FileSystem", fileSystem, false);
    }

    /** A fresh start: default settings, no saved record, an empty card, then Main.startApp. */
    static Main start() throws Exception {
        boot();
        // Only the contents of c and e are removed; the roots themselves stay for the browser to
        // list.
        for (File root : card.listFiles()) {
            clean(root);
        }
        Settings.resetDefaults();
        // Copying in place restores each layer's first tile while keeping the same array object
        // that Settings holds.
        System.arraycopy(FIRST_TILES, 0, Settings.selectedTiles, 0, FIRST_TILES.length);
        try {
            // A store left by an earlier test would be read by startApp.
            RecordStore.deleteRecordStore(SaveManager.STORE_NAME);
        } catch (Exception noRecord) {
            // nothing saved yet
        }
        Main main = new Main();
        main.startApp();
        // Waits for the menu, so the caller gets a midlet that has finished starting.
        shown(main, ReturnHandler.class);
        return main;
    }

    private static void clean(File folder) {
        // Deletes depth first, so a folder is already empty when delete is called on it.
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                clean(file);
            }
            file.delete();
        }
    }

    /** Waits until the display shows a screen of that type. */
    static <T> T shown(Main main, Class<T> type) throws InterruptedException {
        // Polls every 25 ms up to 200 times, about 5 seconds, then fails and names the screen
        // actually shown.
        for (int i = 0; i < 200; i++) {
            Displayable current = main.display.getCurrent();
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown, but " + main.display.getCurrent());
    }

    static String alertText(Main main) throws InterruptedException {
        return shown(main, Alert.class).getString();
    }

    /** Chooses the screen's command with that label, as the host does. */
    static void choose(Displayable screen, String label) throws Exception {
        // The first command whose label matches wins; the screen itself must be its command
        // listener.
        for (Object command : commands(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) screen).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Picks an entry of an implicit list, as fire on it does. */
    static void select(List list, int index) {
        // Selects the entry, then sends SELECT_COMMAND to the list, which must be its own
        // listener.
        list.setSelectedIndex(index, true);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
    }

    static Vector<?> commands(Displayable screen) throws Exception {
        // Reads the screen's commands through Displayable's non-public getCommands.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return (Vector<?>) commands.invoke(screen);
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the object's own class, not at inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** MapSettingsForm filled in and started, as on the menu's new map. */
    static LevelEditorCanvas newMap(Main main, String name, String width, String height) throws Exception {
        // Opens a fresh settings form over a new menu, types the name and size, and starts the
        // editor.
        main.display.setCurrent(new MapSettingsForm(main, new ReturnHandler(main)));
        MapSettingsForm form = shown(main, MapSettingsForm.class);
        ((TextField) field(form, "nameField")).setString(name);
        ((TextField) field(form, "widthField")).setString(width);
        ((TextField) field(form, "heightField")).setString(height);
        choose(form, "Start");
        return shown(main, LevelEditorCanvas.class);
    }

    static void press(Canvas canvas, int... keys) throws Exception {
        for (int key : keys) {
            // Each key is pressed and released before the next one.
            call(canvas, "keyPressed", key);
            call(canvas, "keyReleased", key);
        }
    }

    /** Calls the key method as the host does, from the canvas's own class up. */
    private static void call(Canvas canvas, String name, int key) throws Exception {
        // Starts at the canvas's own class and walks up until a class declares the method; Canvas
        // itself declares both key methods.
        for (Class<?> type = canvas.getClass(); ; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, int.class);
                method.setAccessible(true);
                method.invoke(canvas, key);
                return;
            } catch (NoSuchMethodException inherited) {
                // look in the superclass
            }
        }
    }

    static void repeat(Canvas canvas, int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(canvas, key);
        }
    }

    static TiledLayer[] layers() throws Exception {
        Field field = LevelEditorCanvas.class.getDeclaredField("layers");
        field.setAccessible(true);
        // layers is static on LevelEditorCanvas, so it is read with a null owner and holds
        // whatever the editor that last set it put there.
        return (TiledLayer[]) field.get(null);
    }

    static File file(String path) {
        return new File(card, path);
    }
}
