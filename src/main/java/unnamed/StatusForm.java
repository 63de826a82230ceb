/*
 * Form that shows a label followed by a number, with one command that returns to the
 * ValueInputForm it was given.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class StatusForm extends Form implements CommandListener
{

    private Command okCommand;
    private Main midlet;
    private ValueInputForm valueForm;

    public StatusForm(Main midlet, ValueInputForm returnScreen, int value)
    {
        super(Main.lang(30));
        okCommand = new Command(Main.lang(32),  Command.BACK,  1);
        this.midlet = midlet;
        valueForm = returnScreen;
        deleteAll();
        // The value follows a language string and a space, and the line ends with a newline.
        append(Main.lang(31) + " " + value + "\n");
        addCommand(okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == okCommand)
        {
            midlet.display.setCurrent(valueForm);
        }
    }
}
