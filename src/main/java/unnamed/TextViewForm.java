/*
 * Read-only form, titled with localized string 7, filled by TileOverlay.appendText from a named
 * resource. When loading works it gets a back command that returns to returnHandler. Only the
 * about file of the current language also gets a command that asks the platform to open a web
 * address.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TextViewForm extends Form implements CommandListener {
    private Main midlet;
    private ReturnHandler returnHandler;
    private Command backCommand = new Command(Main.lang(8), Command.BACK, 1);
    private Command siteCommand = new Command(Main.lang(66), Command.OK, 2);

    public TextViewForm(Main midlet, ReturnHandler returnHandler, String fileName) {
        super(Main.lang(7));
        this.midlet = midlet;
        this.returnHandler = returnHandler;
        this.midlet.clear();
        new SaveManager();

        try {
            TileOverlay.appendText(this, fileName);
            this.addCommand(this.backCommand);
            // The path is built from Settings.languageCode, so about files of other languages get
            // no site command.
            if (fileName.equals("/res/" + Settings.languageCode + "/about")) {
                this.addCommand(this.siteCommand);
            }

            this.setCommandListener(this);
        } catch (Exception error) {
            System.out.println("Error: file " + fileName + " not found or dont readeble");
            new FileChecker(error);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Any exception is ignored, including one from platformRequest when the request cannot be
        // handled.
        try {
            if (command == this.backCommand) {
                this.midlet.display.setCurrent(this.returnHandler);
            }

            if (command == this.siteCommand) {
                this.midlet.platformRequest("http://developer.example");
            }
        } catch (Exception error) {
        }
    }
}
