/*
 * Serialises an editor level: a three-byte header, then counts and fixed-length records for each
 * object table, then one byte per tile layer for every cell, and last the cages. Every value goes
 * through DataOutputStream.write, which keeps only the low 8 bits, so counts, record values and
 * tile offsets must lie in 0..255. A failure anywhere prints the exception and returns -1.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Writes the level file that loadLevel, MapLoader and FileChecker read. Every value is one
 * unsigned byte.
 */
public final class MapExporter
{

    /**
     * Returns 0 when the file is written and -1 when it is not.
     */
    public final int exportMap(int rows, int columns, int theme, Hashtable switches, Vector switchKeys,
                               Hashtable terminals, Vector terminalKeys, Hashtable crawlers, Vector crawlerKeys,
                               Hashtable layer7Objects, Vector layer7Keys, Hashtable layer6Objects, Vector layer6Keys,
                               Hashtable connectors, Vector connectorKeys, TiledLayer[] layers, String path,
                               Hashtable cages, Vector cageKeys)
    {
        try
        {
            FileConnection connection = (FileConnection)Connector.open(path, Connector.READ_WRITE);

            if(connection.exists())
            {
                connection.truncate(0);
            }
            else
            {
                connection.create();
            }

            DataOutputStream out = connection.openDataOutputStream();
            out.write(rows);
            out.write(columns);
            out.write(theme);
            out.write(switchKeys.size());
            out.write(terminalKeys.size());
            writeRecords(out, switches, switchKeys, 3);
            writeRecords(out, terminals, terminalKeys, 3);
            out.write(crawlerKeys.size());
            writeRecords(out, crawlers, crawlerKeys, 3);
            out.write(layer7Keys.size());
            // The combined count lets a reader find the layer 6 count as the difference; MapLoader
            // skips 9 bytes per layer 7 record and 7 for the rest.
            out.write(layer7Keys.size() + layer6Keys.size());
            writeRecords(out, layer7Objects, layer7Keys, 9);
            writeRecords(out, layer6Objects, layer6Keys, 7);
            out.write(connectorKeys.size());
            writeRecords(out, connectors, connectorKeys, 7);

            for(int row = 0; row < rows; row++)
            {
                for(int column = 0; column < columns; column++)
                {
                    // Per cell the layers go in MapLoader.tileLayers order, so the block is rows x
                    // columns x 3 bytes.
                    for(int i = 0; i < MapLoader.tileLayers.length; i++)
                    {
                        int cell = layers[MapLoader.tileLayers[i]].getCell(column, row);
                        // Tiles are stored relative to each layer's first tile, 0 meaning empty: a
                        // layer 1 cell of 80 is written as 80 - 73 = 7, and MapLoader adds 73
                        // back.
                        out.write(cell == 0 ? 0 : cell - MapLoader.firstTiles[i]);
                    }
                }
            }

            out.write(cageKeys.size());
            writeRecords(out, cages, cageKeys, 3);
            out.close();
            connection.close();
            return 0;
        }
        catch(Exception e)
        {
            System.out.println(e);
            return -1;
        }
    }

    // Records go in the order of their keys
    private static void writeRecords(DataOutputStream out, Hashtable table, Vector keys, int length) throws IOException
    {
        for(int i = 0; i < keys.size(); i++)
        {
            // Each key must map to an int[] of at least length values; a missing key throws, which
            // exportMap turns into -1.
            int[] data = (int[])table.get(keys.elementAt(i));

            for(int j = 0; j < length; j++)
            {
                out.write(data[j]);
            }
        }
    }
}
