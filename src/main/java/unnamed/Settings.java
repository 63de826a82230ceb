/*
 * Static settings shared by the forms: map name and size, export folder and prefix, language,
 * display options, tile size and key codes. resetDefaults restores every field here except
 * selectedTiles, so a new field needs its default written in both places.
 */
package unnamed;

public final class Settings
{

    static boolean firstOption = true;
    static String mapName = "";
    /**
     * MapSettingsForm opens the editor only for sizes 1 to 255, but its Back command can store
     * other values here.
     */
    static int mapHeight = 10;
    static int mapWidth = 10;
    static int unitCount = 0;
    static int defaultDelay = 183;
    static int startLives = 5;
    static int startGold = 50;
    static int spawnDelay = 0;
    static int maxPlayers = 2;
    /**
     * OptionsForm shows "en" as its second entry and any other code as "pl".
     */
    static String languageCode = "en";
    static String archivePrefix = "";
    static int difficulty = 1;
    static String gameFolder = "e:/mygame";
    static boolean showBackground = true;
    static boolean showMemory = true;
    /**
     * Row height in ScrollableListView and the height of its highlight image.
     */
    static int tileSize = 16;
    static int[] selectedTiles = {0, 73, 327, 329, 333, 345, 346, 350, 355, 359};
    static int keyClear = -8;
    static int keySoftLeft = -6;
    static int keySoftRight = -7;
    static int keyUp = -1;
    static int keyDown = -2;
    static int keyLeft = -3;
    static int keyRight = -4;
    static int keyFire = -5;
    static int keyAlt1 = -11;
    static int keyAlt2 = -10;
    /**
     * The digit, hash and star values equal the character codes of '1' to '9', '0', '#' and '*',
     * which MIDP uses for those keys.
     */
    static int key1 = 49;
    static int key2 = 50;
    static int key3 = 51;
    static int key4 = 52;
    static int key5 = 53;
    static int key6 = 54;
    static int key7 = 55;
    static int key8 = 56;
    static int key9 = 57;
    static int key0 = 48;
    static int keyHash = 35;
    static int keyStar = 42;

    static void resetDefaults()
    {
        firstOption = true;
        mapName = "";
        mapHeight = 10;
        mapWidth = 10;
        unitCount = 0;
        defaultDelay = 183;
        startLives = 5;
        startGold = 50;
        spawnDelay = 0;
        maxPlayers = 2;
        languageCode = "en";
        archivePrefix = "";
        difficulty = 1;
        gameFolder = "e:/mygame";
        showBackground = true;
        keyClear = -8;
        keySoftLeft = -6;
        keySoftRight = -7;
        keyUp = -1;
        keyDown = -2;
        keyLeft = -3;
        keyRight = -4;
        keyFire = -5;
        keyAlt1 = -11;
        keyAlt2 = -10;
        key1 = 49;
        key2 = 50;
        key3 = 51;
        key4 = 52;
        key5 = 53;
        key6 = 54;
        key7 = 55;
        key8 = 56;
        key9 = 57;
        key0 = 48;
        keyHash = 35;
        keyStar = 42;
        showMemory = true;
        tileSize = 16;
    }
}
