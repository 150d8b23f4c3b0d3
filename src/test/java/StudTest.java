import java.util.function.LongSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Seven-card stud (floor spot 1): one table for the class; each test starts at the "Press 5" prompt
 * (studState 22) and ends there, except the last, which leaves the table broke.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StudTest {
    private static final long ANTE = 100;     // $0.10 downstairs (CardGameScreen.betUnit)
    private static final int CALL = 2, BET = 3, CHECK = 4, FOLD = 5;  // the action boxes (choice)
    /**
     * All tests use this one table. NAME_ASCENDING and the letter prefixes fix their order, and
     * each test leaves studState 22 for the next.
     */
    private static CardGameScreen table;

    @BeforeClass
    public static void sitDown() throws Exception {
        Phone.newGameToFloor();
        Phone.walkTo(1);
        Phone.enterSpot();
        table = (CardGameScreen) Phone.screen();
        java.lang.reflect.Field speed = CasinoGame.class.getDeclaredField("speedIndex");
        speed.setAccessible(true);
        speed.setInt(null, 2);                                // the fastest game speed of the options
        Phone.waitFor("the start prompt", () -> table.studState == 22);
    }

    @Test
    public void aBeforeTheDealArrowsOpenThePanelsAndStarTheExchange() {
        Phone.press(Phone.LEFT);
        assertEquals(11, PokerTable.infoPanel);              // seat 1's panel (drawSeatInfo shows seat infoPanel - 10)
        Phone.press('5');
        assertEquals(22, table.studState);               // no deal while a panel is open
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, PokerTable.infoPanel);
        Phone.press(Phone.STAR);
        assertEquals(22, CasinoGame.state);                   // the stock exchange
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, CasinoGame.state);
        assertEquals(22, table.studState);
        assertEquals(0L, PokerTable.pot);
    }

    @Test
    public void bWholeHandFromAnteToPotAndTheBrokeCharacterIsReplaced() {
        Phone.onEventThread(() -> {                           // the player holds the best hand, seat 1 the worst
            // The first loop puts the best hand on seat 0. The second then finds the worst hand
            // only at seats 1..3, so it never moves seat 0 again.
            for (int i = 0; i < 4; i++) if (table.hands[i].finalPlace == 0) swapSeats(0, i);
            for (int i = 0; i < 4; i++) if (table.hands[i].finalPlace == 3) swapSeats(1, i);
            CasinoGame.money[0] = 2_000_000_000L;
            // The worst seat holds just the ante, so it is broke once the ante is taken.
            CasinoGame.money[table.hands[1].accountId] = ANTE;
        });
        // The account is read after the swaps, because accountId stays with the seat.
        int broke = table.hands[1].accountId;
        long[] before = new long[4];
        for (int i = 0; i < 4; i++) before[i] = CasinoGame.money[table.hands[i].accountId];
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        assertEquals(4 * ANTE, PokerTable.pot);
        for (int i = 0; i < 4; i++) assertEquals(ANTE, table.hands[i].staked);
        assertEquals(0L, CasinoGame.money[broke]);

        playToResult(total, CALL, false);
        assertEquals(0, table.keyFlags[0]);                   // the winner's seat
        long pot = 0;
        for (int i = 0; i < 4; i++) pot += table.hands[i].staked;
        assertTrue(pot > 4 * ANTE);
        // The winner gets the whole pot. For example, holding 1,000 before, staking 300 and
        // winning a pot of 1,000 leaves 1,700.
        assertEquals(before[0] - table.hands[0].staked + pot, CasinoGame.money[0]);
        for (int i = 1; i < 4; i++) assertEquals(before[i] - table.hands[i].staked, CasinoGame.money[table.hands[i].accountId]);

        toNextHand();                                         // past the winning hand, the panels and the broke stamp
        assertEquals(1, table.resultCode);
        assertNotEquals(broke, table.hands[1].accountId);
        assertTrue(CasinoGame.money[table.hands[1].accountId] > 0);
        assertEquals(1_000_000_000L, CasinoGame.money[broke]);
        Phone.press(Phone.FIRE);
        assertEquals(0, table.resultCode);
        Phone.assertNoErrors();
    }

    @Test
    public void cThePickedCardIsTheOneShown() {
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        Phone.waitFor("the choice of the up card", () -> table.studState == 25);
        int[] down = { table.hands[0].dealtCards[0], table.hands[0].dealtCards[1], table.hands[0].dealtCards[2] };
        assertEquals(1, PokerTable.choice);
        Phone.press('4');
        assertEquals(0, PokerTable.choice);
        Phone.press('5');
        assertEquals(down[0], table.hands[0].dealtCards[2]);   // the first card dealt face up
        assertEquals(down[0], table.hands[0].cards[0]);        // and ranked as the player's open card
        assertEquals(down[1], table.hands[0].dealtCards[0]);
        assertEquals(down[2], table.hands[0].dealtCards[1]);
        assertTrue(PokerTable.cardCount >= 3 && table.studState != 25);
        playToResult(total, FOLD, true);
        toNextHand();
    }

    @Test
    public void dAFoldedPlayerIsOutOfTheHand() {
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        playToResult(total, FOLD, false);
        assertTrue(table.hands[0].folded);
        assertNotEquals(0, table.keyFlags[0]);
        toNextHand();
    }

    @Test
    public void eStraightsRankByTheirTopCardAndAWheelIsTheLowest() {
        dealNext("Ah 2d 3c 4s 5h Kd 9c  Ad 2c 3s 4h 5d 6c Jh  5c 6d 7h 8s 9d Qc 2h  Kc Ks 7c 7d Th 3h Jc");
        assertEquals(106, table.hands[0].finalRank);              // A-2-3-4-5
        assertEquals(106, table.hands[1].finalRank);              // A-2-3-4-5-6
        assertEquals(4, table.hands[1].bestCards[0] % 13);   // is the 6-high straight
        assertEquals(106, table.hands[2].finalRank);              // 5-6-7-8-9
        assertEquals(104, table.hands[3].finalRank);
        // Both rank-106 hands and the 9-high one are separated by their top card, and the wheel is
        // the lowest of them.
        int[] best = { 2, 1, 0, 3 };                          // the places of seats 0..3, 0 the best
        for (int i = 0; i < 4; i++) assertEquals("seat " + i, best[i], table.hands[i].finalPlace);
    }

    @Test
    public void eThePlayerBetsNoMoreThanHeHolds() {
        dealNext("As Ah Ad Ac 2h 3h 4h  2c 3d 5s 9c Th Jd 4c  6c 7d 8s Tc Qh 3s 4d  Kd Kc Js 5h 2s 2d 9h");
        Phone.onEventThread(() -> CasinoGame.money[0] = ANTE + 50);  // half a bet left after the ante
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        waitForTurn();
        assertEquals(1, table.actionEnabled[3]);                 // Bet is open to the player, who leads with the aces
        // At most six presses of right move through the action boxes to Bet.
        for (int k = 0; k < 6 && PokerTable.choice != BET; k++) Phone.press(Phone.RIGHT);
        Phone.press('5');
        assertEquals(0L, CasinoGame.money[0]);               // the bet is the 50 held, not a debt
        assertEquals(ANTE + 50, table.hands[0].staked);
        playToResult(total, CALL, false);
        assertEquals(0, table.keyFlags[0]);                   // four aces win
        toNextHand();
    }

    @Test
    public void fABrokePlayerIsSentBackToTheFloor() {
        Phone.onEventThread(() -> CasinoGame.money[0] = ANTE);
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        assertEquals(0L, CasinoGame.money[0]);
        waitForTurn();
        assertEquals(0, table.actionEnabled[0] + table.actionEnabled[1] + table.actionEnabled[3]);  // no raise, no bet
        playToResult(total, FOLD, true);
        // This is bounded at twenty tries and stops once the game leaves the table state.
        for (int i = 0; i < 20; i++) {
            Phone.frames(8);
            if (CasinoGame.state != 2) break;
            Phone.press('5');
        }
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);  // where Rico offers a loan (phase 2)
        assertEquals(0, CasinoGame.transition);
        assertEquals(1, CasinoGame.selection[1]);
        assertEquals(0L, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    /**
     * Plays to the result screen: the up card and the peek with 5, each turn of the player with the action box
     * `choice` (a call or a check for CALL), Skip after a fold when `skip`. Between the ante and the showdown
     * the money of the four seats and the pot stays `total`; after the fold the player is never asked again.
     */
    private static void playToResult(long total, int choice, boolean skip) {
        long folded = -1;
        // The 4000-frame cap makes a stuck hand fail at the check below rather than hang.
        for (int i = 0; i < 4000 && table.studState != 28; i++) {
            Phone.frames(1);
            // At the result (28) the pot is being paid out, so the sum is skipped there.
            assertEquals(total, read(() -> table.studState == 28 ? total : tableMoney()));
            if (table.studState == 25 || table.studState == 27) Phone.press('5');
            if (table.studState == 26 && PokerTable.turnPhase == 1) {
                assertEquals("asked after folding", -1, folded);
                // CALL also takes Check when there is nothing to call.
                for (int k = 0; k < 6 && !(PokerTable.choice == choice || choice == CALL && PokerTable.choice == CHECK); k++)
                    Phone.press(Phone.RIGHT);
                Phone.press('5');
            }
            if (folded < 0 && table.hands[0].folded) {
                // The money at the fold is kept, and after it the player's money must not change.
                folded = CasinoGame.money[0];
                if (skip && table.studState == 26) {
                    Phone.press(Phone.RIGHT_SOFT);
                    assertTrue(table.studState == 998 || table.studState == 999 || table.studState == 28);
                }
            }
        }
        assertEquals(28, table.studState);
        // At the result the seats' money alone adds up to total, so the pot has been paid into
        // them, whatever pot still reads.
        assertEquals(total, read(() -> tableMoney() - PokerTable.pot));
        if (folded >= 0) assertEquals(folded, CasinoGame.money[0]);
    }

    private static void waitForTurn() {
        Phone.waitFor("the player's turn", () -> {
            // The up-card and peek prompts are answered from inside the wait.
            if (table.studState == 25 || table.studState == 27) Phone.press('5');
            return table.studState == 26 && PokerTable.turnPhase == 1;
        });
    }

    /** Presses 5 through the result screens until the next hand's prompt. */
    private static void toNextHand() {
        for (int i = 0; i < 20 && table.studState != 22; i++) {
            Phone.frames(8);
            Phone.press('5');
        }
        assertEquals(22, table.studState);
    }

    /** Plays a quick hand (the player folds) and deals the next one from the named cards: seat i gets cards 7i..7i+6. */
    private static void dealNext(String names) {
        long total = read(StudTest::tableMoney);
        Phone.press('5');
        playToResult(total, FOLD, true);                         // a quick hand, to get to the next deal
        Phone.frames(8);
        if (table.keyFlags[1] == 0) Phone.press('5');         // past the winning hand to the panels
        assertEquals(1, table.keyFlags[1]);
        int[] want = cards(names);
        Phone.onEventThread(() -> {
            // The deck is stored one step ahead: deck[0] = want[1] and deck[51] = want[0]. After
            // the shuffle moves each card up one place, deck[i] = want[i].
            for (int j = 0; j < 52; j++) table.deck[j] = want[(j + 1) % 52];
            // The zero Random is put back straight after the key press, on the same thread, so
            // only this deal's shuffle sees it.
            java.util.Random random = Renderer.random;
            Renderer.random = new java.util.Random() {        // the shuffle swaps each card with the first:
                @Override                                     // deck[i] becomes the card that was at i - 1
                public int nextInt() {
                    return 0;
                }
            };
            Phone.canvas().keyPressed('5');                   // the next hand is dealt
            Renderer.random = random;
            Phone.canvas().keyReleased('5');
        });
        assertEquals(22, table.studState);
        // Seat i's first dealt card is want[7 * i]: seat 1 gets want[7].
        for (int i = 0; i < 4; i++) assertEquals(want[7 * i], table.hands[i].dealtCards[0]);
    }

    /** The named cards ("Ah 2d ..."), then the rest of the deck. */
    private static int[] cards(String names) {
        int[] c = new int[52];
        boolean[] used = new boolean[52];
        int n = 0;
        for (String name : names.trim().split(" +")) {
            // Rank index plus 13 times suit index: "Ah" is 12 + 13 * 2 = 38 and "2c" is 0.
            c[n] = "23456789TJQKA".indexOf(name.charAt(0)) + 13 * "cdhs".indexOf(name.charAt(1));
            used[c[n++]] = true;
        }
        // The names must be distinct. A repeated name leaves more unused cards than free slots,
        // and the fill runs past index 51.
        for (int k = 0; k < 52; k++) if (!used[k]) c[n++] = k;
        return c;
    }

    /** The money of the four seats and the pot. */
    private static long tableMoney() {
        long sum = PokerTable.pot;
        for (int i = 0; i < 4; i++) sum += CasinoGame.money[table.hands[i].accountId];
        return sum;
    }

    private static long read(LongSupplier s) {
        long[] v = new long[1];
        // Read on the event thread, so that all the fields come from one frame.
        Phone.onEventThread(() -> v[0] = s.getAsLong());
        return v[0];
    }

    /** Swaps the cards and their ranking between two seats; each seat keeps its character. */
    private static void swapSeats(int a, int b) {
        PlayerHand h = table.hands[a];
        table.hands[a] = table.hands[b];
        table.hands[b] = h;
        // Seat a's character is saved before it is overwritten. The hands trade places, and then
        // accountId and voice are traded back so that each seat keeps its own.
        int id = h.accountId, voice = h.voice;
        h.accountId = table.hands[a].accountId;
        h.voice = table.hands[a].voice;
        table.hands[a].accountId = id;
        table.hands[a].voice = voice;
    }
}
