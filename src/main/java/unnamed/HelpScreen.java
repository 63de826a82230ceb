/*
 * Shows the options help text as a form and returns to the options form on back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Help for the options screen, in the language in use.
 */
public final class HelpScreen extends Form implements CommandListener
{

    private OptionsForm optionsForm;
    private Display display;
    private Command backCommand;

    public HelpScreen(OptionsForm optionsForm, Display display)
    {
        super(Main.lang(133));
        this.optionsForm = optionsForm;
        this.display = display;
        backCommand = new Command(Main.lang(8),  Command.BACK,  1);
        // The text is read from the options file in the current language code's folder, so it
        // follows Settings.languageCode at construction.
        TileOverlay.appendText(this, "/res/" + Settings.languageCode + "/options");
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        // Back is the only command, so every command goes back to the options form.
        display.setCurrent(optionsForm);
    }
}
