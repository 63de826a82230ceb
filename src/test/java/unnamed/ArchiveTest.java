/*
 * Checks the deflate encoder and the archive export against the JDK's own zip classes. Each
 * deflate output is inflated back by java.util.zip.Inflater, and its first block type is read from
 * the header bits. The export is driven through the ExportForm on the emulated phone. The written
 * archive is then read with ZipInputStream, and every entry is compared byte for byte and by CRC
 * with its source file. The packed helper leaves the display on the menu again, so several exports
 * can run in one test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ArchiveTest {
    /**
     * Inflates a raw deflate stream that has no zlib header. It fails as soon as the input runs
     * out before the final block, so a truncated encoder output shows up as an assertion and not
     * as an endless loop.
     */
    private static byte[] inflate(byte[] packed) throws Exception {
        Inflater inflater = new Inflater(true);
        // nowrap wants one byte past the stream
        inflater.setInput(Arrays.copyOf(packed, packed.length + 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // A zero count with no input left means the final block was never reached; without
            // this check the loop would spin forever.
            if (count == 0 && inflater.needsInput()) {
                throw new AssertionError("deflate stream ends early");
            }
            out.write(buffer, 0, count);
        }
        // Exactly the one padding byte is left over, so the encoder wrote nothing after its final
        // block.
        assertEquals("bytes after the last block", 1, inflater.getRemaining());
        return out.toByteArray();
    }

    /**
     * Builds text with a 195-byte period: the text is 39 characters long, and the index i * 7 / 5
     * comes round again after 5 * 39 steps. For example, i = 0 to 5 picks characters 0, 1, 2, 4, 5
     * and 7. The repeats give the encoder long matches to find.
     */
    private static byte[] repeated(int size) {
        byte[] data = new byte[size];
        String text = "the level editor packs the game folder ";
        for (int i = 0; i < size; i++) {
            data[i] = (byte) text.charAt((i * 7 / 5) % text.length());
        }
        return data;
    }

    @Test
    public void deflatedDataInflatesToTheInputWithEachBlockType() throws Exception {
        byte[] random = new byte[40000];
        new Random(7).nextBytes(random);
        // Empty, short, repetitive and random inputs, one for each block type the encoder is
        // expected to choose.
        byte[][] inputs = {new byte[0], "hello".getBytes("UTF-8"), repeated(8500), repeated(40000), random};
        // The deflate block type sits in bits 1 and 2 of the first byte, after the final-block
        // bit: 0 is stored, 1 is fixed Huffman codes, 2 is dynamic codes. Random bytes do not
        // compress, so a stored block is expected for them.
        int[] firstBlockType = {1, 1, 2, 2, 0};
        for (int i = 0; i < inputs.length; i++) {
            byte[] packed = ArchiveCreator.deflate(inputs[i]);
            assertArrayEquals("input " + i, inputs[i], inflate(packed));
            assertEquals("block type of input " + i, firstBlockType[i], (packed[0] >> 1) & 3);
        }
        // The 40000-byte repeated text must shrink below 20000 bytes, so the dynamic blocks really
        // compress.
        assertTrue(ArchiveCreator.deflate(repeated(40000)).length < 40000 / 2);
    }

    /**
     * Runs one export through the ExportForm and returns the text of the creator's second item,
     * the outcome line. That item may appear later, so the loop polls up to 400 times at 25 ms, 10
     * seconds in all, before reading it. Back then returns to the menu for the next export.
     */
    private static String packed(Main main, String folder, String level, int extension) throws Exception {
        main.display.setCurrent(new ExportForm(main, Phone.shown(main, ReturnHandler.class)));
        ExportForm form = Phone.shown(main, ExportForm.class);
        ((TextField) Phone.field(form, "folderField")).setString(folder);
        ((TextField) Phone.field(form, "nameField")).setString(level);
        ((TextField) Phone.field(form, "prefixField")).setString("res/");
        ((ChoiceGroup) Phone.field(form, "extensionChoice")).setSelectedIndex(extension, true);
        Phone.choose(form, "Create");
        ArchiveCreator creator = Phone.shown(main, ArchiveCreator.class);
        for (int i = 0; i < 400 && creator.size() < 2; i++) {
            Thread.sleep(25);
        }
        String outcome = ((StringItem) creator.get(1)).getText();
        Phone.choose(creator, "Back");
        Phone.shown(main, ReturnHandler.class);
        return outcome;
    }

    @Test
    public void archiveHoldsTheGameFolderAndTheLevel() throws Exception {
        Main main = Phone.start();
        byte[] data = new byte[3000];
        new Random(1).nextBytes(data);
        // The game folder holds a file in a subfolder, so the archive must keep relative paths.
        Phone.file("e/mygame/sub").mkdirs();
        Phone.file("e/levels").mkdirs();
        Files.write(Phone.file("e/mygame/data.bin").toPath(), data);
        Files.write(Phone.file("e/mygame/sub/text.txt").toPath(), repeated(8500));
        Files.write(Phone.file("e/levels/one.lvl").toPath(), repeated(913));

        // Extension choice 0 writes the archive beside the folder as e/mygame.jar; the level joins
        // the two folder files, three in all.
        assertEquals("Files packed: 3", packed(main, "e/mygame", "e/levels/one.lvl", 0));

        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                Files.readAllBytes(Phone.file("e/mygame.jar").toPath())))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                names.add(entry.getName());
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int count; (count = zip.read(buffer)) > 0; ) {
                    read.write(buffer, 0, count);
                }
                byte[] content = read.toByteArray();
                // Entries under the res/ prefix typed in the form come from the level file; all
                // others map back to the same relative path in the game folder.
                File source = entry.getName().startsWith("res/") ? Phone.file("e/levels/one.lvl")
                        : Phone.file("e/mygame/" + entry.getName());
                assertArrayEquals(entry.getName(), Files.readAllBytes(source.toPath()), content);
                CRC32 crc = new CRC32();
                crc.update(content);
                // The CRC stored in each entry must match its content, and every entry must be
                // deflated rather than stored.
                assertEquals(entry.getName(), crc.getValue(), entry.getCrc());
                assertEquals(ZipEntry.DEFLATED, entry.getMethod());
            }
        }
        // Sorting makes the check independent of the order in which the creator writes entries.
        names.sort(null);
        assertEquals(Arrays.asList("data.bin", "res/one.lvl", "sub/text.txt"), names);
        // Extension choice 1 names the file mygame_jar, with no dot.
        assertEquals("_jar gives its own name", "Files packed: 3", packed(main, "e/mygame", "e/levels/one.lvl", 1));
        assertTrue(Phone.file("e/mygame_jar").isFile());
    }

    @Test
    public void archiveReportsAMissingFolderOrLevel() throws Exception {
        Main main = Phone.start();
        Phone.file("e/mygame").mkdirs();
        Files.write(Phone.file("e/mygame/a.txt").toPath(), new byte[] {1, 2, 3});
        // An empty folder name, a folder that does not exist and a level that does not exist each
        // end in an error line.
        assertTrue(packed(main, "", "e/a.lvl", 2).startsWith("Error: "));
        assertTrue(packed(main, "e/nothing", "e/mygame/a.txt", 2).startsWith("Error: "));
        assertTrue(packed(main, "e/mygame", "e/levels/none.lvl", 2).startsWith("Error: "));
        // Nothing is left under the .zip names checked here after the failed exports with choice
        // 2.
        assertFalse(Phone.file("e/mygame.zip").exists());
        assertFalse(Phone.file("e/nothing.zip").exists());
    }
}
