import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scratch slot (floor spot 4, transition 4) played through the real MIDlet. */
public class ScratchTest {
    private static final long COIN = 10_000L; // $10 on floor 0, in 1/1000 $

    @BeforeClass
    public static void floor() throws Exception {
        Phone.newGameToFloor();
        Field speed = CasinoGame.class.getDeclaredField("speedIndex");
        speed.setAccessible(true);
        speed.setInt(null, 2); // the fastest game speed of the options: 14 frames a second
    }

    /** Walks in (money above $200,000, the hostess, info box 141, OK) unless already at the table; waits for the betting state. */
    private static ScratchGame table() throws Exception {
        // The class shares one game, so a test that finds the scratch table already open (state 2,
        // transition 4) skips the walk in and only waits for the betting state.
        if (CasinoGame.state != 2 || CasinoGame.transition != 4) {
            // Money is in 1/1000 $, so 300_000_000 is $300,000, above the $200,000 the hostess
            // asks for.
            Phone.onEventThread(() -> CasinoGame.money[0] = 300_000_000L);
            Phone.walkTo(4);
            Phone.enterSpot();
        }
        Phone.waitFor("the betting state", () -> game().scratchState == 60);
        return game();
    }

    private static ScratchGame game() {
        return (ScratchGame) Phone.screen();
    }

    private static Object field(String name) {
        try {
            Field f = ScratchGame.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** counters: 0 credits, 1 coins on the yellow (left) lines, 2 on the blue (right) lines, 4/5 their wins, 6 the double-up stake. */
    private static int[] counters() {
        return (int[]) field("counters");
    }

    /** Every reel strip holds one symbol, so all nine cells show it whatever the shuffle. */
    private static void allCells(int symbol) {
        // The strips are found before the event thread runs, and filled on it so that no frame
        // sees them half filled.
        int[][] strips = (int[][]) field("reelStrips");
        Phone.onEventThread(() -> {
            for (int[] s : strips) Arrays.fill(s, symbol);
        });
    }

    private static void holdKey(int code, int frames) {
        Phone.hold(code);
        Phone.frames(frames);
        Phone.release(code);
    }

    private static void scratch() {
        Phone.press('5');
        Phone.waitFor("the result", () -> game().scratchState == 62);
    }

    /** Every card of the double-up deck is the queen (rank 12, above seven), whatever the shuffle. */
    private static void allQueens() {
        ScratchGame g = game();
        Phone.onEventThread(() -> Arrays.fill(g.deck, 10));
    }

    @Test
    public void holdingAKeyPlacesCoinsWhileItIsHeld() throws Exception {
        table();
        int credits = counters()[0], left = counters()[1], right = counters()[2];
        holdKey('4', 3);
        int placed = counters()[1] - left;
        // Three held frames place one coin each, so at least three coins are expected.
        assertTrue("one coin a frame while 4 is held: " + placed, placed > 2);
        Phone.frames(5);
        assertEquals("no coin after the release", left + placed, counters()[1]);
        holdKey(Phone.RIGHT, 2);
        int placedRight = counters()[2] - right;
        assertTrue("right places on the blue lines: " + placedRight, placedRight > 1);
        // Each placed coin comes out of the credits, on either side.
        assertEquals(credits - placed - placedRight, counters()[0]);
        Phone.assertNoErrors();
    }

    @Test
    public void scratchedRoundPaysIntoTheCreditsAndTheMoneyOnCollectAndOnLeaving() throws Exception {
        ScratchGame g = table();
        allCells(0); // a full board of symbol 0: every line wins 20 a coin
        holdKey('4', 2);
        // The stakes are read after they are placed, so the credits no longer hold them; a win
        // adds 20 a coin without returning the stake.
        int credits = counters()[0], left = counters()[1], right = counters()[2];
        scratch();
        assertEquals(20 * left, counters()[4]);
        assertEquals(20 * right, counters()[5]);
        Phone.press(Phone.RIGHT_SOFT); // take
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        // For example, 2 coins on the left and none on the right give after = credits + 40.
        int after = credits + 20 * (left + right);
        assertEquals(after, counters()[0]);
        // Money follows the credits at COIN each: 40 credits are 400,000, or $400.
        assertEquals(after * COIN, CasinoGame.money[0]);

        holdKey('6', 1); // coins placed but not scratched go back on leaving
        assertTrue(counters()[0] < after);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(29, g.scratchState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Leave table
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        assertEquals(0, CasinoGame.transition);
        // The money is unchanged after leaving, so the placed coins went back before the credits
        // were paid out.
        assertEquals(after * COIN, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    @Test
    public void doubleUpRightGuessDoublesTheWinAndTakeAddsItToTheCredits() throws Exception {
        ScratchGame g = table();
        allCells(0);
        holdKey('4', 1);
        // The win is worked out before the scratch, from the coins placed: one coin makes 20.
        int credits = counters()[0], win = 20 * (counters()[1] + counters()[2]);
        scratch();
        // The deck is filled after the result and before the gamble, so every card drawn is the
        // queen.
        allQueens();
        Phone.press(Phone.LEFT_SOFT); // gamble
        assertEquals(63, g.scratchState);
        assertEquals(win, counters()[6]);
        Phone.press('6'); // higher than seven
        Phone.waitFor("the first right guess", () -> PokerTable.cardCount == 1);
        assertEquals(2 * win, counters()[6]);
        Phone.press('5'); // take
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        assertEquals(credits + 2 * win, counters()[0]);
        assertEquals((credits + 2 * win) * COIN, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    /** After a round whose repeat is unaffordable, 5 starts a round with coins placed by hand, and the repeat comes back. */
    @Test
    public void aRoundStartsAfterARoundWhoseRepeatIsUnaffordable() throws Exception {
        ScratchGame g = table();
        allCells(0);
        holdKey('4', 1);
        // After the coin is placed only one credit is left.
        Phone.onEventThread(() -> counters()[0] = 1);
        scratch();
        allQueens();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('4'); // lower than seven: lost
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        assertEquals(1, counters()[0]);
        Phone.press('5'); // the repeat needs more than one coin: nothing starts
        Phone.frames(3);
        assertEquals(60, g.scratchState);
        assertEquals(1, counters()[0]);

        holdKey('4', 1); // the last coin, by hand
        assertEquals(1, counters()[1]);
        assertEquals(0, counters()[0]);
        scratch();
        Phone.press(Phone.RIGHT_SOFT); // take the 20
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        assertEquals(20, counters()[0]);
        Phone.press('5'); // the one-coin repeat is affordable again
        Phone.waitFor("the repeated round", () -> g.scratchState == 62);
        assertEquals(1, counters()[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        Phone.assertNoErrors();
    }

    @Test
    public void outOfCreditsLeavesTheTable() throws Exception {
        ScratchGame g = table();
        allCells(0);
        holdKey('4', 1);
        Phone.onEventThread(() -> counters()[0] = 0);
        scratch();
        allQueens();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('4');
        Phone.waitFor("the next round", () -> g.scratchState == 60);
        assertEquals(1, field("stage")); // 230: out of coins
        Phone.press('5');
        Phone.press('5');
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        assertEquals(0L, CasinoGame.money[0]);
        assertEquals(2, CasinoGame.phase); // broke: Rico's loan lines
        // At most twelve presses are spent on the loan lines, so a dialogue that never ends cannot
        // hang the test.
        for (int i = 0; i < 12 && CasinoGame.phase != 0; i++) {
            Phone.press('5');
            Phone.frames(3);
        }
        Phone.assertNoErrors();
    }
}
