package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Reads the parts of a level file that the editor needs before loadLevel: the header and the
 * tile block of layers 0, 1 and 9.
 */
public final class MapLoader
{

    // Layers kept in the tile block, with the first tile of each
    static final int[] tileLayers = {0, 1, 9};
    static final int[] firstTiles = {0, 73, 359};

    /**
     * Returns {rows, columns, theme}.
     */
    static int[] readHeader(String path) throws IOException
    {
        FileConnection connection = (FileConnection)Connector.open(path, Connector.READ);
        DataInputStream reader = connection.openDataInputStream();
        int[] header = new int[3];
        // read returns -1 at the end of the file, so a short file yields -1 fields instead of an
        // exception.
        header[0] = reader.read();
        header[1] = reader.read();
        header[2] = reader.read();
        reader.close();
        connection.close();
        return header;
    }

    /**
     * A columns x rows layer of 16x16 tiles. For layers 0, 1 and 9 it holds their cells from the
     * tile block; the other layers come back empty.
     */
    static TiledLayer loadLayer(String path, Image tiles, int layer) throws IOException
    {
        FileConnection connection = (FileConnection)Connector.open(path, Connector.READ);
        DataInputStream reader = connection.openDataInputStream();
        int rows = reader.read();
        int columns = reader.read();
        TiledLayer tiledLayer = new TiledLayer(columns, rows, tiles, Settings.tileSize, Settings.tileSize);
        int slot = -1;

        for(int i = 0; i < tileLayers.length; i++)
        {
            if(tileLayers[i] == layer)
            {
                slot = i;
            }
        }

        // Layers outside tileLayers skip the body and come back blank, but at the file's size.
        if(slot >= 0)
        {
            // Skips the theme byte.
            reader.read();
            int switches = reader.read();
            int terminals = reader.read();
            skip(reader, (switches + terminals) * 3);
            skip(reader, reader.read() * 3);
            int layer7Count = reader.read();
            int totalCount = reader.read();
            // The layer-6 count is the total minus the layer-7 count. Layer-7 records are 9 bytes
            // long and layer-6 records are 7.
            skip(reader, layer7Count * 9 + (totalCount - layer7Count) * 7);
            skip(reader, reader.read() * 7);

            for(int row = 0; row < rows; row++)
            {
                for(int column = 0; column < columns; column++)
                {
                    for(int i = 0; i < tileLayers.length; i++)
                    {
                        // Every layer's byte is read for each cell to keep the stream aligned;
                        // only the slot's byte is used.
                        int value = reader.read();

                        if(i == slot && value > 0)
                        {
                            // Undoes MapExporter's subtraction of the layer's first tile.
                            tiledLayer.setCell(column, row, value + firstTiles[i]);
                        }
                    }
                }
            }
        }

        reader.close();
        connection.close();
        return tiledLayer;
    }

    private static void skip(DataInputStream reader, int count) throws IOException
    {
        for(int i = 0; i < count; i++)
        {
            reader.read();
        }
    }
}
