/*
 * run walks the game folder for relative file names and reads the level before it opens the
 * output, then writes each entry as a local header plus deflated data while keeping that entry's
 * central directory record in memory. The running offset ties these together: each record stores
 * where its entry began, and after the last entry the saved records and the end record are
 * appended. Progress and errors reach the user only as text appended to the form, and back returns
 * to the main menu.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Packs the game folder and the level into one ZIP archive beside the folder, in a thread, and
 * shows how it went. The entries are deflated by DeflateEncoder.
 */
public final class ArchiveCreator extends Form implements CommandListener, Runnable
{

    /**
     * CRC-32 lookup table, built on the first crc32 call and then kept for every later archive.
     */
    private static int[] crcTable;
    private Main midlet;
    private ReturnHandler returnScreen;
    private String extension;
    private Command backCommand;
    // Central directory records, one byte array for each entry written
    private Vector directory = new Vector();
    /**
     * Bytes written to the archive so far; writeEntry stores it as the entry's local header
     * position before adding the header and data lengths.
     */
    private int offset;
    /**
     * DOS-format time and date stamped on every entry of one run, fixed once before the first
     * entry.
     */
    private int dosTime;
    private int dosDate;

    public ArchiveCreator(Main midlet, ReturnHandler returnScreen, String extension)
    {
        super(Main.lang(73));
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        this.extension = extension;
        backCommand = new Command(Main.lang(75),  Command.BACK,  1);
        // Settings are saved before the thread starts, so the values used for this archive are
        // kept even if packing fails.
        new SaveManager();
        append(Main.lang(5) + "\n");
        addCommand(backCommand);
        setCommandListener(this);
        new Thread(this).start();
    }

    public final void run()
    {
        try
        {
            // An empty name would stand for the whole memory card
            if(Settings.gameFolder.length() == 0)
            {
                throw new IOException(Main.lang(9));
            }

            // The trailing slash lets listFiles' relative names be appended directly.
            String folder = "file:///" + Settings.gameFolder + "/";
            Vector names = new Vector();
            listFiles(folder, "", names);
            String level = "file:///" + Settings.mapName;
            // The file list and the level are read before the archive is opened, so a missing
            // level throws here and an existing archive is left untouched.
            byte[] levelData = readFile(level);
            Calendar now = Calendar.getInstance();
            // Hours, minutes and halved seconds packed into 5, 6 and 5 bits; 14:30:59 gives 14<<11
            // | 30<<5 | 29 = 29661.
            dosTime = now.get(Calendar.HOUR_OF_DAY) << 11 | now.get(Calendar.MINUTE) << 5 | now.get(Calendar.SECOND) / 2;
            // Years since 1980 fill the top 7 bits, then month and day; Calendar months count from
            // 0, hence the + 1.
            dosDate = (now.get(Calendar.YEAR) - 1980) << 9 | (now.get(Calendar.MONTH) + 1) << 5 | now.get(Calendar.DAY_OF_MONTH);
            FileConnection connection = (FileConnection)Connector.open("file:///" + Settings.gameFolder + extension, Connector.READ_WRITE);

            if(connection.exists())
            {
                connection.truncate(0);
            }
            else
            {
                connection.create();
            }

            OutputStream out = connection.openOutputStream();

            for(int i = 0; i < names.size(); i++)
            {
                String name = (String)names.elementAt(i);
                writeEntry(out, name, readFile(folder + name));
            }

            // The level goes last, named archivePrefix plus the part of its path after the final
            // slash, so a path ending in "/a.map" becomes archivePrefix + "a.map".
            writeEntry(out, Settings.archivePrefix + level.substring(level.lastIndexOf('/') + 1), levelData);
            int directoryStart = offset;

            for(int i = 0; i < directory.size(); i++)
            {
                byte[] record = (byte[])directory.elementAt(i);
                out.write(record);
                // After this loop offset - directoryStart is the directory's length in bytes.
                offset += record.length;
            }

            ByteArrayOutputStream end = new ByteArrayOutputStream();
            // End of central directory record: signature, two zero disk numbers, the entry count
            // twice, directory size and start, and a zero comment length.
            writeInt(end, 0x06054b50);
            writeShort(end, 0);
            writeShort(end, 0);
            writeShort(end, directory.size());
            writeShort(end, directory.size());
            writeInt(end, offset - directoryStart);
            writeInt(end, directoryStart);
            writeShort(end, 0);
            out.write(end.toByteArray());
            out.close();
            connection.close();
            append(Main.lang(6) + directory.size());
        }
        catch(Exception e)
        {
            // Any failure, including the empty folder check, ends the run with the exception text
            // appended to the form.
            append(Main.lang(64) + e.toString());
        }
    }

    // Adds the files below folder + relative to names, as paths relative to folder
    private void listFiles(String folder, String relative, Vector names) throws IOException
    {
        FileConnection connection = (FileConnection)Connector.open(folder + relative, Connector.READ);
        Enumeration list = connection.list();
        connection.close();

        while(list.hasMoreElements())
        {
            String name = relative + list.nextElement();

            // Directories in a listing end in "/", which drives the recursion; "maps/" is listed
            // again as folder + "maps/" and its files come back as "maps/a.png".
            if(name.endsWith("/"))
            {
                listFiles(folder, name, names);
            }
            else
            {
                names.addElement(name);
            }
        }
    }

    private static byte[] readFile(String path) throws IOException
    {
        FileConnection connection = (FileConnection)Connector.open(path, Connector.READ);
        InputStream in = connection.openInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ScrollableListView.copyStream(in, data);
        in.close();
        connection.close();
        return data.toByteArray();
    }

    // Writes the local header and the deflated data, and keeps the central directory record
    private void writeEntry(OutputStream out, String name, byte[] data) throws IOException
    {
        byte[] packed = deflate(data);
        byte[] nameBytes = name.getBytes("UTF-8");
        // The CRC covers the uncompressed bytes, while both headers carry the packed and the
        // original size.
        int crc = crc32(data);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, 0x04034b50);
        writeHeaderFields(header, crc, packed.length, data.length, nameBytes.length);
        header.write(nameBytes);
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        writeInt(record, 0x02014b50);
        writeShort(record, 20);
        writeHeaderFields(record, crc, packed.length, data.length, nameBytes.length);
        writeShort(record, 0);
        writeShort(record, 0);
        writeShort(record, 0);
        writeInt(record, 0);
        // Offset of this entry's local header, taken before offset grows below.
        writeInt(record, offset);
        record.write(nameBytes);
        directory.addElement(record.toByteArray());
        out.write(header.toByteArray());
        out.write(packed);
        offset += header.size() + packed.length;
    }

    // The fields that the local header and the central directory share
    private void writeHeaderFields(ByteArrayOutputStream out, int crc, int packedSize, int size, int nameLength)
    {
        // Version needed 20, no flags, method 8 (deflate), then the run's time and date, CRC,
        // sizes, name length and a zero extra length.
        writeShort(out, 20);
        writeShort(out, 0);
        writeShort(out, 8);
        writeShort(out, dosTime);
        writeShort(out, dosDate);
        writeInt(out, crc);
        writeInt(out, packedSize);
        writeInt(out, size);
        writeShort(out, nameLength);
        writeShort(out, 0);
    }

    /**
     * Every byte goes in as a literal. A block is written when the encoder is full and at the
     * end, and the bit buffer is drained after each.
     */
    static byte[] deflate(byte[] data)
    {
        BitWriter writer = new BitWriter(65536);
        DeflateEncoder encoder = new DeflateEncoder(writer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[65536];
        int start = 0;

        for(int i = 0; i < data.length; i++)
        {
            encoder.addLiteral(data[i] & 255);

            if(encoder.isFull())
            {
                // The block is flagged final when it ends at the last byte, so no empty block
                // follows it.
                encoder.writeBlock(data, start, i + 1 - start, i + 1 == data.length);
                start = i + 1;
                drain(writer, chunk, out);
            }
        }

        // Runs when bytes remain after the last full block, or for empty input, which still needs
        // one final block to be a complete stream.
        if(start < data.length || data.length == 0)
        {
            encoder.writeBlock(data, start, data.length - start, true);
        }

        writer.flushBits();
        drain(writer, chunk, out);
        return out.toByteArray();
    }

    private static void drain(BitWriter writer, byte[] chunk, ByteArrayOutputStream out)
    {
        int count;

        while((count = writer.readBytes(chunk, 0, chunk.length)) > 0)
        {
            out.write(chunk, 0, count);
        }
    }

    static int crc32(byte[] data)
    {
        if(crcTable == null)
        {
            crcTable = new int[256];

            for(int n = 0; n < 256; n++)
            {
                int c = n;

                for(int k = 0; k < 8; k++)
                {
                    // 0xedb88320 is the bit-reversed CRC-32 polynomial of ZIP; eight shift steps
                    // per table entry.
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }

                crcTable[n] = c;
            }
        }

        // Start at all ones, one table step per byte, invert at the end; empty data gives 0.
        int crc = 0xffffffff;

        for(int i = 0; i < data.length; i++)
        {
            // The & 255 keeps only the low byte, dropping the sign bits a negative byte brings in.
            crc = crcTable[(crc ^ data[i]) & 255] ^ (crc >>> 8);
        }

        return ~crc;
    }

    private static void writeShort(ByteArrayOutputStream out, int value)
    {
        // Little-endian: ByteArrayOutputStream.write keeps only the low 8 bits, so 20 becomes 14
        // 00 in hex.
        out.write(value);
        out.write(value >> 8);
    }

    private static void writeInt(ByteArrayOutputStream out, int value)
    {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        // Any command returns to the main menu, even while the thread is still writing.
        midlet.display.setCurrent(returnScreen);
    }
}
