/*
 * Checks that the options form, key binding and settings store change Settings, and that a new
 * Main reads them back. Each test begins with Phone.start, so no record is stored at first.
 * Calling Settings.resetDefaults before a fresh startApp shows that the values come from the store
 * and not from static fields left over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class OptionsTest {
    /**
     * Picks a menu entry and waits for the screen it opens; entry 3 is the options form.
     */
    private static <T> T fromMenu(Main main, int entry, Class<T> screen) throws Exception {
        Phone.select(Phone.shown(main, ReturnHandler.class), entry);
        return Phone.shown(main, screen);
    }

    @Test
    public void optionsSaveTheLanguageAndSwitchesAndResetRestoresThem() throws Exception {
        Main main = Phone.start();
        OptionsForm options = fromMenu(main, 3, OptionsForm.class);
        ((ChoiceGroup) Phone.field(options, "languageChoice")).setSelectedIndex(0, true);
        ((ChoiceGroup) Phone.field(options, "backgroundChoice")).setSelectedIndex(0, false);
        ((ChoiceGroup) Phone.field(options, "memoryChoice")).setSelectedIndex(0, false);
        // Language choice 0 is Polish, so after Save the menu's first entry reads in that
        // language.
        Phone.choose(options, "Save");
        assertEquals("Nowa mapa", Phone.shown(main, ReturnHandler.class).getString(0));
        assertEquals("pl", Settings.languageCode);
        assertFalse(Settings.showBackground);
        assertFalse(Settings.showMemory);

        options = fromMenu(main, 3, OptionsForm.class);
        // Command 114 restores the defaults: English, with the background shown.
        Phone.choose(options, Main.lang(114));
        assertEquals("New map", Phone.shown(main, ReturnHandler.class).getString(0));
        assertEquals("en", Settings.languageCode);
        assertTrue(Settings.showBackground);
        options = fromMenu(main, 3, OptionsForm.class);
        Phone.choose(options, "Back");
        Phone.shown(main, ReturnHandler.class);
    }

    @Test
    public void aBoundKeyIsHonouredByTheEditorAndKeptAfterARestart() throws Exception {
        Main main = Phone.start();
        OptionsForm options = fromMenu(main, 3, OptionsForm.class);
        // The key list has 22 entries, and entry 2 is the fire key.
        Phone.choose(options, "Keys");
        LevelMenu keys = Phone.shown(main, LevelMenu.class);
        assertEquals(22, keys.size());
        assertEquals("Fire", keys.getString(2));
        Phone.select(keys, 2);
        // The next key pressed on the binding canvas, code 100, becomes the fire key.
        Phone.press(Phone.shown(main, KeyBindingCanvas.class), 100);
        Phone.shown(main, LevelMenu.class);
        assertEquals(100, Settings.keyFire);
        Phone.choose(keys, "Back");
        Phone.shown(main, OptionsForm.class);

        LevelEditorCanvas editor = Phone.newMap(main, "e/one.lvl", "5", "5");
        // A press of -5 places nothing, while 100 places tile 1 at (0, 0).
        Phone.press(editor, -5);
        assertEquals(0, Phone.layers()[0].getCell(0, 0));
        Phone.press(editor, 100);
        assertEquals(1, Phone.layers()[0].getCell(0, 0));

        // Saving the options stores the bindings, so after the reset a new Main reads 100 back.
        main.display.setCurrent(new OptionsForm(main, main.display));
        Phone.choose(Phone.shown(main, OptionsForm.class), "Save");
        Settings.resetDefaults();
        new Main().startApp();
        assertEquals(100, Settings.keyFire);
    }

    @Test
    public void settingsAreReadBackByANewMain() throws Exception {
        Phone.start();
        Settings.languageCode = "pl";
        Settings.mapName = "e/levels/x.lvl";
        Settings.mapWidth = 40;
        Settings.startGold = 99;
        Settings.showMemory = false;
        Settings.gameFolder = "e/game";
        Settings.archivePrefix = "lv/";
        Settings.key9 = 109;
        // Constructing a SaveManager stores the current Settings, as the values read back below
        // show.
        new SaveManager();
        Settings.resetDefaults();
        Main main = new Main();
        main.startApp();
        assertEquals("pl", Settings.languageCode);
        assertEquals("e/levels/x.lvl", Settings.mapName);
        assertEquals(40, Settings.mapWidth);
        assertEquals(99, Settings.startGold);
        assertFalse(Settings.showMemory);
        assertEquals("e/game", Settings.gameFolder);
        assertEquals("lv/", Settings.archivePrefix);
        assertEquals(109, Settings.key9);
        // The language read back also sets the menu text.
        assertEquals("Nowa mapa", Phone.shown(main, ReturnHandler.class).getString(0));
    }

    @Test
    public void optionsHelpShowsTheOptionsText() throws Exception {
        Main main = Phone.start();
        OptionsForm options = fromMenu(main, 3, OptionsForm.class);
        Phone.choose(options, "Help");
        HelpScreen help = Phone.shown(main, HelpScreen.class);
        // The help text begins with the language option.
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Language: "));
        Phone.choose(help, "Back");
        Phone.shown(main, OptionsForm.class);
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        Main main = Phone.start();
        Settings.mapName = "e/last.lvl";
        // Menu entry 6 saves and ends the midlet; MicroEmulator's MIDlet keeps that state in a
        // private destroyed flag.
        Phone.select(Phone.shown(main, ReturnHandler.class), 6);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(main));
        Settings.resetDefaults();
        new Main().startApp();
        assertEquals("e/last.lvl", Settings.mapName);
    }
}
