/*
 * Plays blackjack at floor spot 2 by key presses on the running game and checks bets, payouts and
 * refusals against the game's static state. The tests run in name order on one table, each
 * reaching the bet box from the greeting or the last result through toBetting. The class setup
 * fixes the random source, and deal writes a deck that the game's shuffle then turns into the
 * wanted cards. Money is in thousandths of a dollar, so a bet of 15 units, $1,500, moves
 * 1,500,000.
 */
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** Blackjack (floor spot 2) through the real MIDlet; the last test leaves the table. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlackjackTest {
    @BeforeClass
    public static void toTable() throws Exception {
        Phone.newGameToFloor();
        Phone.walkTo(2);
        Phone.enterSpot();
        assertEquals(2, CasinoGame.transition);
        // shuffleDeck swaps deck[i] with deck[0] for every i: deal() lays the deck out so that the shuffle deals it in order
        Phone.onEventThread(() -> Renderer.random = new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
    }

    @Test
    public void betTypedWithDigitsHandsPaid() {
        toBetting();
        Phone.keys("12");
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        // Typing 1 then 2 makes 12; each UP adds one and DOWN takes one off, giving 13.
        assertEquals(13, PokerTable.currentBet);
        // RIGHT_SOFT drops the last digit, so 13 becomes 1 and typing 5 makes 15.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.keys("5");
        assertEquals("bet $1,500", 15, PokerTable.currentBet);
        long money = CasinoGame.money[0];

        // 2+3, hit 4, 2, 5: five cards (16) stand by themselves; the dealer draws on 10+5 and busts: 1:1
        deal(new int[] { 0, 1, 2, 0, 3 }, new int[] { 8, 3, 8, 8, 8 });
        Phone.press(Phone.FIRE);
        // The stake leaves the money as soon as the deal starts.
        assertEquals(money - 1_500_000, CasinoGame.money[0]);
        // Two dealt cards plus three hits make the five cards.
        for (int hits = 0; hits < 3; hits++) {
            waitForTurn();
            Phone.press(Phone.FIRE);
        }
        Phone.waitFor("the result", () -> table().blackjackState == 53);
        // Index 0 holds the player's five cards, index 2 the player's 2+3+4+2+5 = 16 and index 3
        // the dealer's 10+5+10 = 25.
        assertEquals(5, table().handRanks[0]);
        assertEquals(16, table().handRanks[2]);
        assertEquals(25, table().handRanks[3]);
        assertEquals("win pays 1:1", money + 1_500_000, CasinoGame.money[0]);

        // ace + king against 9+8: a natural pays 2:1
        money = CasinoGame.money[0];
        toBetting();
        deal(new int[] { 12, 11 }, new int[] { 7, 6 });
        Phone.press(Phone.FIRE);
        Phone.waitFor("the result", () -> table().blackjackState == 53);
        assertEquals(1, table().keyFlags[2]);
        // The natural credits 4,500,000 against the 1,500,000 taken at the deal, so the net is
        // +3,000,000.
        assertEquals("natural pays 2:1", money + 3_000_000, CasinoGame.money[0]);

        // 10+9 stands against 10+9: the push returns the stake
        money = CasinoGame.money[0];
        toBetting();
        deal(new int[] { 8, 7 }, new int[] { 8, 7 });
        Phone.press(Phone.FIRE);
        waitForTurn();
        // DOWN moves the choice from Hit to Stand, so FIRE stands on 19.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the result", () -> table().blackjackState == 53);
        assertEquals(2, table().handRanks[4]);
        assertEquals("push returns the stake", money, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    @Test
    public void refusedBets() {
        toBetting();
        long money = CasinoGame.money[0];
        while (PokerTable.currentBet > 0) Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        assertEquals(1, table().resultCode);
        assertEquals(Strings.text(225), shown());
        Phone.press('5');
        assertEquals("any key clears the refusal", 0, table().resultCode);
        assertEquals(0, PokerTable.currentBet);

        // $4,000; the 41-unit bet of $4,100 is more than that.
        Phone.onEventThread(() -> CasinoGame.money[0] = 4_000_000L);
        Phone.keys("41");
        Phone.press(Phone.FIRE);
        assertEquals(2, table().resultCode);
        assertEquals(Strings.text(226), shown());
        assertEquals("no deal", 51, table().blackjackState);
        assertEquals(4_000_000L, CasinoGame.money[0]);
        Phone.press('5');
        // Restores the money taken at the start, so the next test starts as this one did.
        Phone.onEventThread(() -> CasinoGame.money[0] = money);
        Phone.assertNoErrors();
    }

    @Test
    public void tooLittleMoneyLeavesTable() {
        toBetting();
        // $1,100, just enough for the $1,000 bet typed below.
        Phone.onEventThread(() -> CasinoGame.money[0] = 1_100_000L);
        while (PokerTable.currentBet > 0) Phone.press(Phone.RIGHT_SOFT);
        Phone.keys("10");
        // 10+6 hits a king and busts: $100 are left
        deal(new int[] { 8, 4, 11 }, new int[] { 8, 7 });
        Phone.press(Phone.FIRE);
        waitForTurn();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the result", () -> table().blackjackState == 53);
        assertEquals(26, table().handRanks[2]);
        assertEquals(100_000L, CasinoGame.money[0]);

        Phone.press(Phone.FIRE);
        // Two frames let the message box be painted before shown reads its lines.
        Phone.frames(2);
        assertEquals(50, table().blackjackState);
        assertEquals(Strings.text(179), shown());
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertEquals(Strings.text(180), shown());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        // selection[1] keeps the floor spot, so the player stands where the table was entered.
        assertEquals("back at the blackjack spot", 2, CasinoGame.selection[1]);
        assertEquals(100_000L, CasinoGame.money[0]);
        Phone.assertNoErrors();
    }

    /** From the greeting or a result to the bet box. */
    private static void toBetting() {
        // At most five presses, each after waiting for the greeting (50) or a result (53), until
        // the bet box (51) shows.
        for (int i = 0; i < 5 && table().blackjackState != 51; i++) {
            Phone.waitFor("the table", () -> table().blackjackState == 50 || table().blackjackState == 53);
            Phone.press(Phone.FIRE);
        }
        assertEquals(51, table().blackjackState);
    }

    /** Waits for the Hit/Stand question. */
    private static void waitForTurn() {
        Phone.waitFor("hit or stand", () -> table().blackjackState == 52 && table().resultCode == 1);
    }

    /** Lays the deck out so that the next deal gives the player and the dealer these cards (0..12 are 2..ace of one suit). */
    private static void deal(int[] player, int[] dealer) {
        // wanted lists the cards in the order the shuffled deck must hold them: five player slots,
        // five dealer slots, then every unused card ascending.
        int[] wanted = new int[52];
        boolean[] used = new boolean[52];
        int n = 0;
        for (int i = 0; i < 10; i++) {
            int[] hand = i < 5 ? player : dealer;
            // A hand shorter than five leaves -1, and that slot takes the lowest unused card.
            int card = i % 5 < hand.length ? hand[i % 5] : -1;
            // A repeated card moves up a suit, 13 at a time: the player's second 0 becomes 13, the
            // dealer's tens 8, 21, 34 and 47.
            for (int suit = 0; card >= 0 && used[card]; suit++) card = hand[i % 5] + 13 * suit;
            if (card < 0) for (card = 0; used[card]; card++);
            used[card] = true;
            wanted[n++] = card;
        }
        for (int card = 0; card < 52; card++) if (!used[card]) wanted[n++] = card;
        int[] from = new int[52];
        for (int i = 0; i < 52; i++) from[i] = i;
        // Replays the shuffle on positions: from ends as 51, 0, 1, ..., 50, so wanted[i] written
        // at deck[from[i]] lands at position i once the game shuffles.
        for (int i = 0; i < 52; i++) {
            int t = from[i];
            from[i] = from[0];
            from[0] = t;
        }
        int[] deck = table().deck;
        // The deck is filled on the event thread, where the game itself reads and changes it.
        Phone.onEventThread(() -> {
            for (int i = 0; i < 52; i++) deck[from[i]] = wanted[i];
        });
    }

    private static BlackjackScene table() {
        return (BlackjackScene) Phone.screen();
    }

    /** The text of the last message box painted, its lines joined. */
    private static String shown() {
        try {
            // The message box lines are private statics of PokerTable, read by reflection.
            Field lines = PokerTable.class.getDeclaredField("summaryLines");
            Field count = PokerTable.class.getDeclaredField("summaryLineCount");
            lines.setAccessible(true);
            count.setAccessible(true);
            String[] l = (String[]) lines.get(null);
            StringBuilder s = new StringBuilder();
            // Only the first summaryLineCount lines are used, each trimmed and joined with one
            // space to match a text id's string.
            for (int i = 0; i < count.getInt(null); i++) s.append(i > 0 ? " " : "").append(l[i].trim());
            return s.toString();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
