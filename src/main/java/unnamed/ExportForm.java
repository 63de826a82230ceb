/*
 * Form that edits the game folder, map name, archive prefix and archive extension used for export.
 * Its fields start from Settings, and both commands copy the three text fields back into Settings.
 * Back then returns to the given screen, and Create opens an ArchiveCreator with the selected
 * extension label.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ExportForm extends Form implements CommandListener
{

    private Main midlet;
    private ReturnHandler returnScreen;
    private Command createCommand;
    private Command backCommand;
    private TextField folderField;
    private TextField nameField;
    private TextField prefixField;
    /**
     * The chosen label itself, such as ".zip", is passed to ArchiveCreator as it stands.
     */
    private String[] extensionOptions = {".jar", "_jar", ".zip"};
    private ChoiceGroup extensionChoice;

    public ExportForm(Main midlet, ReturnHandler returnScreen)
    {
        super(Main.lang(73));
        createCommand = new Command(Main.lang(74),  Command.OK,  1);
        backCommand = new Command(Main.lang(75),  Command.BACK,  2);
        folderField = new TextField(Main.lang(76),  "", 999,  TextField.ANY);
        nameField = new TextField(Main.lang(77),  "", 999,  TextField.ANY);
        prefixField = new TextField(Main.lang(78),  "",  999, TextField.ANY);
        // The popup starts on its first entry; the extension is neither read from nor saved to
        // Settings.
        extensionChoice = new ChoiceGroup(Main.lang(80),  Choice.POPUP,  extensionOptions, null);
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        new SaveManager();
        addCommand(backCommand);
        addCommand(createCommand);
        folderField.setString(Settings.gameFolder);
        prefixField.setString(Settings.archivePrefix);
        nameField.setString(Settings.mapName);
        append(Main.lang(81));
        append(folderField);
        append(extensionChoice);
        append(nameField);
        append(prefixField);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == backCommand)
        {
            // Saving on Back as well keeps edits even when no archive is created.
            Settings.archivePrefix = prefixField.getString();
            Settings.mapName = nameField.getString();
            Settings.gameFolder = folderField.getString();
            midlet.display.setCurrent(returnScreen);
        }

        if(c == createCommand)
        {
            Settings.archivePrefix = prefixField.getString();
            Settings.mapName = nameField.getString();
            Settings.gameFolder = folderField.getString();
            // Settings are updated before ArchiveCreator is built, so it sees the current field
            // values if it reads them.
            midlet.display.setCurrent(new ArchiveCreator(midlet,  returnScreen,  extensionChoice.getString(extensionChoice.getSelectedIndex())));
        }
    }
}
