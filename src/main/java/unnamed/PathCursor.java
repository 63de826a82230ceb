package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The browser's place in the file system. basePath is "" at the roots, else a path such as
 * "e/levels/". Each scan fills the list view with the entries there.
 */
public final class PathCursor
{

    String basePath = "";
    private ScrollableListView listView;
    private boolean scanned;
    private Image folderImage;
    private Image fileImage;

    public PathCursor(ScrollableListView listView)
    {
        this.listView = listView;

        try
        {
            folderImage = Image.createImage("/res/folder.png");
            fileImage = Image.createImage("/res/file.png");
        }
        catch(IOException e)
        {
            new FileChecker(e);
        }
    }

    /**
     * The first call lists the roots. Later calls first follow the selected entry: ".." goes up
     * one folder and "name/" goes into it.
     */
    public final void scan()
    {
        try
        {
            String path = basePath;
            Enumeration names;
            FileConnection folder = null;

            if(scanned)
            {
                // On the first call there is no entry list yet to follow, so the roots are listed
                // instead.
                String selected = (String)listView.items.elementAt(listView.selectedIndex);

                if(selected.equals(".."))
                {
                    // This cuts back to the slash before the last folder. "e/levels/" becomes
                    // "e/", and "e/" becomes "", which lists the roots again.
                    path = path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1);
                }
                else
                {
                    // Folder names end in "/", so the path keeps its trailing slash.
                    path = path + selected;
                }
            }

            // The list changes only once the new place could be read.
            if(path.length() == 0)
            {
                names = FileSystemRegistry.listRoots();
            }
            else
            {
                folder = (FileConnection)Connector.open("file:///" + path, Connector.READ);
                names = folder.list();
                folder.close();
            }

            // New lists are filled and then put in place, as the screen may be drawing the old ones.
            Vector items = new Vector();
            Vector textLines = new Vector();
            Vector images = new Vector();

            // ".." is offered only inside a folder, never at the roots.
            if(folder != null)
            {
                addEntry("..", items, textLines, images);
            }

            while(names.hasMoreElements())
            {
                addEntry((String)names.nextElement(), items, textLines, images);
            }

            // On failure this line is not reached, so basePath keeps the old place and the next
            // scan starts from there.
            basePath = path;
            scanned = true;
            listView.items = items;
            listView.textLines = textLines;
            listView.images = images;
            listView.reset();
        }
        catch(IOException e)
        {
            new FileChecker(e);
        }
    }

    private void addEntry(String name, Vector items, Vector textLines, Vector images)
    {
        items.addElement(name);
        textLines.addElement(listView.truncate(name));

        // ".." has no trailing slash but still shows the folder icon.
        if(name.endsWith("/") || name.equals(".."))
        {
            images.addElement(folderImage);
        }
        else
        {
            images.addElement(fileImage);
        }
    }

    /**
     * The path without its leading part where the whole would be wider than width.
     */
    public final String fitLabel(Font font, int width)
    {
        String label = basePath;

        // Drops one leading character at a time. The result can be "" when even one character is
        // too wide.
        while(label.length() > 0 && font.stringWidth("/" + label) > width)
        {
            label = label.substring(1);
        }

        return label;
    }
}
