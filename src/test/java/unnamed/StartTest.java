/*
 * Starts the application and checks that the first screen is a seven-entry menu running from "New
 * map" to "Exit".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMainMenuWithItsSevenEntries() throws Exception {
        Main main = Phone.start();
        ReturnHandler menu = Phone.shown(main, ReturnHandler.class);
        assertEquals(7, menu.size());
        assertEquals("New map", menu.getString(0));
        assertEquals("Exit", menu.getString(6));
    }
}
