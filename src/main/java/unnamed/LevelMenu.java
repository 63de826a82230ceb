/*
 * Lists the bindable keys by their language strings and opens a KeyBindingCanvas for the chosen
 * one; back returns to the options form.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The 22 bindable keys, listed in KeyBindingCanvas's index order. Choosing one waits for the key
 * to bind to it.
 */
public final class LevelMenu extends List implements CommandListener
{

    private OptionsForm optionsForm;
    private Display display;
    private Command backCommand;

    public LevelMenu(Main midlet, OptionsForm optionsForm, Display display)
    {
        super(Main.lang(88), Choice.IMPLICIT);
        this.optionsForm = optionsForm;
        this.display = display;
        backCommand = new Command(Main.lang(70),  Command.BACK,  1);

        // Strings 89 through 110 inclusive give 22 items, so the selected index 0..21 is the key
        // index KeyBindingCanvas gets.
        for(int i = 89; i <= 110; i++)
        {
            append(Main.lang(i), null);
        }

        addCommand(backCommand);
        setCommandListener(this);
        // The menu shows itself, so constructing it is enough to open it.
        showList();
    }

    public final void showList()
    {
        display.setCurrent(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == backCommand)
        {
            display.setCurrent(optionsForm);
        }
        else
        {
            // An IMPLICIT list's selection arrives as its select command, not backCommand, so it
            // lands here.
            display.setCurrent(new KeyBindingCanvas(this, display, getSelectedIndex()));
        }
    }
}
