import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** The story, the floor map (walking, entering a spot, the floor change, the tutorial) and the bail-out money. One game, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FloorTest {
    /**
     * Reads CasinoGame's private per-screen counters fresh on each call, so waits see the game's
     * latest values.
     */
    static int[] flags() {
        return Phone.floorFlags();
    }

    /** Reads CasinoGame's field (owner null: a static one), after setting it on the event thread when value is not null. */
    static Object field(Object owner, String name, Object value) {
        // The write runs on the event thread, which the game also runs on. onEventThread returns
        // only after the write, so the read below sees the new value.
        try {
            Field f = CasinoGame.class.getDeclaredField(name);
            f.setAccessible(true);
            if (value != null) Phone.onEventThread(() -> {
                try {
                    f.set(owner, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(String name) {
        return field(null, name, null);
    }

    static String page() {
        // Only the first lineCount entries are the current page. Entries past it are left over
        // from longer pages and are ignored.
        return String.join(" ", java.util.Arrays.copyOf(Renderer.lines, Renderer.lineCount));
    }

    /**
     * Money is kept in thousandths of a dollar: 50,000,000 is $50,000.
     */
    static void money(long thousandths) {
        Phone.onEventThread(() -> CasinoGame.money[0] = thousandths);
    }

    /** Leaves a game screen as the screens do (transition 0, save, the loading bar, resetBoard, the floor). */
    static void leaveGame() {
        Phone.onEventThread(() -> {
            CasinoGame.transition = 0;
            CasinoGame.saveGame();
            CasinoGame.pauseMenuOpen = 0;
            CasinoGame.beginLoading(2);
        });
        Phone.waitFor("the loading bar", () -> CasinoGame.state != 21);
        // Waits for the walk only when the loading bar ends on the plain floor map. Other outcomes
        // (the bail-out pages, the ending) are checked by the caller.
        if (CasinoGame.state == 20 && CasinoGame.phase == 0) Phone.waitFor("the walk", () -> flags()[1] == 2);
    }

    @Test
    public void a_newGameStoryPagesThenTutorialSkippedToFloor() throws Exception {
        Phone.toMainMenu();
        field(null, "speedIndex", 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the story", () -> CasinoGame.state == 8);
        int[] images = { 99, 100, 101 };
        // Three story pages, images 99 to 101 with texts 72 to 74. Three frames let each page draw
        // before 5 turns it.
        for (int p = 0; p < 3; p++) {
            assertEquals(images[p], get("storyImage"));
            assertEquals(Strings.text(72 + p), page());
            Phone.frames(3);
            Phone.press('5');
        }
        Phone.onEventThread(() -> {            // an empty list, centred as the story page is, draws nothing and returns
            int lines = Renderer.lineCount;
            Renderer.lineCount = 0;
            Renderer.drawPagedList(7, 40, 114, 80, 10);
            Renderer.lineCount = lines;
        });
        assertEquals(20, CasinoGame.state);
        assertEquals(5, CasinoGame.phase);
        // $50,000 of money against a $5,000,000 debt at the start.
        assertEquals(50000000L, CasinoGame.money[0]);
        assertEquals(5000000000L, CasinoGame.debt);
        Phone.press('5');
        assertEquals(1, flags()[3]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, CasinoGame.phase);
        assertEquals(1, CasinoGame.storyStage);
        Phone.assertNoErrors();
    }

    @Test
    public void b_walkSpotsNotEnoughMoneyThenEnter() {
        Phone.waitFor("the walk", () -> flags()[1] == 2);
        int start = CasinoGame.selection[1];
        for (int i = 1; i <= 6; i++) {
            Phone.press('6');
            // Six spots that wrap: from spot 5, one more step right lands on 0.
            assertEquals((start + i) % 6, CasinoGame.selection[1]);
        }
        Phone.press('4');
        // Six steps right came back to start, so one step left gives start + 5 mod 6.
        assertEquals((start + 5) % 6, CasinoGame.selection[1]);
        // roulette needs $200,000: its two "not enough money" lines, then the floor again
        Phone.walkTo(0);
        // 199,999,999 is one thousandth short of the $200,000 roulette needs.
        money(199999999L);
        Phone.press('5');
        assertEquals(121, flags()[3]);
        Phone.press('5');
        assertEquals(122, flags()[3]);
        Phone.press('5');
        assertEquals(0, flags()[3]);
        assertEquals(20, CasinoGame.state);
        // $200,000: the croupier's lines, then roulette
        money(200000000L);
        Phone.press('5');
        assertEquals(119, flags()[3]);
        Phone.enterSpot();
        assertEquals(5, CasinoGame.transition);
        leaveGame();
        Phone.assertNoErrors();
    }

    /** Spot 5: the map slides to the other floor, and the board is set up there (resetBoard). */
    static void changeFloor() {
        // Worked out before walking, so the wait compares with the floor being left. Floors are
        // only 0 and 1.
        int to = 1 - CasinoGame.floor;
        while (CasinoGame.selection[1] != 5) Phone.press(CasinoGame.selection[1] < 2 ? '4' : '6');
        Phone.waitFor("the walk", () -> flags()[1] == 2);
        Phone.press('5');
        Phone.waitFor("the other floor", () -> CasinoGame.floor == to && CasinoGame.selection[1] != 6);
    }

    @Test
    public void c_floorChangeAndBackThenNotEnoughUpstairs() {
        changeFloor();
        assertEquals(1, CasinoGame.floor);
        // After the change, the selected spot is the one held in selection[6].
        assertEquals(CasinoGame.selection[6], CasinoGame.selection[1]);
        assertEquals(0, CasinoGame.phase);
        // upstairs blackjack needs $2,000,000
        money(1999999999L);
        Phone.walkTo(2);
        Phone.press('5');
        assertEquals(97, flags()[3]);
        Phone.press('5');
        Phone.press('5');
        assertEquals(0, flags()[3]);
        changeFloor();
        assertEquals(0, CasinoGame.floor);
        Phone.assertNoErrors();
    }

    @Test
    public void d_bailOutTwiceThenTheBadEnding() {
        // No shares, so being broke leads to a loan rather than to selling.
        Phone.onEventThread(() -> CasinoGame.shares[1] = 0);
        long[] loans = { 100000000L, 200000000L };
        for (int r = 0; r < 2; r++) {
            // $1,000 counts as broke. The loans are $100,000, then $200,000, each added to both
            // money and debt.
            money(1000000L);
            long debt = CasinoGame.debt;
            leaveGame(); // broke, as after losing at a table
            assertEquals(2, CasinoGame.phase);
            for (int line = 0; line < 4; line++) {
                assertEquals(line, flags()[1]);
                Phone.press('5');
            }
            assertEquals(0, CasinoGame.phase);
            assertEquals(1000000L + loans[r], CasinoGame.money[0]);
            assertEquals(debt + loans[r], CasinoGame.debt);
            assertEquals(r + 1, get("loansTaken"));
        }
        // broke with 50 shares: Jack thinks of selling them, no loan
        money(0L);
        // 50 shares are enough to avoid a loan, and 49 below end the game, so 50 is the threshold.
        Phone.onEventThread(() -> CasinoGame.shares[1] = 50);
        leaveGame();
        assertEquals(2, CasinoGame.phase);
        assertEquals(10, flags()[1]);
        Phone.press('5');
        assertEquals(0, CasinoGame.phase);
        assertEquals(0L, CasinoGame.money[0]);
        assertEquals(2, get("loansTaken"));
        // broke a third time without shares: game over
        Phone.onEventThread(() -> CasinoGame.shares[1] = 49);
        leaveGame();
        assertEquals(56, CasinoGame.state);
        assertEquals(101, get("storyImage"));
        assertEquals(Strings.text(75), page());
        Phone.press('5');
        Phone.waitFor("the main menu", () -> CasinoGame.state == 9);
        assertEquals(1, Renderer.menuId);
        assertEquals(0, CasinoGame.storyStage);
        // After the bad ending, the main menu starts with 22 and 23, with no Continue (21) as
        // after a save.
        assertEquals(22, Renderer.menuItems[0]);
        assertEquals(23, Renderer.menuItems[1]);
        Phone.assertNoErrors();
    }
}
