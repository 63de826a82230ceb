package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Form for five level values that live in static Settings fields. The constructor shows their
 * current values, and OK writes them back and returns to the editor.
 */
public final class ValueInputForm extends Form implements CommandListener {
    Main midlet;
    private LevelEditorCanvas editor;
    ValidatedTextField defaultDelayField = new ValidatedTextField(this, Main.lang(30), "183", Main.lang(20));
    ValidatedTextField startLivesField = new ValidatedTextField(this, Main.lang(21), "10", Main.lang(22));
    ValidatedTextField spawnDelayField = new ValidatedTextField(this, Main.lang(23), "0", Main.lang(24));
    ValidatedTextField maxPlayersField = new ValidatedTextField(this, Main.lang(25), "0", Main.lang(26));
    ValidatedTextField startGoldField = new ValidatedTextField(this, Main.lang(27), "80", Main.lang(28));
    private Command okCommand = new Command(Main.lang(17), Command.BACK, 1);

    public ValueInputForm(Main midlet, MapSettingsForm form, LevelEditorCanvas editor) {
        super(Main.lang(18));
        this.midlet = midlet;
        this.editor = editor;
        
        new SaveManager();
        this.setTitle(Main.lang(18));

        // The current Settings values replace the default strings given to each field, so the form
        // always opens with the values in use.
        defaultDelayField.setString(Settings.defaultDelay + "");
        this.append(defaultDelayField);
        startLivesField.setString(Settings.startLives + "");
        this.append(startLivesField);
        spawnDelayField.setString(Settings.spawnDelay + "");
        this.append(spawnDelayField);
        maxPlayersField.setString(Settings.maxPlayers + "");
        this.append(maxPlayersField);
        startGoldField.setString(Settings.startGold + "");
        this.append(startGoldField);
        
        this.addCommand(okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // The fields are parsed and stored one at a time. If a later field is empty or not
            // numeric, parseInt throws, the earlier values are already stored and the editor is
            // not shown.
            Settings.defaultDelay = Integer.parseInt(defaultDelayField.getString());
            Settings.startLives = Integer.parseInt(startLivesField.getString());
            Settings.startGold = Integer.parseInt(startGoldField.getString());
            Settings.spawnDelay = Integer.parseInt(spawnDelayField.getString());
            Settings.maxPlayers = Integer.parseInt(maxPlayersField.getString());
            this.midlet.display.setCurrent(editor);
        }
    }
}
