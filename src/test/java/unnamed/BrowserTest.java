/*
 * Drives the file browser over the emulated card and checks the level file test. The browser lists
 * entries on its own thread, so each check first joins that thread. LEVEL follows the layout the
 * editor writes: 12 header bytes, of which the first two give rows and columns and the third the
 * theme. Then come three tile bytes per cell, 6 cells giving 18 bytes, and one trailing byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

public class BrowserTest {
    /** A 2 x 3 level: theme 2, the start at row 1 column 2, the exit and a layer 1 and 9 tile. */
    static final byte[] LEVEL = {2, 3, 2, 1, 0, 1, 2, 1, 0, 0, 0, 0,
        14, 0, 0, 0, 5, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 7,
        0};

    /**
     * Reads the browser's private list view, whose items and selectedIndex the helpers below read
     * directly.
     */
    private static ScrollableListView list(ProcessingTask browser) throws Exception {
        return (ScrollableListView) Phone.field(browser, "listView");
    }

    /** Waits for the scan thread to end, then compares the entries listed. */
    private static void listed(ProcessingTask browser, String entries) throws Exception {
        ((Thread) Phone.field(browser, "thread")).join(5000);
        assertEquals(entries, list(browser).items.toString());
    }

    /**
     * Moves the selection down with the bound down key until it reaches the index, then fires;
     * index 0 inside a folder is the .. entry that goes up.
     */
    private static void open(ProcessingTask browser, int index) throws Exception {
        while (list(browser).selectedIndex != index) {
            Phone.press(browser, Settings.keyDown);
        }
        Phone.press(browser, Settings.keyFire);
    }

    @Test
    public void browserOpensALevelFileInTheEditor() throws Exception {
        Main main = Phone.start();
        Phone.file("e/levels").mkdirs();
        Files.write(Phone.file("e/levels/one.lvl").toPath(), LEVEL);
        Phone.select(Phone.shown(main, ReturnHandler.class), 1);
        ProcessingTask browser = Phone.shown(main, ProcessingTask.class);
        // The top level lists the card's two roots, which Phone creates.
        listed(browser, "[c/, e/]");
        open(browser, 1);
        listed(browser, "[.., levels/]");
        open(browser, 1);
        listed(browser, "[.., one.lvl]");
        assertEquals("/e/levels/", "/" + Phone.field(browser, "pathText"));
        open(browser, 1);

        // Cell values are the tile byte plus a per-layer offset: layer 1 shows byte 5 as 78 and
        // layer 9 shows byte 7 as 366, while layer 0 keeps byte 14. getCell takes the column
        // first, so (2, 1) is row 1, column 2.
        Phone.shown(main, LevelEditorCanvas.class);
        assertEquals(14, Phone.layers()[0].getCell(0, 0));
        assertEquals(5 + 73, Phone.layers()[1].getCell(1, 0));
        assertEquals(7 + 359, Phone.layers()[9].getCell(2, 1));
        // The start read from the header is drawn on layer 2 as cell 328, the value that placing
        // tile 327 there gives in the editor.
        assertEquals(328, Phone.layers()[2].getCell(1, 0));
        assertEquals(3, Phone.layers()[0].getColumns());
    }

    @Test
    public void browserGoesUpAndRefusesAFileThatIsNoLevel() throws Exception {
        Main main = Phone.start();
        Phone.file("e/levels").mkdirs();
        // Four bytes cannot hold the 12-byte header.
        Files.write(Phone.file("e/levels/bad.lvl").toPath(), new byte[] {2, 3, 0, 0});
        ProcessingTask browser = new ProcessingTask(main, new ReturnHandler(main));
        main.display.setCurrent(browser);
        listed(browser, "[c/, e/]");
        open(browser, 1);
        listed(browser, "[.., levels/]");
        open(browser, 1);
        listed(browser, "[.., bad.lvl]");
        open(browser, 1);
        // Opening the file shows alert 113 and keeps the browser, whose .. entries then lead back
        // up to the roots.
        assertEquals(Main.lang(113), Phone.alertText(main));
        open(browser, 0);
        listed(browser, "[.., levels/]");
        open(browser, 0);
        listed(browser, "[c/, e/]");
        // The right soft key leaves the browser for the menu.
        Phone.press(browser, Settings.keySoftRight);
        Phone.shown(main, ReturnHandler.class);
    }

    @Test
    public void fileCheckerRefusesShortFilesAndUnknownThemes() throws Exception {
        Phone.start();
        Files.write(Phone.file("e/good.lvl").toPath(), LEVEL);
        byte[] theme3 = LEVEL.clone();
        // The theme byte is set to 3, which the checker refuses.
        theme3[2] = 3;
        Files.write(Phone.file("e/theme3.lvl").toPath(), theme3);
        // Ten bytes, short of the 12-byte header.
        Files.write(Phone.file("e/short.lvl").toPath(), new byte[] {2, 3, 0, 0, 0, 0, 0, 0, 0, 0});
        // checkFile returns 1 for a valid level and -1 for these two refusals; a missing file is
        // only required to give some negative value.
        assertEquals(1, FileChecker.checkFile("file:///e/good.lvl"));
        assertEquals(-1, FileChecker.checkFile("file:///e/theme3.lvl"));
        assertEquals(-1, FileChecker.checkFile("file:///e/short.lvl"));
        assertTrue(FileChecker.checkFile("file:///e/none.lvl") < 0);
    }
}
