package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MapSettingsForm extends Form implements CommandListener
{

    private TextField nameField;
    private TextField widthField;
    private TextField heightField;

    private String[] themeOptions = {"Sewers", "Egipt", "Jungles"};
    /**
     * Created during field initialization, after the superclass constructor; its selection is not
     * saved to Settings.
     */
    ChoiceGroup themeChoice = new ChoiceGroup(Main.lang(13), Choice.POPUP, themeOptions, null);

    private Command startCommand;
    private Command backCommand;
    private Main midlet;
    private ReturnHandler returnScreen;

    public MapSettingsForm(Main midlet, ReturnHandler returnScreen)
    {
        super(Main.lang(15));
        nameField = new TextField(Main.lang(10),  "", 200, TextField.ANY);
        widthField = new TextField(Main.lang(12),  "", 3, TextField.NUMERIC);
        heightField = new TextField(Main.lang(11),  "", 3, TextField.NUMERIC);
        startCommand = new Command(Main.lang(14),  Command.OK,  1);
        backCommand = new Command(Main.lang(17),  Command.BACK,  1);
        this.midlet = midlet;
        midlet.clear();
        this.returnScreen = returnScreen;

        // Any exception while filling the form is swallowed, which can leave it without fields or
        // commands.
        try
        {
            new SaveManager();
            nameField.setString(Settings.mapName);
            widthField.setString(Settings.mapWidth + "");
            heightField.setString(Settings.mapHeight + "");
            append(nameField);
            append(widthField);
            append(heightField);
            append(themeChoice);
            addCommand(startCommand);
            addCommand(backCommand);
            setCommandListener(this);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Parses the field on each call; an empty or non-numeric field makes Integer.parseInt throw
     * NumberFormatException, which commandAction does not catch.
     */
    public final int getMapHeight()
    {
        return Integer.parseInt(heightField.getString());
    }

    public final int getMapWidth()
    {
        return Integer.parseInt(widthField.getString());
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == backCommand)
        {
            // Back stores the sizes with no range check, so values such as 0 or 300 reach
            // Settings.
            Settings.mapName = nameField.getString();
            Settings.mapHeight = getMapHeight();
            Settings.mapWidth = getMapWidth();
            midlet.display.setCurrent(returnScreen);
        }

        // For a 256 by 10 map this branch is skipped and only the alert below fires.
        if(c == startCommand && getMapWidth() < 256 && getMapHeight() < 256 && getMapWidth() > 0 && getMapHeight() > 0)
        {
            Settings.mapName = nameField.getString();
            Settings.mapHeight = getMapHeight();
            Settings.mapWidth = getMapWidth();
            try
            {
                midlet.display.setCurrent(new LevelEditorCanvas(midlet, returnScreen, this, 0, "file:///" + nameField.getString()));
            }
            catch(TileException e)
            {
                // The editor has shown the error, and the form stays.
            }
        }

        // Warn when the map size is out of range
        if(getMapWidth() >= 256 || getMapHeight() >= 256 || getMapWidth() <= 0 || getMapHeight() <= 0)
        {
            midlet.alert(Main.lang(84));
        }
    }
}
