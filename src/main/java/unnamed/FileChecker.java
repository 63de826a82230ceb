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
        Main info = new Main();
        info.alert(Main.lang(64)
                   + e.toString() + "\n" + Main.lang(65) + e.getMessage());
    }

    static int checkFile(String filename)
    {
        try
        {
            FileConnection fileConn = (FileConnection)Connector.open(filename);
            DataInputStream is = fileConn.openDataInputStream();
            int width = is.read();
            int height = is.read();

            if(width * height * 3 + 4 >= is.available())
            {
                return -1;
            }

            if(width <= 0 || height <= 0)
            {
                return -1;
            }

            int data = is.read();

            if(data > 2)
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
