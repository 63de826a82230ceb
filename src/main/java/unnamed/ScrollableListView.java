/*
 * Draws a scrolling list of text lines and icons with a highlight image behind the selected row,
 * and moves the selection with wrap-around. The visible window runs from topIndex up to, but not
 * including, visibleRows; both move together so the window stays pageRows tall. Row height and
 * positions come from Settings.tileSize. A static helper copies one stream into another.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableListView
{

    private Font font;
    public int selectedIndex;
    private int topIndex;
    /**
     * End index of the visible window, exclusive, not a row count.
     */
    private int visibleRows;
    private int pageRows;
    public Vector items;
    public Vector textLines;
    public Vector images;
    private int displayHeight;
    private int barWidth;
    private int listTop;
    private int listHeight;
    private int textX;
    private Image scrollBar;

    public ScrollableListView(int height,  int width)
    {
        displayHeight = height;
        barWidth = width;
        // listTop is 25 only while listHeight is computed, then becomes tileSize + 13; for height
        // 320 and tileSize 16, listHeight is 255, pageRows 15 and listTop 29.
        listTop = 25;
        listHeight = displayHeight - 40 - listTop;
        textX = 19;
        font = Font.getFont(Font.FACE_SYSTEM,  Font.STYLE_PLAIN,  Font.SIZE_SMALL);
        listTop = Settings.tileSize + 13;
        selectedIndex = 0;
        topIndex = 0;
        items = new Vector();
        textLines = new Vector();
        images = new Vector();
        pageRows = listHeight / Settings.tileSize;
        visibleRows = pageRows;
        buildScrollBar();
    }

    private void buildScrollBar()
    {
        // The highlight is one tile tall and barWidth wide: an outline, then 25 fills in the same
        // colour with x stepping by barWidth / 25 (9 for a width of 240).
        scrollBar = Image.createImage(barWidth,  Settings.tileSize);
        Graphics g = scrollBar.getGraphics();
        g.setColor(115,  65,  0);
        g.drawRect(0,  0,  barWidth,  Settings.tileSize);
        int i = 0;

        for(int x = 0; x < 25; x++)
        {
            g.setColor(115,  65,  0);
            g.fillRect(i - 9,  1,  i,  Settings.tileSize + 2);
            i += barWidth / 25;
        }
    }

    public final String truncate(String s)
    {
        // When the text is wider than barWidth - textX, characters are dropped from the end one at
        // a time until the rest plus "..." fits, so at least one character goes.
        if(barWidth - textX < font.stringWidth(s))
        {
            String shortened = s;
            int length = shortened.length();
            int dotsWidth = font.stringWidth("...");

            do
            {
                length--;
                shortened = shortened.substring(0,  length);
            }
            while(barWidth - textX - dotsWidth <= font.stringWidth(shortened));

            s = shortened + "...";
        }

        return s;
    }

    public final void drawList(Graphics g)
    {
        int i = 0;
        // The highlight's y is the selected row's offset inside the window times the tile size.
        g.drawImage(scrollBar,  0,  listTop + Settings.tileSize * (selectedIndex - topIndex),  0);
        g.setColor(200,  150,  0);
        g.setFont(font);
        int j = textLines.size();
        // Text and icons are each capped by their own vector size, so a shorter icon list leaves
        // later rows without an icon.
        int k = visibleRows < j ? visibleRows : j;

        for(int l = topIndex; l < k; l++)
        {
            g.drawString((String)textLines.elementAt(l),  textX,  listTop + i * Settings.tileSize + 1,  0);
            i++;
        }

        i = 0;
        j = images.size();
        k = visibleRows < j ? visibleRows : j;

        for(int l = topIndex; l < k; l++)
        {
            g.drawImage((Image)images.elementAt(l),  1,  listTop + i * Settings.tileSize + 1,  0);
            i++;
        }
    }

    public final void moveUp()
    {
        int i = textLines.size();

        if(i == 0)
        {
            return;
        }

        // Moving up from the first row wraps to the last and shows the final page: with 20 lines
        // and 15 rows per page, selection becomes 19 and the window 5 to 20.
        if(selectedIndex <= 0)
        {
            selectedIndex = i - 1;
            visibleRows = i > pageRows ? i : pageRows;
            topIndex = i > pageRows ? i - pageRows : 0;
        }
        else
        {
            // The window scrolls up one row when the selection is within 3 rows of its top and the
            // window is not already at the start.
            if(topIndex > 0 && selectedIndex - topIndex < 3)
            {
                topIndex--;
                visibleRows--;
            }

            selectedIndex--;
        }
    }

    public final void moveDown()
    {
        int i = textLines.size();

        if(i == 0)
        {
            return;
        }

        // Moving down from the last row wraps to the top through reset.
        if(selectedIndex >= i - 1)
        {
            reset();
        }
        else
        {
            // The window scrolls down when lines remain below it and the selection is more than
            // pageRows - 4 rows below its top; with 15 rows per page that starts at offset 12.
            if(visibleRows < i && selectedIndex - topIndex > pageRows - 4)
            {
                topIndex++;
                visibleRows++;
            }

            selectedIndex++;
        }
    }

    public final void reset()
    {
        selectedIndex = 0;
        visibleRows = pageRows;
        topIndex = 0;
    }

    /**
     * Sets nothing up; the drawing and movement methods need the two-argument constructor.
     */
    public ScrollableListView()
    {
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or less, and a negative skip(0) ends it
     * before any read; neither stream is closed or flushed here.
     */
    public static void copyStream(InputStream in,  OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        long skipped = in.skip(0);

        if(skipped < 0)
        {
            return;
        }

        int count;

        while((count = in.read(buffer)) > 0)
        {
            out.write(buffer,  0,  count);
        }
    }
}
