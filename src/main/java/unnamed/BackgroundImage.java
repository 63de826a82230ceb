/*
 * Builds, once at construction, one mutable image the map's size in pixels and covers it with
 * copies of the theme's tile image.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The picture drawn under the map: the theme's image repeated over the whole map.
 */
public final class BackgroundImage
{

    Image image;

    public BackgroundImage(int rows, int columns, int theme) throws IOException
    {
        Image tile = Image.createImage("/res/theme" + theme + ".png");
        image = Image.createImage(columns * Settings.tileSize, rows * Settings.tileSize);
        Graphics g = image.getGraphics();

        // Tiles start at the top left; when the map size is not a multiple of the tile size the
        // last row and column are clipped at the image edge.
        for(int y = 0; y < image.getHeight(); y += tile.getHeight())
        {
            for(int x = 0; x < image.getWidth(); x += tile.getWidth())
            {
                g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
