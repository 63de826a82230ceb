package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

/**
 * A numeric field of up to three digits, as each value is one byte in the level file. Its item
 * command, labelled with the hint, shows the value on a StatusForm.
 */
public final class ValidatedTextField extends TextField implements ItemCommandListener
{

    private ValueInputForm owner;
    private Command showCommand;

    public ValidatedTextField(ValueInputForm owner, String label, String text, String hint)
    {
        // A size of three with NUMERIC limits the length only. No range check is made here.
        super(label, text, 3, TextField.NUMERIC);
        this.owner = owner;
        // The hint becomes the label of the item command the user picks.
        showCommand = new Command(hint, Command.ITEM, 1);
        addCommand(showCommand);
        setItemCommandListener(this);
    }

    // owner.midlet is read here, as the fields are made before the form sets it.
    public final void commandAction(Command c, Item item)
    {
        // An empty field makes parseInt throw NumberFormatException, which is not caught here.
        owner.midlet.display.setCurrent(new StatusForm(owner.midlet, owner, Integer.parseInt(getString())));
    }
}
