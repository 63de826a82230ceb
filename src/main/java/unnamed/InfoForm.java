/*
 * Form showing one message with Continue and Cancel: Continue switches the display to the menu
 * screen passed in, and Cancel returns to the editor canvas passed in. Neither command changes any
 * other state.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class InfoForm extends Form implements CommandListener
{

    private Command continueCommand;
    private Command cancelCommand;
    private Main midlet;
    /**
     * Screen shown on Cancel.
     */
    private LevelEditorCanvas previousScreen;
    /**
     * Screen shown on Continue.
     */
    private ReturnHandler nextScreen;

    public InfoForm(Main midlet, MapSettingsForm startScreen, LevelEditorCanvas editor, int option, ReturnHandler menu)
    {
        super(Main.lang(51));
        continueCommand = new Command(Main.lang(49),  Command.OK,  1);
        cancelCommand = new Command(Main.lang(50),  Command.BACK,  1);
        this.midlet = midlet;
        previousScreen = editor;
        nextScreen = menu;
        new ProcessingTask(this.midlet, new ReturnHandler(this.midlet));
        append(Main.lang(52));
        addCommand(continueCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == continueCommand)
        {
            midlet.display.setCurrent(nextScreen);
        }

        if(c == cancelCommand)
        {
            midlet.display.setCurrent(previousScreen);
        }
    }
}
