/*
 * Drives the application through the Phone helper to check the help and about screens and the
 * value-input form. Each test starts from the main menu and follows screens by their type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class TextsTest {
    /**
     * Joins the text of every item. Any item that is not a StringItem throws ClassCastException.
     */
    private static String text(TextViewForm form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void helpAndAboutShowTheirTextsAndAboutOpensTheSite() throws Exception {
        Main main = Phone.start();
        // Menu index 4 opens help, which has one command.
        Phone.select(Phone.shown(main, ReturnHandler.class), 4);
        TextViewForm help = Phone.shown(main, TextViewForm.class);
        assertTrue(text(help).startsWith("Editor keys\n"));
        assertEquals(1, Phone.commands(help).size());
        Phone.choose(help, "Back");

        Phone.select(Phone.shown(main, ReturnHandler.class), 5);
        TextViewForm about = Phone.shown(main, TextViewForm.class);
        assertTrue(text(about).startsWith("Level editor\n"));
        // Choosing "Site" should leave the site address in Phone.requested.
        Phone.choose(about, "Site");
        assertEquals("http://developer.example", Phone.requested);
    }

    @Test
    public void eachValueFieldShowsItsValue() throws Exception {
        Main main = Phone.start();
        LevelEditorCanvas editor = Phone.newMap(main, "e/one.lvl", "5", "5");
        // This key in a fresh 5 by 5 map opens the value-input form.
        Phone.press(editor, Settings.keyAlt2);
        ValueInputForm form = Phone.shown(main, ValueInputForm.class);
        for (int i = 0; i < form.size(); i++) {
            ValidatedTextField field = (ValidatedTextField) form.get(i);
            // Each field gets a distinct value, so for i = 2 the status reads lang(31) + " 12\n".
            field.setString("" + (10 + i));
            // The show command is read from the field's showCommand member and fired directly.
            Command show = (Command) Phone.field(field, "showCommand");
            field.commandAction(show, field);
            StatusForm status = Phone.shown(main, StatusForm.class);
            assertEquals(Main.lang(31) + " " + (10 + i) + "\n", ((StringItem) status.get(0)).getText());
            Phone.choose(status, Main.lang(32));
            // Leaving the status screen must return to the same form instance.
            assertTrue(Phone.shown(main, ValueInputForm.class) == form);
        }
    }
}
