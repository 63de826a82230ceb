package unnamed;

import javax.microedition.lcdui.Form;

/**
 * Puts a text resource on a form, one line after another.
 */
public final class TileOverlay
{

    static void appendText(Form form, String fileName)
    {
        String[] lines = new LineReader().readLines(fileName);

        for(int i = 0; i < lines.length; i++)
        {
            // Each line gets its own newline so it starts a new row on the form.
            form.append(lines[i] + "\n");
        }
    }
}
