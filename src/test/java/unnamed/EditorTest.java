/*
 * Exercises the level editor canvas through key presses and the forms around it, then checks both
 * the TiledLayer cells and the bytes written. The helpers read the canvas's private cursor, layer
 * and tile fields by reflection and press the bound keys until those fields reach the wanted
 * values. The saved file has 12 header bytes and then three bytes per cell, in row-major order,
 * for layers 0, 1 and 9. One trailing byte follows. Objects on layers 2 to 8 are kept in per-layer
 * Hashtables whose keys hold a row and a column.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.TiledLayer;

import org.junit.Test;

public class EditorTest {
    /**
     * Reads a private int field of the canvas by name and unboxes it.
     */
    private static int number(LevelEditorCanvas editor, String field) throws Exception {
        return (Integer) Phone.field(editor, field);
    }

    /**
     * Moves the cursor with one key press per step; with the turned view, going from column 5 to
     * column 2 takes three presses of the down key.
     */
    private static void moveTo(LevelEditorCanvas editor, int row, int col) throws Exception {
        int cursorCol = number(editor, "cursorCol");
        int cursorRow = number(editor, "cursorRow");
        // The view is turned: up and down walk the columns, left and right the rows.
        Phone.repeat(editor, col > cursorCol ? Settings.keyUp : Settings.keyDown, Math.abs(col - cursorCol));
        Phone.repeat(editor, row > cursorRow ? Settings.keyRight : Settings.keyLeft, Math.abs(row - cursorRow));
    }

    /**
     * Cycles the active layer with the hash key until it is the one asked for; the loop relies on
     * the cycle reaching every layer.
     */
    private static void layer(LevelEditorCanvas editor, int layer) throws Exception {
        while (number(editor, "activeLayer") != layer) {
            Phone.press(editor, Settings.keyHash);
        }
    }

    /**
     * Steps the tile with key 3 until tileId matches. The cell then gets tileId plus one: tile 13
     * on layer 0 is saved as byte 14.
     */
    private static void layerAndTile(LevelEditorCanvas editor, int layer, int tile) throws Exception {
        layer(editor, layer);
        while (number(editor, "tileId") != tile) {
            Phone.press(editor, Settings.key3);
        }
    }

    /**
     * Places the current tile at (row, col) with the fire key.
     */
    private static void place(LevelEditorCanvas editor, int row, int col) throws Exception {
        moveTo(editor, row, col);
        Phone.press(editor, Settings.keyFire);
    }

    /** The exit (tile 14 on layer 0) at (0, 0) and the start (layer 2, type 1) at (1, 0). */
    private static void startAndExit(LevelEditorCanvas editor) throws Exception {
        layerAndTile(editor, 0, 13);
        place(editor, 0, 0);
        layerAndTile(editor, 2, 327);
        place(editor, 1, 0);
    }

    @Test
    public void newMapOpensAnEmptyMapOfTheSizeTypedAndBackKeepsTheFields() throws Exception {
        Main main = Phone.start();
        // A 20 by 15 map gives ten layers of 20 columns and 15 rows.
        Phone.newMap(main, "e/one.lvl", "20", "15");
        TiledLayer[] layers = Phone.layers();
        assertEquals(10, layers.length);
        assertEquals(20, layers[0].getColumns());
        assertEquals(15, layers[0].getRows());

        // A second form left with Back still stores what was typed: the name and width change,
        // while the height keeps the 15 from before.
        main.display.setCurrent(new MapSettingsForm(main, new ReturnHandler(main)));
        MapSettingsForm form = Phone.shown(main, MapSettingsForm.class);
        ((TextField) Phone.field(form, "nameField")).setString("e/two.lvl");
        ((TextField) Phone.field(form, "widthField")).setString("30");
        Phone.choose(form, "Back");
        Phone.shown(main, ReturnHandler.class);
        assertEquals("e/two.lvl", Settings.mapName);
        assertEquals(30, Settings.mapWidth);
        assertEquals(15, Settings.mapHeight);
    }

    @Test
    public void mapSizeOutOfRangeIsRefused() throws Exception {
        Main main = Phone.start();
        // Width 0 and sizes of 256 are out of range; 256 would not fit in the one header byte that
        // a size takes.
        String[][] sizes = {{"0", "15"}, {"256", "15"}, {"20", "256"}};
        for (String[] size : sizes) {
            main.display.setCurrent(new MapSettingsForm(main, new ReturnHandler(main)));
            MapSettingsForm form = Phone.shown(main, MapSettingsForm.class);
            ((TextField) Phone.field(form, "widthField")).setString(size[0]);
            ((TextField) Phone.field(form, "heightField")).setString(size[1]);
            Phone.choose(form, "Start");
            // Each size is refused with alert 84, and the editor never opens.
            assertEquals(Main.lang(84), Phone.alertText(main));
            assertFalse(main.display.getCurrent() instanceof LevelEditorCanvas);
        }
    }

    @Test
    public void tilesFillAndClearAreWrittenToTheLevelFile() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/one.lvl", "20", "15");
        startAndExit(editor);
        layerAndTile(editor, 0, 13);
        moveTo(editor, 0, 1);
        Phone.press(editor, Settings.key1, Settings.key5);
        // Tile 74 on layer 1 is cell 75, which is saved as byte 2 in layer 1's slot.
        layerAndTile(editor, 1, 74);
        moveTo(editor, 2, 2);
        Phone.press(editor, Settings.key9);
        moveTo(editor, 3, 4);
        // Fire at (3, 4) fills the rectangle from the key 9 anchor at (2, 2), rows 2 to 3 and
        // columns 2 to 4; key 0 then clears only (3, 4).
        Phone.press(editor, Settings.keyFire, Settings.key0);
        // A fill and a clear dragged one tile back from the anchor
        moveTo(editor, 7, 7);
        Phone.press(editor, Settings.key9);
        moveTo(editor, 6, 6);
        Phone.press(editor, Settings.keyFire);
        moveTo(editor, 6, 7);
        Phone.press(editor, Settings.key9);
        moveTo(editor, 6, 6);
        Phone.press(editor, Settings.key0, Settings.key9);
        // Tile 360 on layer 9 is cell 361, which is saved as byte 2 in the third slot of its cell.
        layerAndTile(editor, 9, 360);
        place(editor, 5, 5);
        // The add button places the tile at the cursor
        moveTo(editor, 6, 6);
        // The tap at x 5, y one tile plus 5 falls on the add button; it places the layer 9 tile at
        // (6, 6).
        editor.pointerPressed(5, Settings.tileSize + 5);
        editor.pointerReleased(5, Settings.tileSize + 5);
        // The left soft key saves, and alert 62 reports success.
        Phone.press(editor, Settings.keySoftLeft);
        assertEquals(Main.lang(62), Phone.alertText(main));

        byte[] level = Files.readAllBytes(Phone.file("e/one.lvl").toPath());
        // 12 header bytes, three bytes for each of the 300 cells, and one trailing byte make 913.
        assertEquals(12 + 15 * 20 * 3 + 1, level.length);
        // The header begins with 15 rows and 20 columns; the theme byte is 0 here.
        assertEquals("[15, 20, 0, 1, 0, 2, 1, 1, 0, 0, 0, 0]", Arrays.toString(Arrays.copyOf(level, 12)));
        int[] expected = new int[15 * 20 * 3];
        expected[0] = 14;
        expected[3] = 13;
        for (int row = 2; row <= 3; row++) {
            for (int col = 2; col <= 4; col++) {
                // The tile byte index is (row * 20 + col) * 3 + slot, where slot 0 is layer 0,
                // slot 1 is layer 1 and slot 2 is layer 9. For example, (2, 3) in slot 1 is 43 * 3
                // + 1 = 130.
                expected[(row * 20 + col) * 3 + 1] = 2;
            }
        }
        expected[(3 * 20 + 4) * 3 + 1] = 0;
        expected[(7 * 20 + 6) * 3 + 1] = 2;
        expected[(7 * 20 + 7) * 3 + 1] = 2;
        expected[(5 * 20 + 5) * 3 + 2] = 2;
        expected[(6 * 20 + 6) * 3 + 2] = 2;
        for (int i = 0; i < expected.length; i++) {
            assertEquals("tile byte " + i, expected[i], level[12 + i]);
        }
        // The written file also passes FileChecker.
        assertEquals(1, FileChecker.checkFile("file:///e/one.lvl"));
    }

    @Test
    public void saveNeedsTheStartAndTheExitAndAPlaceToWrite() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/two.lvl", "5", "5");
        // Saving an empty map is refused with alert 112. The alert replaces the editor, so the
        // editor is shown again before more keys are pressed.
        Phone.press(editor, Settings.keySoftLeft);
        assertEquals(Main.lang(112), Phone.alertText(main));
        main.display.setCurrent(editor);
        layerAndTile(editor, 0, 13);
        place(editor, 0, 0);
        Phone.press(editor, Settings.keySoftLeft);
        assertEquals("the exit alone", Main.lang(112), Phone.alertText(main));
        // A refused save writes no file.
        assertFalse(Phone.file("e/two.lvl").exists());

        // A path inside a folder that does not exist gets alert 111, even with the start and the
        // exit placed.
        editor = Phone.newMap(main, "e/missing/two.lvl", "5", "5");
        startAndExit(editor);
        Phone.press(editor, Settings.keySoftLeft);
        assertEquals(Main.lang(111), Phone.alertText(main));
    }

    /**
     * Collects every nonzero cell of every layer as "layer:row col" mapped to its value. The
     * TreeMap fixes the order, so two snapshots compare equal.
     */
    private static Map<String, String> snapshot() throws Exception {
        Map<String, String> cells = new TreeMap<>();
        TiledLayer[] layers = Phone.layers();
        for (int layer = 0; layer < layers.length; layer++) {
            for (int row = 0; row < layers[layer].getRows(); row++) {
                for (int col = 0; col < layers[layer].getColumns(); col++) {
                    if (layers[layer].getCell(col, row) != 0) {
                        cells.put(layer + ":" + row + " " + col, "" + layers[layer].getCell(col, row));
                    }
                }
            }
        }
        return cells;
    }

    /**
     * The editor's object tables for layers 2 to 8, one Hashtable each, read by field name.
     */
    private static final String[] TABLES = {"layer2Objects", "layer3Objects", "layer4Objects",
        "layer5Objects", "layer6Objects", "layer7Objects", "layer8Objects"};

    /**
     * Flattens all records into "table key" mapped to the record's ints as text, so the objects
     * can be compared after a reload.
     */
    private static Map<String, String> objects(LevelEditorCanvas editor) throws Exception {
        Map<String, String> objects = new TreeMap<>();
        for (String table : TABLES) {
            Hashtable<?, ?> records = (Hashtable<?, ?>) Phone.field(editor, table);
            for (Enumeration<?> keys = records.keys(); keys.hasMoreElements(); ) {
                Object key = keys.nextElement();
                objects.put(table + " " + key, Arrays.toString((int[]) records.get(key)));
            }
        }
        return objects;
    }

    @Test
    public void everyObjectKindSurvivesSaveAndReopenAndRemovalClearsItsCells() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/all.lvl", "40", "40");
        ((MapSettingsForm) Phone.field(editor, "settings")).themeChoice.setSelectedIndex(2, true);
        // The theme chosen just above, index 2, is saved as header byte 2, which is checked after
        // the reload.
        startAndExit(editor);
        // A second layer 2 object next to the start makes two records on that layer.
        layerAndTile(editor, 2, 328);
        place(editor, 3, 3);
        // Each row gives a layer and then its tiles: five on layer 3, twelve on layer 4 and one on
        // layer 5. They are placed 13 rows and 10 columns apart; for example, the sixth tile goes
        // to ((6 - 1) / 4 * 13, (6 - 1) % 4 * 10) = (13, 10).
        int[][] kinds = {{3, 329, 330, 331, 332, 407}, {4, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344},
            {5, 345}};
        for (int[] kind : kinds) {
            for (int k = 1; k < kind.length; k++) {
                layerAndTile(editor, kind[0], kind[k]);
                place(editor, ((k - 1) / 4) * 13, ((k - 1) % 4) * 10);
            }
        }
        // Each tile on layer 6 is placed twice and each on layer 7 three times. Every series makes
        // a single record, so the four tiles give four records per layer.
        for (int layer = 6; layer <= 7; layer++) {
            for (int k = 0; k < 4; k++) {
                layerAndTile(editor, layer, (layer == 6 ? 346 : 350) + k);
                place(editor, 0, k * 10);
                place(editor, 5, k * 10);
                if (layer == 7) {
                    place(editor, 10, k * 10);
                }
            }
        }
        // The two placements on layer 8 also make a single record.
        layerAndTile(editor, 8, 355);
        place(editor, 0, 0);
        place(editor, 3, 3);
        Phone.press(editor, Settings.keySoftLeft);
        assertEquals(Main.lang(62), Phone.alertText(main));
        Map<String, String> cells = snapshot();
        Map<String, String> objects = objects(editor);
        // 2 + 5 + 12 + 1 + 4 + 4 + 1 = 29 records in all.
        assertEquals(2 + 5 + 12 + 1 + 4 + 4 + 1, objects.size());
        assertEquals(1, FileChecker.checkFile("file:///e/all.lvl"));

        ReturnHandler menu = new ReturnHandler(main);
        // Built with 1 and the file URL, the canvas loads the saved level. layers is a static
        // field, so snapshot now reads the reopened editor's cells.
        LevelEditorCanvas reopened = new LevelEditorCanvas(main, menu, new MapSettingsForm(main, menu), 1, "file:///e/all.lvl");
        assertEquals(cells, snapshot());
        assertEquals(objects, objects(reopened));
        byte[] saved = Files.readAllBytes(Phone.file("e/all.lvl").toPath());
        // Saving the reloaded level unchanged must give the same bytes.
        Phone.press(reopened, Settings.keySoftLeft);
        assertEquals(2, saved[2]);
        assertEquals(Arrays.toString(saved), Arrays.toString(Files.readAllBytes(Phone.file("e/all.lvl").toPath())));

        // Each key is "layerNObjects row col", and character 5 of the table name is the layer
        // digit. Key 0 on the record's key cell removes the whole object, including the cells of
        // its other placements.
        for (String object : objects.keySet()) {
            String[] parts = object.split(" ");
            int layer = parts[0].charAt(5) - '0';
            layer(reopened, layer);
            moveTo(reopened, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            Phone.press(reopened, Settings.key0);
        }
        // Only layer 0 cells may remain, as the exit is a plain tile there.
        assertEquals("{}", objects(reopened).toString());
        for (String cell : snapshot().keySet()) {
            assertTrue("cell left behind " + cell, cell.startsWith("0:"));
        }
    }

    @Test
    public void leavingAsksToContinueToTheMenuOrCancelToTheEditor() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/one.lvl", "20", "15");
        // The right soft key asks through an InfoForm: answer 50 returns to the same editor
        // instance, and answer 49 goes to the menu.
        Phone.press(editor, Settings.keySoftRight);
        Phone.choose(Phone.shown(main, InfoForm.class), Main.lang(50));
        assertTrue(Phone.shown(main, LevelEditorCanvas.class) == editor);
        Phone.press(editor, Settings.keySoftRight);
        Phone.choose(Phone.shown(main, InfoForm.class), Main.lang(49));
        Phone.shown(main, ReturnHandler.class);
    }

    @Test
    public void valueFormGivesNewObjectsItsValues() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/one.lvl", "20", "15");
        // Alt 1 opens the value form; command 17 puts the typed values into Settings and returns
        // to the editor.
        Phone.press(editor, Settings.keyAlt1);
        ValueInputForm form = Phone.shown(main, ValueInputForm.class);
        form.defaultDelayField.setString("77");
        form.startLivesField.setString("9");
        form.spawnDelayField.setString("4");
        form.startGoldField.setString("120");
        Phone.choose(form, Main.lang(17));
        Phone.shown(main, LevelEditorCanvas.class);
        assertEquals(77, Settings.defaultDelay);
        assertEquals(120, Settings.startGold);

        layerAndTile(editor, 5, 345);
        place(editor, 0, 0);
        layerAndTile(editor, 6, 346);
        place(editor, 2, 2);
        place(editor, 6, 2);
        layerAndTile(editor, 8, 355);
        place(editor, 4, 4);
        place(editor, 5, 5);
        Map<String, String> objects = objects(editor);
        // Records keep a one-based row and column together with the form's values. The layer 5
        // object at (0, 0) is [1, 1, 77] with the delay 77. The layer 6 pair at (2, 2) and (6, 2)
        // holds 9 and 4 and the points 3, 3 and 7, 3. The layer 8 pair at (4, 4) and (5, 5) begins
        // with the gold 120.
        assertEquals("[1, 1, 77]", objects.get("layer5Objects 0 0"));
        assertEquals("[3, 9, 4, 3, 3, 7, 3]", objects.get("layer6Objects 2 2"));
        assertEquals("[120, 5, 5, 1, 6, 6, 1]", objects.get("layer8Objects 4 4"));
    }
}
