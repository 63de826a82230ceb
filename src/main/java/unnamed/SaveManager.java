/*
 * Serialises the edited Settings fields with a DataOutputStream into one byte array and stores it
 * as the single record of the settings store. The layout is purely positional, so
 * Main.loadSettings must read the same types in the same order. Construction does the whole save;
 * the object holds nothing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Each new SaveManager writes the Settings values that the screens edit to one record of the
 * record store. Main reads them back in the same order at start.
 */
public final class SaveManager
{

    /**
     * Shared with Main.loadSettings so both open the same store.
     */
    static final String STORE_NAME = "settings";

    public SaveManager()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Field order here is the record format: a field added, moved or retyped must change
            // in Main.loadSettings at the same place, or every later value is misread.
            out.writeUTF(Settings.mapName);
            out.writeInt(Settings.mapHeight);
            out.writeInt(Settings.mapWidth);
            out.writeInt(Settings.defaultDelay);
            out.writeInt(Settings.startLives);
            out.writeInt(Settings.spawnDelay);
            out.writeInt(Settings.maxPlayers);
            out.writeInt(Settings.startGold);
            out.writeBoolean(Settings.firstOption);
            out.writeBoolean(Settings.showBackground);
            out.writeBoolean(Settings.showMemory);
            out.writeUTF(Settings.languageCode);
            out.writeUTF(Settings.gameFolder);
            out.writeUTF(Settings.archivePrefix);
            out.writeInt(Settings.keySoftLeft);
            out.writeInt(Settings.keySoftRight);
            out.writeInt(Settings.keyFire);
            out.writeInt(Settings.keyUp);
            out.writeInt(Settings.keyDown);
            out.writeInt(Settings.keyLeft);
            out.writeInt(Settings.keyRight);
            out.writeInt(Settings.keyAlt1);
            out.writeInt(Settings.keyAlt2);
            out.writeInt(Settings.keyClear);
            out.writeInt(Settings.keyHash);
            out.writeInt(Settings.keyStar);
            out.writeInt(Settings.key0);
            out.writeInt(Settings.key1);
            out.writeInt(Settings.key2);
            out.writeInt(Settings.key3);
            out.writeInt(Settings.key4);
            out.writeInt(Settings.key5);
            out.writeInt(Settings.key6);
            out.writeInt(Settings.key7);
            out.writeInt(Settings.key8);
            out.writeInt(Settings.key9);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);

            // The first save adds the record, which takes ID 1 in a new store; later saves
            // overwrite that record.
            if(store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        }
        catch(Exception e)
        {
            // Failures, such as a null string setting in writeUTF or a full store, are printed and
            // not rethrown, so callers get no exception from a failed save.
            System.out.println("Settings not saved: " + e);
        }
    }
}
