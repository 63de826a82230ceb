/*
 * Form for language, three on/off options, key setup, help and a reset of all settings. The
 * constructor sets each choice from Settings. Save copies the choices back and calls reloadLang,
 * and Reset restores Settings defaults and calls reloadLang. The key and help commands open other
 * screens without touching Settings.
 */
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
    private Command keysCommand;
    private Command resetCommand;
    private Command helpCommand;
    /**
     * Index 0 is "pl" and index 1 "en"; the chosen label is stored as the language code.
     */
    private String[] languageOptions = {"pl", "en"};
    private ChoiceGroup languageChoice;
    /**
     * Each on/off option is a multiple-choice group with this one entry, so entry 0 being selected
     * stands for true.
     */
    private String[] singleOption = {"true"};
    private ChoiceGroup firstChoice;
    private ChoiceGroup memoryChoice;
    private ChoiceGroup backgroundChoice;
    private Display display;

    public OptionsForm(Main midlet, Display display)
    {
        super(Main.lang(69));
        saveCommand = new Command(Main.lang(72),  Command.OK,  2);
        reloadLangCommand = new Command(Main.lang(70),  Command.BACK,  1);
        keysCommand = new Command(Main.lang(88),  Command.OK,  1);
        resetCommand = new Command(Main.lang(114),  Command.OK,  1);
        helpCommand = new Command(Main.lang(133),  Command.BACK,  1);
        languageChoice = new ChoiceGroup(Main.lang(67),  Choice.POPUP,  languageOptions, null);
        firstChoice = new ChoiceGroup(Main.lang(68),  Choice.MULTIPLE,  singleOption, null);
        memoryChoice = new ChoiceGroup(Main.lang(116),  Choice.MULTIPLE,  singleOption, null);
        backgroundChoice = new ChoiceGroup(Main.lang(115),  Choice.MULTIPLE,  singleOption, null);
        this.midlet = midlet;
        this.display =  display;
        append(languageChoice);
        append(firstChoice);
        append(memoryChoice);
        append(backgroundChoice);

        if(Settings.firstOption)
        {
            firstChoice.setSelectedIndex(0,  true);
        }

        if(Settings.showBackground)
        {
            backgroundChoice.setSelectedIndex(0,  true);
        }

        // Any code other than "en" leaves the popup on its first entry, "pl".
        if(Settings.languageCode.equals("en"))
        {
            languageChoice.setSelectedIndex(1,  true);
        }

        if(Settings.showMemory)
        {
            memoryChoice.setSelectedIndex(0,  true);
        }

        addCommand(saveCommand);
        addCommand(reloadLangCommand);
        addCommand(resetCommand);
        addCommand(keysCommand);
        addCommand(helpCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c,  Displayable d)
    {
        // Calls reloadLang without copying the form's choices into Settings first.
        if(c == reloadLangCommand)
        {
            midlet.reloadLang();
        }

        if(c == keysCommand)
        {
            // LevelMenu receives this form and the display; the current screen is not changed
            // here.
            new LevelMenu(midlet,  this, display);
        }

        if(c == helpCommand)
        {
            display.setCurrent(new HelpScreen(this, display));
        }

        if(c == resetCommand)
        {
            // Defaults are restored before reloadLang runs; this form's choices are not updated to
            // match.
            Settings.resetDefaults();
            midlet.reloadLang();
        }

        if(c == saveCommand)
        {
            // Save reads every choice, so an untouched option writes back the value it was loaded
            // with.
            Settings.languageCode = languageChoice.getString(languageChoice.getSelectedIndex());

            if(firstChoice.isSelected(0))
            {
                Settings.firstOption = true;
            }
            else
            {
                Settings.firstOption = false;
            }

            if(backgroundChoice.isSelected(0))
            {
                Settings.showBackground = true;
            }
            else
            {
                Settings.showBackground = false;
            }

            if(memoryChoice.isSelected(0))
            {
                Settings.showMemory = true;
            }
            else
            {
                Settings.showMemory = false;
            }

            // reloadLang runs only after every setting is stored.
            midlet.reloadLang();
        }
    }
}
