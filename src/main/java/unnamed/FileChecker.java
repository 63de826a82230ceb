/*
 * Checks whether a file can be read as a map: positive row and column bytes, enough remaining data
 * and a third byte no greater than 2. A second constructor turns an exception into an alert.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class FileChecker
{

    public FileChecker()
    {
    }

    public FileChecker(Exception e)
    {
        Main midlet = new Main();
        // The alert text joins two language strings with the exception's toString and its message.
        midlet.alert(Main.lang(64)
                   + e.toString() + "\n" + Main.lang(65) + e.getMessage());
    }

    /**
     * Returns 1 for an accepted file and -1 otherwise, including on any IOException while opening
     * or reading.
     */
    static int checkFile(String filename)
    {
        try
        {
            FileConnection fileConn = (FileConnection)Connector.open(filename);
            DataInputStream is = fileConn.openDataInputStream();
            int rows = is.read();
            int columns = is.read();

            // More than rows * columns * 3 + 4 bytes must remain after the two size bytes; 10 by
            // 10 needs more than 304.
            if(rows * columns * 3 + 4 >= is.available())
            {
                return -1;
            }

            // A size byte read at end of stream comes back as -1 and is rejected here.
            if(rows <= 0 || columns <= 0)
            {
                return -1;
            }

            int theme = is.read();

            if(theme > 2)
            {
                return -1;
            }

            is.close();
            fileConn.close();
            return 1;
        }
        catch(IOException ex)
        {
            return -1;
        }
    }
}
