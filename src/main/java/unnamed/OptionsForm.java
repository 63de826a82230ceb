package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class OptionsForm extends Form implements CommandListener
{

    private Main midlet;
    private Command saveCommand;
    private Command reloadLangCommand;
    private Command editCommand;
    private Command resetCommand;
    private Command helpCommand;
    private String[] languageOptions = {"pl", "en"};
    private ChoiceGroup languageChoice;
    private String[] singleOption = {"true"};
    private ChoiceGroup firstChoice;
    private ChoiceGroup thirdChoice;
    private ChoiceGroup secondChoice;
    private Display display;

    public OptionsForm(Main midlet, Display display)
    {
        super(Main.lang(69));
        saveCommand = new Command(Main.lang(72),  Command.OK,  2);
        reloadLangCommand = new Command(Main.lang(70),  Command.BACK,  1);
        editCommand = new Command(Main.lang(88),  Command.OK,  1);
        resetCommand = new Command(Main.lang(114),  Command.OK,  1);
        helpCommand = new Command(Main.lang(133),  Command.BACK,  1);
        languageChoice = new ChoiceGroup(Main.lang(67),  Choice.POPUP,  languageOptions, null);
        firstChoice = new ChoiceGroup(Main.lang(68),  Choice.MULTIPLE,  singleOption, null);
        thirdChoice = new ChoiceGroup(Main.lang(116),  Choice.MULTIPLE,  singleOption, null);
        secondChoice = new ChoiceGroup(Main.lang(115),  Choice.MULTIPLE,  singleOption, null);
        this.midlet = midlet;
        this.display =  display;
        append(languageChoice);
        append(firstChoice);
        append(thirdChoice);
        append(secondChoice);

        if(Settings.firstOption)
        {
            firstChoice.setSelectedIndex(0,  true);
        }

        if(Settings.secondOption)
        {
            secondChoice.setSelectedIndex(0,  true);
        }

        if(Settings.languageCode.equals("en"))
        {
            languageChoice.setSelectedIndex(1,  true);
        }

        if(Settings.thirdOption)
        {
            thirdChoice.setSelectedIndex(0,  true);
        }

        addCommand(saveCommand);
        addCommand(reloadLangCommand);
        addCommand(resetCommand);
        addCommand(editCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        if(c == reloadLangCommand)
        {
            midlet.reloadLang();
        }

        if(c == editCommand)
        {
            new LevelMenu(midlet,  this, display);
        }

        if(c == helpCommand)
        {
            display.setCurrent(new HelpScreen(this, display));
        }

        if(c == resetCommand)
        {
            Settings.resetDefaults();
            midlet.reloadLang();
        }

        if(c == saveCommand)
        {
            int i = languageChoice.getSelectedIndex();
            boolean first = firstChoice.isSelected(0);
            boolean second = secondChoice.isSelected(0);
            Settings.languageCode = languageChoice.getString(i);

            if(first)
            {
                Settings.firstOption = true;
            }
            else
            {
                Settings.firstOption = false;
            }

            if(second)
            {
                Settings.secondOption = true;
            }
            else
            {
                Settings.secondOption = false;
            }

            boolean third = thirdChoice.isSelected(0);

            if(third)
            {
                Settings.thirdOption = true;
            }
            else
            {
                Settings.thirdOption = false;
            }

            midlet.reloadLang();
        }
    }
}
