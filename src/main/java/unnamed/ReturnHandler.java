/*
 * Builds the main menu list from language strings and, on selection, opens the screen for the
 * chosen item, passing itself as the place to return to.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu. Every screen that goes back to the menu returns to this list.
 */
public final class ReturnHandler extends List implements CommandListener
{

    private Main midlet;

    public ReturnHandler(Main midlet)
    {
        super(Main.lang(1), Choice.IMPLICIT);
        this.midlet = midlet;
        append(Main.lang(15), null);
        append(Main.lang(2), null);
        append(Main.lang(73), null);
        append(Main.lang(69), null);
        append(Main.lang(133), null);
        append(Main.lang(3), null);
        append(Main.lang(4), null);
        // No commands are added; an IMPLICIT list delivers the selection as its select command,
        // which reaches commandAction.
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        // Cases follow the append order: 0 MapSettingsForm, 1 ProcessingTask, 2 ExportForm, 3
        // OptionsForm, 4 and 5 TextViewForm with the help and about text, and the last item saves
        // and exits.
        switch(getSelectedIndex())
        {
            case 0:
                midlet.display.setCurrent(new MapSettingsForm(midlet, this));
                break;
            case 1:
                midlet.display.setCurrent(new ProcessingTask(midlet, this));
                break;
            case 2:
                midlet.display.setCurrent(new ExportForm(midlet, this));
                break;
            case 3:
                midlet.display.setCurrent(new OptionsForm(midlet, midlet.display));
                break;
            case 4:
                midlet.display.setCurrent(new TextViewForm(midlet, this, "/res/" + Settings.languageCode + "/help"));
                break;
            case 5:
                midlet.display.setCurrent(new TextViewForm(midlet, this, "/res/" + Settings.languageCode + "/about"));
                break;
            default:
                // Settings are saved here since notifyDestroyed does not call destroyApp.
                new SaveManager();
                midlet.notifyDestroyed();
        }
    }
}
