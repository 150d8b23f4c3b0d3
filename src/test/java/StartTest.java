/*
 * Drives the game to the main menu, checks its state, menu, string 289 and volume, then confirms a
 * few more frames run without errors.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void splashLanguageSoundTitleMainMenu() throws Exception {
        Phone.toMainMenu();
        assertEquals(9, CasinoGame.state);
        assertEquals(1, Renderer.menuId);
        assertEquals("English", Strings.text(289));
        assertEquals(1, CasinoGame.volume);
        // The extra frames show that the menu keeps running once it is reached, not just on
        // arrival.
        Phone.frames(5);
        Phone.assertNoErrors();
    }
}
