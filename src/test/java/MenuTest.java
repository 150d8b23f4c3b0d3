/*
 * Plays one MicroEmulator session of the game through its menus: options, help, about, the exit
 * question, the pause menu in each floor game, saving and a simulated restart, hiding the screen,
 * a new game over a save, and exit. The tests run in name order and share all state, so each
 * relies on the last: German is chosen in a1 and expected in a3 and a7, a5 starts the game that a6
 * to a9 use, and b ends the MIDlet. The helpers read Renderer's menu arrays, paint frames off
 * screen to inspect pixels, and reach private fields by reflection.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Main menu, help, about, options, the pause menu, hiding, the saved game and exit: one running game, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        // One start serves the whole class, because the session is never reset between tests.
        Phone.toMainMenu();
    }

    @Test
    public void a1_optionsVolumeSpeedLanguageSavedOnLeaving() {
        select(23);
        assertArrayEquals(new int[] { 28, 29, 30 }, items());
        assertEquals("--R", softKeys()); // back
        // Speed is the second option; each RIGHT steps the speed, and four presses give 11, 14, 8
        // and 11 frames a second.
        cursorTo(29);
        int[] rates = new int[4];
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
            rates[i] = GameCanvas.frameRate;
        }
        assertArrayEquals(new int[] { 11, 14, 8, 11 }, rates);
        // A fifth press leaves 14 frames a second, the speed that is saved as index 2 and checked
        // again after the restart in a7.
        Phone.press(Phone.RIGHT);

        cursorTo(30);
        // Language cycles on RIGHT: German, then English, and LEFT goes back to German, which is
        // language 1.
        Phone.press(Phone.RIGHT);
        assertEquals("Neues Spiel", Strings.text(22)); // reloaded at once
        Phone.press(Phone.RIGHT);
        assertEquals("New game", Strings.text(22));
        Phone.press(Phone.LEFT);
        assertEquals(1, Renderer.language);

        cursorTo(28);
        // The sound question's "Yes" left volume at 1, so one RIGHT gives 2.
        Phone.press(Phone.RIGHT);
        assertEquals(2, CasinoGame.volume);
        assertEquals(116, soundInFlight()); // the click
        Phone.press(Phone.RIGHT);
        int threeBars = barPixels();
        Phone.press(Phone.RIGHT);
        assertEquals(0, CasinoGame.volume); // 3 wraps to 0
        // Going from volume 3 to 0 removes 3 × (4 + 7 + 10) = 63 yellow pixels, the three bars
        // that were filled.
        assertEquals(3 * (4 + 7 + 10), threeBars - barPixels()); // the three volume bars filled
        Phone.press(Phone.LEFT);
        assertEquals(3, CasinoGame.volume);

        // Changing options writes nothing yet: the save still holds the volume of 1 from the sound
        // question until back leaves the options.
        assertEquals(1, Strings.loadRecord("casino.sav")[4]); // saveGame's layout: 4 volume, 5 speed, 38 language
        Phone.press(Phone.RIGHT_SOFT);
        int[] saved = Strings.loadRecord("casino.sav");
        assertEquals(3, saved[4]);
        assertEquals(2, saved[5]);
        assertEquals(1, saved[38]);
        assertEquals(1, Renderer.menuId);
        assertEquals(23, selected());
    }

    @Test
    public void a2_helpPagesTurnAndBackReturnsToTheTopic() {
        // Continue (21) appears only once a saved game exists, as a7 shows.
        assertArrayEquals(new int[] { 22, 23, 24, 25, 26 }, items()); // no Continue before a game
        select(24);
        assertArrayEquals(new int[] { 40, 41, 42, 43, 44 }, items());
        select(41);
        assertEquals(3, Renderer.menuId);
        assertTrue(Strings.text(52).startsWith(Renderer.lines[0]));
        assertTrue(Renderer.lineCount > 7); // two pages
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // The second RIGHT finds no third page and keeps the index at 1.
        assertEquals(1, Renderer.pageIndex); // stops at the last page
        Phone.press(Phone.LEFT);
        assertEquals(0, Renderer.pageIndex);
        Phone.press(Phone.FIRE); // nothing to select on a page
        assertEquals(3, Renderer.menuId);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Renderer.menuId);
        assertEquals(41, selected());
        // Topic 44 opens a submenu (menu 12) whose entries open their own pages (menu 13); each
        // back in 287 to 292 climbs one level and restores the entry that was selected.
        select(44);
        assertArrayEquals(new int[] { 45, 46, 47, 48, 49, 50 }, items());
        select(47);
        assertEquals(13, Renderer.menuId);
        assertTrue(Strings.text(57).startsWith(Renderer.lines[0]));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(12, Renderer.menuId);
        assertEquals(47, selected());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(44, selected());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Renderer.menuId);
        assertEquals(24, selected());
    }

    @Test
    public void a3_aboutThanksWithTheMidletName() {
        AppState.appName = "Casino"; // MIDlet-Name of the jar's manifest; the headless start by class name has none
        select(25);
        assertEquals(6, Renderer.menuId);
        String shown = String.join(" ", Arrays.copyOf(Renderer.lines, Renderer.lineCount));
        // The page's lines are joined with spaces here, so each '|' in the texts is compared as a
        // space.
        assertEquals((Strings.text(31) + "Casino" + Strings.text(32)).replace('|', ' '), shown); // German since a1
        assertTrue(shown.startsWith("Danke, dass du Casino spielst!"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Renderer.menuId);
        assertEquals(25, selected());
    }

    @Test
    public void a4_exitAnsweredNoStaysInTheMenu() {
        assertEquals("L--", softKeys()); // no back in the main menu
        // Exit (26) asks question 39 instead of ending the MIDlet.
        select(26);
        assertEquals(39, Renderer.menuMessage);
        assertEquals("L-R", softKeys()); // yes, no
        Phone.press(Phone.DOWN); // only yes or no answer it
        assertEquals(39, Renderer.menuMessage);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Renderer.menuMessage);
        assertEquals(1, Renderer.menuId);
        // AppState.state stays 1, so answering no leaves the MIDlet running.
        assertEquals(1, AppState.state);
        assertEquals(26, selected());
    }

    @Test
    public void a5_pauseMenuOnTheFloor() {
        // With no game started, New game goes straight to the story; a7 shows question 37 once a
        // game exists.
        select(22); // no game yet: no question
        toFloor();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, CasinoGame.phase);
        assertEquals(8, Renderer.menuId);
        // The pause menu on the floor has no item 34, which appears only at a table (a6).
        assertArrayEquals(new int[] { 33, 24, 23, 35, 26 }, items()); // no Leave table on the floor
        assertEquals("L-R", softKeys()); // select, back
        // Help and options opened from the pause menu return to it, with the chosen item still
        // selected.
        select(24);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, Renderer.menuId);
        assertEquals(24, selected());
        select(23);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, Renderer.menuId);
        select(33);
        assertEquals(0, CasinoGame.phase);
        Phone.press(Phone.RIGHT_SOFT);
        // The first back reopens the pause menu after resuming with 33; the second closes it, so
        // back resumes as well.
        Phone.press(Phone.RIGHT_SOFT); // back resumes too
        assertEquals(0, CasinoGame.phase);
        assertEquals(20, CasinoGame.state);
    }

    @Test
    public void a6_pauseMenuInEveryGameResumesAndLeaves() {
        // Money is kept in thousandths of a dollar, so 1,000,000,000 is $1,000,000.
        Phone.onEventThread(() -> CasinoGame.money[0] = 1000000000L); // $1,000,000: every game of floor 0 lets him in
        for (int spot = 0; spot < 5; spot++) {
            // After leaving a table the player stands on that spot, so walkTo needs only one press
            // right to reach the next one.
            Phone.walkTo(spot);
            Phone.enterSpot();
            Phone.frames(5);
            String own = screenState();
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(8, Renderer.menuId);
            assertArrayEquals(new int[] { 33, 34, 24, 23, 35, 26 }, items());
            // Opening the pause menu changes the screen's state fields, and resuming with 33 must
            // restore them exactly.
            assertNotEquals(own, screenState());
            select(33);
            assertEquals("spot " + spot, own, screenState());
            Phone.press(Phone.RIGHT_SOFT);
            // Item 34 leaves the table and goes back to the floor with the pause menu closed.
            select(34);
            Phone.waitFor("the floor", () -> CasinoGame.state == 20 && CasinoGame.phase == 0);
            assertEquals(0, CasinoGame.pauseMenuOpen);
        }
    }

    @Test
    public void a7_savedGameRestoredByContinueAfterARestart() {
        Phone.onEventThread(() -> {
            CasinoGame.money[0] = 1234567000L;
            CasinoGame.debt = 4321000000L;
            CasinoGame.shares[1] = 777;
            CasinoGame.floor = 1;
        });
        Phone.press(Phone.RIGHT_SOFT);
        // Item 35 asks question 38; FIRE answers yes, saving the values set above and returning to
        // the main menu.
        select(35);
        assertEquals(38, Renderer.menuMessage);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> CasinoGame.state == 9 && Renderer.menuId == 1);
        assertArrayEquals(new int[] { 22, 21, 23, 24, 25, 26 }, items());
        // With a save present the main menu offers Continue (21) and puts the cursor on it.
        assertEquals(21, selected());
        select(22);
        assertEquals(37, Renderer.menuMessage); // a game exists: asks first
        // The right soft key answers no to question 37, so the menu stays and the save is kept.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Renderer.menuMessage);
        assertEquals(9, CasinoGame.state);

        // a restart: the saved values wiped from the statics, then a new CasinoGame (its constructor loads the save) on the next paint
        Phone.onEventThread(() -> {
            // Zeroing these statics means the values checked below can only come back from the
            // save.
            CasinoGame.money[0] = CasinoGame.debt = 0;
            CasinoGame.shares[1] = CasinoGame.floor = CasinoGame.storyStage = CasinoGame.volume = 0;
            Renderer.language = -1;
            Strings.loadLanguage(153);
            setStatic(CasinoGame.class, "speedIndex", 0);
            // With started false, the next paint creates a new CasinoGame, whose constructor loads
            // the save.
            setStatic(GameCanvas.class, "started", false);
        });
        Phone.waitFor("the sound question", () -> CasinoGame.state == 9 && Renderer.menuMessage == 36);
        // The saved language is loaded, so the language list is skipped and the sound question
        // comes up in German.
        assertEquals("Neues Spiel", Strings.text(22)); // no language list: the saved one is loaded
        Phone.press('5');
        Phone.waitFor("the title", () -> Renderer.menuMessage == 0 && Renderer.menuId == 0);
        Phone.press('5');
        assertEquals(21, selected());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        assertEquals(1234567000L, CasinoGame.money[0]);
        assertEquals(4321000000L, CasinoGame.debt);
        assertEquals(777, CasinoGame.shares[1]);
        assertEquals(1, CasinoGame.floor);
        assertEquals(1, CasinoGame.volume); // "Yes" to the sound question was saved over a1's 3
        Phone.frames(2);
        // Two frames let the restored speed index 2 take effect as 14 frames a second.
        assertEquals(14, GameCanvas.frameRate);
        assertEquals(1, Renderer.language);
        assertEquals("Neues Spiel", Strings.text(22));
    }

    @Test
    public void a8_hidingShowsPauseUntilKey5AndStopsTheSound() throws Exception {
        Phone.waitFor("the floor", () -> CasinoGame.phase == 0);
        // Waiting over a second lets the click from moving (116) play, since the game plays at
        // most one sound a second.
        Thread.sleep(1100); // one sound a second at most
        Phone.press('4');
        assertEquals(116, soundInFlight());
        GameCanvas c = Phone.canvas();
        Phone.onEventThread(c::hideNotify);
        assertTrue(GameCanvas.paused);
        assertEquals(2, AppState.state);
        assertNull(SoundPlayer.pending);
        // Hiding clears the pending sound and closes every player in the playlist.
        for (SoundPlayer s = SoundPlayer.playlistHead; s != null; s = s.next) assertNull(field(SoundPlayer.class, "player", s)); // closed
        int spot = CasinoGame.selection[1], tick = Renderer.animTick;
        // Key 6 pressed while hidden must not move the player, and after the show the screen stays
        // paused with the game loop's tick frozen.
        Phone.onEventThread(() -> c.keyPressed('6'));
        Phone.onEventThread(() -> c.keyReleased('6'));
        Phone.onEventThread(c::showNotify);
        Thread.sleep(300);
        assertEquals(1, AppState.state);
        assertTrue(GameCanvas.paused); // still "Pause [5]"
        assertEquals(tick, Renderer.animTick);
        assertEquals(spot, CasinoGame.selection[1]);
        // Raw key events on the event thread are used here, instead of Phone.press, because press
        // waits for frames and none run while paused.
        Phone.onEventThread(() -> c.keyPressed('5'));
        Phone.onEventThread(() -> c.keyReleased('5'));
        assertFalse(GameCanvas.paused);
        Phone.frames(3);
        // Sound works again after the pause: another second's wait and a move bring back the
        // click.
        Thread.sleep(1100);
        Phone.press('4');
        assertEquals(116, soundInFlight());

        // the phone pauses the MIDlet and hides its screen, then starts it and shows it again; twice
        MIDletAccess access = MIDletBridge.getMIDletAccess(AppState.midlet);
        for (int i = 0; i < 2; i++) {
            Phone.onEventThread(access::pauseApp);
            Phone.onEventThread(c::hideNotify);
            assertTrue(GameCanvas.paused);
            Phone.onEventThread(() -> {
                try {
                    access.startApp();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // This empty call runs after the show and the hide that startApp queued, so the
            // showNotify below comes last.
            Phone.onEventThread(() -> {}); // startApp sets the shown canvas again: a show, and a hide queued behind it
            Phone.onEventThread(c::showNotify);
            // A FIRE release alone clears the pause screen.
            Phone.onEventThread(() -> c.keyReleased(Phone.FIRE));
            assertFalse(GameCanvas.paused);
        }
    }

    @Test
    public void a9_newGameOverASaveStartsAfresh() {
        Phone.waitFor("the walk", () -> Phone.floorFlags()[1] == 2);
        Phone.press(Phone.RIGHT_SOFT);
        select(35);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the main menu", () -> CasinoGame.state == 9 && Renderer.menuId == 1);
        select(22);
        // FIRE answers yes to question 37, and the new game replaces the save's values with the
        // starting ones.
        Phone.press(Phone.FIRE);
        Phone.waitFor("the story", () -> CasinoGame.state == 8);
        assertEquals(0, CasinoGame.storyStage);
        // The new game starts with $50,000 and $5,000,000 of debt, in thousandths.
        assertEquals(50000000L, CasinoGame.money[0]);
        assertEquals(5000000000L, CasinoGame.debt);
        assertEquals(0, CasinoGame.shares[1]);
        assertEquals(0, CasinoGame.floor);
        toFloor();
    }

    @Test
    public void b_exitFromThePauseMenuEndsTheMidlet() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        select(26);
        assertEquals(39, Renderer.menuMessage);
        GameCanvas c = Phone.canvas();
        // keyPressed is sent directly, because Phone.press waits for frames that never come once
        // the game loop stops.
        Phone.onEventThread(() -> c.keyPressed(Phone.FIRE));
        // MicroEmulator drops the MIDlet's context once destroyApp has run.
        Phone.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(AppState.midlet) == null); // destroyApp ran
        int tick = Renderer.animTick;
        Thread.sleep(500);
        assertEquals(tick, Renderer.animTick); // the game loop has ended
        Phone.assertNoErrors();
    }

    private static int[] items() {
        return Arrays.copyOf(Renderer.menuItems, Renderer.menuItemCount);
    }

    private static int selected() {
        return Renderer.menuItems[Renderer.menuSelection];
    }

    private static void cursorTo(int id) {
        // At most ten DOWN presses, so a missing item fails the assertion instead of looping
        // forever.
        for (int i = 0; i < 10 && selected() != id; i++) Phone.press(Phone.DOWN);
        assertEquals(id, selected());
    }

    private static void select(int id) {
        cursorTo(id);
        Phone.press(Phone.FIRE);
    }

    /** From the new game's loading bar, skipping the story and the tutorial, to the floor. */
    private static void toFloor() {
        Phone.waitFor("the story", () -> CasinoGame.state == 8);
        // Each right soft key skips one story page or the tutorial; five tries cover them,
        // stopping as soon as the floor walk starts (state 20, phase 0).
        for (int i = 0; i < 5 && !(CasinoGame.state == 20 && CasinoGame.phase == 0); i++) Phone.press(Phone.RIGHT_SOFT);
        assertEquals(20, CasinoGame.state);
        assertEquals(0, CasinoGame.phase);
    }

    /** The sound the game last handed to SoundPlayer: still pending (no audio line here) or playing. */
    private static int soundInFlight() {
        // Without an audio line a sound may stay pending; otherwise the playing one is read from
        // SoundPlayer's private field.
        SoundPlayer s = SoundPlayer.pending != null ? SoundPlayer.pending : (SoundPlayer) field(SoundPlayer.class, "playing", null);
        return s == null ? -1 : s.resourceId;
    }

    /** A frame painted now: its pixels, w, h. */
    private static int[][] frame() {
        GameCanvas c = Phone.canvas();
        int w = c.getWidth(), h = c.getHeight();
        int[] rgb = new int[w * h];
        Phone.onEventThread(() -> {
            // Painting onto an off-screen image on the event thread keeps the capture in step with
            // the game loop.
            Image img = Image.createImage(w, h);
            c.paint(img.getGraphics());
            img.getRGB(rgb, 0, w, 0, 0, w, h);
        });
        return new int[][] { rgb, { w, h } };
    }

    /** Pixels in the yellow of the option bars. */
    private static int barPixels() {
        int n = 0;
        // Only the RGB bits are compared; the top byte holds alpha.
        for (int p : frame()[0]) if ((p & 0xffffff) == 0xffdf3f) n++;
        return n;
    }

    /** Where the 128x160 game's soft-key bar (its bottom 14 rows) shows something: "L", "C", "R" or "-" for each third. */
    private static String softKeys() {
        int[][] f = frame();
        // The 128x160 game is centred in the canvas; a 176x208 canvas, for example, gives ox = 24
        // and oy = 24.
        int w = f[1][0], ox = (w - 128) / 2, oy = (f[1][1] - 160) / 2;
        StringBuilder s = new StringBuilder();
        for (int third = 0; third < 3; third++) {
            boolean drawn = false;
            // Rows oy+147 to oy+158 are checked, and each third is 40 pixels wide, starting at 0,
            // 44 and 88.
            for (int y = oy + 147; y < oy + 159; y++)
                for (int x = ox + third * 44; x < ox + third * 44 + 40; x++) drawn |= (f[0][y * w + x] & 0xffffff) != 0x201010;
            s.append(drawn ? "LCR".charAt(third) : '-');
        }
        return s.toString();
    }

    /** The current game screen's state fields (the pause menu puts 29 in one of them). */
    private static String screenState() {
        // currentScreen is an instance field of the game object held in GameCanvas's static field
        // game.
        PokerTable t = (PokerTable) field(CasinoGame.class, "currentScreen", field(GameCanvas.class, "game", null));
        return t.getClass().getName() + " " + t.rouletteState + " " + t.blackjackState + " " + t.drawPokerState + " " + t.scratchState + " " + t.studState;
    }

    /**
     * owner is null for a static field.
     */
    private static Object field(Class<?> c, String name, Object owner) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
