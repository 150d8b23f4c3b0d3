import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Roulette (floor spot 0, transition 5) on floor 0: a chip is $100 = 100,000 in CasinoGame.money. */
public class RouletteTest {
    /**
     * Money is in thousandths of a dollar, so one $100 chip is 100,000.
     */
    private static final long CHIP = 100_000L;

    @BeforeClass
    public static void startOnFloor() throws Exception {
        Phone.newGameToFloor();
        Phone.walkTo(0);
    }

    /** Each test starts at a fresh round of the table with $300,000 (after the low-money exit: through the floor's loan pages and in again). */
    @Before
    public void atTable() {
        // A test that left the table ends on the floor's loan pages (phase 2). At most eight
        // presses get through them.
        for (int i = 0; i < 8 && CasinoGame.state == 20 && CasinoGame.phase == 2; i++) Phone.press('5'); // the floor's loan pages
        if (CasinoGame.state != 2) Phone.waitFor("the floor", () -> CasinoGame.state == 20 && Phone.floorFlags()[1] == 2);
        // Set before entering, since roulette needs $200,000, and so every test's money checks
        // start from $300,000.
        Phone.onEventThread(() -> CasinoGame.money[0] = 300_000_000L);
        if (CasinoGame.state != 2) Phone.enterSpot();
        Phone.waitFor("the table", () -> table().rouletteState == 70);
        // 4 is the payout state that spin waits for. 5 moves on to the next round's "Bets,
        // please!".
        if (table().keyFlags[1] == 4) Phone.press('5');
    }

    @Test
    public void betWithArrowsAndFiveSpinWithOneBePaidAndChipsCleared() {
        Roulette r = table();
        assertShown(234);
        startBetting();
        Phone.press('1');                      // no chip yet
        assertEquals(5, r.keyFlags[1]);
        assertShown(233);
        Phone.press('5');                      // back to betting
        assertEquals(1, r.keyFlags[1]);
        chips(0, 1, 0);                        // the cursor on 1-18, where a visit starts
        Phone.keys("666");                     // dozen, number 1, number 2
        Phone.press('5');                      // a chip on 2
        Phone.keys("88888");                   // down to number 17
        assertEquals(17, tableNumber());
        Phone.keys("55");                      // two chips on 17
        Phone.keys("8888888");                 // down to the column of 2, 5 ... 17 ... 35
        assertEquals(13, CasinoGame.selection[2]);
        Phone.press('5');
        // Four chips staked: one on 2, two on 17 and one on the column.
        assertEquals(300_000_000L - 4 * CHIP, CasinoGame.money[0]);
        assertEquals(1, bets("insideBets")[0][1]);
        assertEquals(2, bets("insideBets")[5][1]);
        assertEquals(1, bets("insideBets")[12][1]);

        spin(17);
        assertEquals(17, get("lastResult"));
        // 17 pays 17 a chip and its column 3 a chip, like a dozen, both; the chip on 2 is lost
        assertEquals(300_000_000L + (2 * 17 + 3 - 4) * CHIP, CasinoGame.money[0]);

        Phone.press('5');
        assertEquals(0, r.keyFlags[1]);
        for (int[][] b : new int[][][] { bets("insideBets"), bets("outsideBets") })
            for (int[] row : b)
                for (int n : row) assertEquals(0, n);
        // Clearing the chips leaves the payout as it was: 33 chips up, $303,300.
        assertEquals(300_000_000L + 33 * CHIP, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    @Test
    public void halvesOddEvenAndColoursPayTwoChipsAChip() {
        startBetting();
        // Nine chips staked. 23 wins red, odd and 19-36 with two chips each, paying 2 a chip: 12
        // back, so 3 chips up.
        for (int row = 1; row <= 6; row++) chips(0, row, row < 4 ? 1 : 2); // 1-18, even, black: 1 chip; red, odd, 19-36: 2
        spin(23);                                                          // red, odd, high
        assertEquals(300_000_000L + (3 * 2 * 2 - 9) * CHIP, CasinoGame.money[0]);
    }

    @Test
    public void dozensPayThreeChipsAChip() {
        startBetting();
        for (int row = 1; row <= 3; row++) chips(1, row, row); // 1-12, 13-24, 25-36: 1..3 chips
        spin(24);
        // Six chips staked. 24 wins 13-24, where two chips pay 3 a chip: 6 back, so even.
        assertEquals(300_000_000L + (2 * 3 - 6) * CHIP, CasinoGame.money[0]);
    }

    @Test
    public void zeroPays34AChipAndBeatsLowEvenRedOddAndTheFirstDozen() {
        startBetting();
        chips(2, 0, 2);                        // zero
        chips(0, 1, 1);                        // 1-18
        chips(0, 2, 1);                        // even
        chips(0, 4, 1);                        // red
        chips(0, 5, 1);                        // odd
        chips(1, 1, 1);                        // 1-12
        spin(0);
        // Seven chips staked. Two on zero pay 34 a chip: 68 back, so 61 chips up.
        assertEquals(300_000_000L + (2 * 34 - 7) * CHIP, CasinoGame.money[0]);
    }

    @Test
    public void underAThousandDollarsShows235Then236AndLeavesTheTable() {
        startBetting();
        chips(0, 1, 1);
        spin(20);
        // $500 after the spin is below the table's $1,000, so the next round refuses bets.
        Phone.onEventThread(() -> CasinoGame.money[0] = 500_000L);
        Phone.press('5');                      // the next round
        Roulette r = table();
        assertEquals(0, r.keyFlags[1]);
        assertEquals(1, r.keyFlags[0]);
        assertShown(235);
        Phone.press('5');
        assertEquals(0, r.keyFlags[1]);        // no betting
        assertEquals(2, r.keyFlags[0]);
        assertShown(236);
        Phone.press('5');
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        // Leaving the table does not touch the money.
        assertEquals(500_000L, CasinoGame.money[0]);
        assertEquals(2, CasinoGame.phase);     // the floor's low-money pages
        Phone.assertNoErrors();
    }

    /** From the round's "Bets, please!" (234) into betting. */
    private static void startBetting() {
        assertEquals(0, table().keyFlags[1]);
        Phone.press('5');
        assertEquals(1, table().keyFlags[1]);
    }

    /** Puts the cursor on a spot of the board (column selection[0], row selection[2]) and places n chips there with 5. */
    private static void chips(int col, int row, int n) {
        Phone.onEventThread(() -> {
            CasinoGame.selection[0] = col;
            CasinoGame.selection[2] = row;
        });
        for (int i = 0; i < n; i++) Phone.press('5');
    }

    /** Arranges the ball's number, presses 1 and waits for the payout. */
    private static void spin(int number) {
        Roulette r = table();
        // Set on the event thread before 1 is pressed, so the ball lands on this number.
        Phone.onEventThread(() -> set("spinResult", number));
        Phone.press('1');
        assertEquals(2, r.keyFlags[1]);
        Phone.waitFor("the payout", () -> r.keyFlags[1] == 4);
        Phone.frames(2);
    }

    private static int tableNumber() {
        // Number columns start at selection[0] = 2 and rows at selection[2] = 1, so both are
        // shifted to index from 0.
        return ((int[][]) get("tableLayout"))[CasinoGame.selection[2] - 1][CasinoGame.selection[0] - 2];
    }

    private static int[][] bets(String name) {
        return (int[][]) get(name);
    }

    /** The message box drawn last begins with the text id. */
    private static void assertShown(int id) {
        // Two frames so the message box for this step has been drawn.
        Phone.frames(2);
        try {
            Field f = PokerTable.class.getDeclaredField("summaryLines");
            f.setAccessible(true);
            String line = ((String[]) f.get(null))[0];
            // Only the first wrapped line is kept, so the full text must start with it. The length
            // check keeps an empty line from passing.
            assertTrue(line, line.length() > 3 && Strings.text(id).startsWith(line));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Roulette table() {
        return (Roulette) Phone.screen();
    }

    private static Object get(String name) {
        try {
            Field f = Roulette.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(table());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(String name, int value) {
        try {
            Field f = Roulette.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(table(), value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
