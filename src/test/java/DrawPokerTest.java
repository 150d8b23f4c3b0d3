import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Draw Poker (floor spot 3, transition 3) on floor 0: one bet unit is $100 = 100,000 in CasinoGame.money.
 * Cards are rank + 13 * suit, rank 0..12 = 2..A; written here as "Kh" with suits c d h s = 0..3.
 * The tests share one table; the last one (by name) leaves it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawPokerTest {
    /**
     * Money is counted in thousandths of a dollar, so MONEY is $300,000 and UNIT is one $100 bet
     * unit.
     */
    private static final long MONEY = 300_000_000L, UNIT = 100_000L;

    @BeforeClass
    public static void toTheTable() throws Exception {
        Phone.newGameToFloor();
        Phone.onEventThread(() -> CasinoGame.money[0] = MONEY);
        Phone.walkTo(3);
        Phone.enterSpot();
    }

    /** Each test starts at the bet entry with $300,000 and no bet typed (also after a test that failed mid-round). */
    @Before
    public void atTheBet() {
        Phone.waitFor("the table", () -> CasinoGame.state == 2 && table().drawPokerState >= 40);
        Phone.onEventThread(() -> {
            CardGameScreen2 t = table();
            // A test that failed mid-round leaves cards dealt. Forcing the bet state, resetting
            // the round and zeroing cardCount gives the next test a clean table.
            if (t.drawPokerState > 41) {
                t.drawPokerState = 41;
                t.resetRound();
                PokerTable.cardCount = 0;
            }
            CasinoGame.money[0] = MONEY;
            PokerTable.currentBet = 0;
        });
        // State 40 is the greeting, and any key moves on to the bet entry, state 41.
        if (table().drawPokerState == 40) Phone.press('5');
    }

    @Test
    public void betHoldDrawShowdownAndBePaidTwiceTheStake() {
        CardGameScreen2 t = table();
        Phone.keys("3");
        Phone.press(Phone.FIRE);
        // FIRE takes the three units at once, before any card is dealt.
        assertEquals(MONEY - 3 * UNIT, CasinoGame.money[0]);
        Phone.waitFor("the hold", () -> t.drawPokerState == 43);
        // The cards are set only once the hold state is reached, so the deal cannot overwrite
        // them.
        arrange("Kc Kd 7s 4h 2c", "Qh 9s 7c 5d 3h", "Ah Ad Kh 9c 3d Jd Jc 8d 6s 4c Td");
        assertEquals(2, CasinoGame.selection[2]);           // the cursor starts on the middle card
        // While holding, handRanks[0..4] act as the hold flags of the five cards.
        Phone.press('5');                                 // hold it
        assertEquals(1, t.handRanks[2]);
        Phone.press('2');                                 // clear all holds
        assertArrayEquals(new int[5], t.handRanks);
        // The cursor starts on card 2: 4 moves left, 5 holds, 4 and 5 again, then 666 moves three
        // cards right to card 3.
        Phone.keys("4545666");                            // hold the two kings, move right to the fourth card
        assertEquals(3, CasinoGame.selection[2]);
        assertArrayEquals(new int[] { 1, 1, 0, 0, 0 }, t.handRanks);
        Phone.press('1');
        Phone.waitFor("the showdown", () -> t.drawPokerState == 45);
        assertArrayEquals(cards("Kc Kd Kh 9c 3d"), Arrays.copyOf(t.hands[0].dealtCards, 5)); // new cards: deck[12..14]
        // The dealer draws from deck[16], so its four new cards are deck[16..19].
        assertArrayEquals(cards("Qh Jc 8d 6s 4c"), Arrays.copyOf(t.hands[1].dealtCards, 5)); // kept the queen, drew 4
        assertEquals(105, t.handRanks[0]);                // three of a kind (label 168)
        assertEquals(102, t.handRanks[1]);                // high card (label 165)
        assertEquals(0, t.handRanks[2]);                  // the player wins
        assertEquals(MONEY - 3 * UNIT, CasinoGame.money[0]);
        Phone.press('5');
        // The win is credited only on the key after the showdown and pays back twice the stake:
        // MONEY - 3 units becomes MONEY + 3 units.
        assertEquals(MONEY + 3 * UNIT, CasinoGame.money[0]);
        Phone.waitFor("the banner", () -> t.resultCode == 3);
        Phone.press('5');
        assertEquals(40, t.drawPokerState);                     // the next round's greeting
        assertEquals(0L, PokerTable.pot);
        Phone.assertNoErrors();
    }

    @Test
    public void bettingRefusesZeroAndMoreThanTheMoneyAndStarOpensTheExchange() {
        CardGameScreen2 t = table();
        Phone.press(Phone.FIRE);
        assertEquals(1, t.resultCode);                    // text 225
        Phone.press('5');                                 // any key clears the refusal
        assertEquals(0, t.resultCode);
        Phone.onEventThread(() -> CasinoGame.money[0] = 1_500_000L);
        // A bet of 16 units is $1,600, more than the $1,500 held.
        Phone.keys("16");
        Phone.press(Phone.FIRE);
        assertEquals(2, t.resultCode);                    // text 226
        assertEquals(1_500_000L, CasinoGame.money[0]);
        Phone.press('5');
        assertEquals(0, t.resultCode);
        assertEquals(0L, PokerTable.currentBet);
        assertEquals(41, t.drawPokerState);
        Phone.press(Phone.STAR);
        // State 22 is the exchange. Leaving it with the right soft key returns to the table with
        // the bet state kept.
        assertEquals(22, CasinoGame.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, CasinoGame.state);
        assertEquals(41, t.drawPokerState);
    }

    @Test
    public void dealerKeepsItsMadeCardsAndDrawsTheRest() {
        String deck = "2c 3d 4h 6s 8c 2d 3c 4s 6h 8d 2s";     // deck[10..20]
        // The kept cards come first, then cards from deck[16] onward. Keeping one king therefore
        // draws deck[16..19] = 3c 4s 6h 8d.
        assertDealerDraw("Ks 9h 7d 5c 3s", deck, 1, "Ks 3c 4s 6h 8d");  // high card, keeps an ace, king or queen
        assertDealerDraw("Js 9h 7d 5c 3s", deck, 0, "3c 4s 6h 8d 2s");  // lower high card: five new cards
        assertDealerDraw("9s Kd 9h 5c 3s", deck, 2, "9s 9h 3c 4s 6h");  // a pair
        assertDealerDraw("9s 5d 9h 5c Ks", deck, 4, "9s 9h 5d 5c 3c");  // two pairs
        assertDealerDraw("9s 9h Kd 9d 5c", deck, 3, "9s 9h 9d 3c 4s");  // three of a kind
        assertDealerDraw("5s 8h 7d 9c 6s", deck, 5, "9c 8h 7d 6s 5s");  // straight: keeps all five
        assertDealerDraw("3s Ks 7s 9s 5s", deck, 5, "Ks 9s 7s 5s 3s");  // flush: its own five cards
    }

    @Test
    public void handsAreRankedFromHighCardToStraightFlush() {
        String[] hands = { "Ah Jd 9c 6s 3h", "9h 3d Kc 6s 9d", "9h 6d 9c 6s Ah", "9h 9d 6c 9s Ah", "5h 8d 7c 6s 9h",
            "5h 4d 3c 2s Ah", "Kh Ad Qc Js Th", "3h 9h 7h Kh 5h", "6h 9d 9c 6s 9s", "2h 2d Ac 2s 2c", "9h 5h 7h 6h 8h" };
        // The results run from 102 for high card to 111 for a straight flush; the wheel 5-4-3-2-A
        // counts as a straight, 106.
        int[] ranks = { 102, 103, 104, 105, 106, 106, 107, 108, 109, 110, 111 };
        for (int i = 0; i < hands.length; i++) assertEquals(hands[i], ranks[i], rank(1, hands[i]));
        rank(1, "3h 9h 7h Kh 5h");
        // For a flush, bestCards holds the five cards ordered from high to low.
        assertArrayEquals(cards("Kh 9h 7h 5h 3h"), table().hands[1].bestCards);
        rank(0, "2h 2d Ac 2s 2c");                                            // four deuces with an empty slot's 65
        assertArrayEquals(cards("2h 2d 2s 2c Ac"), table().hands[0].bestCards);
    }

    @Test
    public void tieHighCardsAndFlushesGoCardByCardThenByTheSuitOfTheTopCard() {
        // The result is 0 when the player wins and 1 when the dealer does. Here the last card
        // decides: 3h beats 2c.
        assertEquals(0, tie("Ah Jd 9c 6s 3h", "As Jc 9d 6h 2c"));
        assertEquals(1, tie("Kh Qd Jc 9s 7h", "Ac 3d 5h 7s 9c"));
        // With all ranks equal, the suit of the top card decides in the order c < d < h < s, so As
        // beats Ah.
        assertEquals(1, tie("Ah Jd 9c 6s 3h", "As Jc 9d 6h 3c"));
        assertEquals(0, tie("Kh 9h 7h 5h 3h", "Ks 9s 7s 5s 2s"));
    }

    @Test
    public void tiePairsGoByThePairThenTheKickers() {
        assertEquals(0, tie("Kh Kd 9c 6s 3h", "Qc Qs Ad 8h 4c"));
        assertEquals(1, tie("Kh Kd 9c 6s 3h", "Kc Ks 9d 6h 4c"));
        // The kicker suits go the same way: 9d beats 9c.
        assertEquals(1, tie("Kh Kd 9c 6s 3h", "Kc Ks 9d 6h 3c"));  // same ranks: the suit of the first kicker
    }

    @Test
    public void tieTwoPairsGoByTheHighPairTheLowPairThenTheKicker() {
        assertEquals(0, tie("Kh Kd 3c 3s 2h", "Qc Qs Jd Jh Ac"));
        assertEquals(1, tie("Kh Kd 8c 8s Ah", "Kc Ks 9d 9h 2c"));
        assertEquals(0, tie("Kh Kd 9c 9s 7h", "Kc Ks 9d 9h 2c"));
        assertEquals(1, tie("Kh Kd 9c 9s 2h", "Kc Ks 9d 9h 7c"));
    }

    @Test
    public void tieSetsStraightsAndQuadsGoByTheirTopRank() {
        assertEquals(0, tie("9h 9d 9c 3s 2h", "8c 8s 8d Ah Kc"));
        // Two full houses are compared by their three of a kind.
        assertEquals(0, tie("9h 9d 9c 3s 3h", "8c 8s 8d Ah Ac"));
        assertEquals(1, tie("2h 2d 2c 2s 3h", "Ac As Ad Ah Kc"));
        assertEquals(1, tie("9h 8d 7c 6s 5h", "Tc 9s 8c 7h 6c"));
        assertEquals(1, tie("9h 8d 7c 6s 5h", "9s 8c 7d 6h 5c"));  // same ranks: the suit of the top card
        // Ah beats Ac on suit, which gives 0, a player win.
        assertEquals(0, tie("Ah Kd Qc Js Th", "Ac Ks Qd Jh Tc"));
        assertEquals(1, tie("9h 8h 7h 6h 5h", "Ts 9s 8s 7s 6s"));
    }

    @Test
    public void tooLittleMoneyLeavesTheTableAfterALostRound() {
        CardGameScreen2 t = table();
        Phone.onEventThread(() -> CasinoGame.money[0] = 1_500_000L);
        Phone.keys("15");
        Phone.press(Phone.FIRE);
        // The whole $1,500 is staked, so money[0] reads zero until the showdown.
        assertEquals(0L, CasinoGame.money[0]);
        Phone.waitFor("the hold", () -> t.drawPokerState == 43);
        arrange("2c 3d 4h 6s 8c", "Ac 8d Ad 5s 2d", "Kh Jd 9c 6d 3h 2h 7c 7d Qs 4c 4d");
        Phone.press('1');                                 // no card held: five new ones
        Phone.waitFor("the showdown", () -> t.drawPokerState == 45);
        assertEquals(102, t.handRanks[0]);
        // The dealer keeps its aces and draws 7c 7d Qs from deck[16..18], making two pairs.
        assertEquals(104, t.handRanks[1]);                // the dealer's aces and sevens
        assertEquals(1, t.handRanks[2]);
        Phone.press('5');
        assertEquals(0L, CasinoGame.money[0]);
        Phone.waitFor("the banner", () -> t.resultCode == 3);
        Phone.press('5');
        assertEquals(40, t.drawPokerState);
        assertEquals(3, t.keyFlags[0]);                   // text 209: you need over $1,000
        Phone.press('5');
        assertEquals(4, t.keyFlags[0]);                   // text 210: bye
        Phone.press('5');
        Phone.waitFor("the floor", () -> CasinoGame.state == 20);
        // After leaving, the floor shows spot 3 selected with no transition pending.
        assertEquals(0, CasinoGame.transition);
        assertEquals(3, CasinoGame.selection[1]);
        Phone.assertNoErrors();
    }

    /** The player's cards, the dealer's, and deck[10..20] (the player's draws from 10, the dealer's from 16). */
    private static void arrange(String player, String dealer, String deck) {
        CardGameScreen2 t = table();
        call(() -> {
            // Only the first five slots of each hand and deck[10..20] are overwritten; the rest of
            // the table is left as it was dealt.
            System.arraycopy(cards(player), 0, t.hands[0].dealtCards, 0, 5);
            System.arraycopy(cards(dealer), 0, t.hands[1].dealtCards, 0, 5);
            System.arraycopy(cards(deck), 0, t.deck, 10, 11);
        });
    }

    /** The dealer's draw, run by the draw key's own code (no card held by the player); then back to the bet. */
    private static void assertDealerDraw(String dealer, String deck, int kept, String after) {
        CardGameScreen2 t = table();
        call(() -> {
            t.drawPokerState = 43;
            Arrays.fill(t.handRanks, 0);
            System.arraycopy(cards(dealer), 0, t.hands[1].dealtCards, 0, 5);
            System.arraycopy(cards(deck), 0, t.deck, 10, 11);
            // Key 1 is the draw key, so this runs the dealer's real draw logic, not a copy of it.
            t.handleKey(1);
            // The bet state and a zero cardCount are set again at once, so the next call starts
            // from a table at rest.
            t.drawPokerState = 41;
            PokerTable.cardCount = 0;
        });
        assertEquals(dealer, kept, t.handRanks[1]);
        assertArrayEquals(dealer, cards(after), Arrays.copyOf(t.hands[1].dealtCards, 5));
    }

    /** evaluateHand on the event thread, as the table does it (five cards, selection[1] == 2); the bet keeps cardCount 0. */
    private static int rank(int hand, String cards) {
        int[] r = new int[1];
        call(() -> {
            CardGameScreen2 t = table();
            System.arraycopy(cards(cards), 0, t.hands[hand].dealtCards, 0, 5);
            // cardCount is 5 only while evaluateHand runs and goes back to 0 afterwards, as the
            // bet entry expects.
            PokerTable.cardCount = 5;
            t.evaluateHand(hand);
            r[0] = PokerTable.evalResult;
            PokerTable.cardCount = 0;
        });
        return r[0];
    }

    /** Two hands of one rank, compared by the showdown's compareHands: 0 the player wins, 1 the dealer. */
    private static int tie(String player, String dealer) {
        int rank = rank(0, player);
        assertEquals(rank, rank(1, dealer));
        int[] r = new int[1];
        call(() -> {
            // compareHands reads the shared rank from handRanks[0], so it is stored here before
            // the call.
            table().handRanks[0] = rank;
            r[0] = table().compareHands(0, 1);
        });
        return r[0];
    }

    /** Runs the game's code on the event thread; what it throws is thrown here, and the event thread lives on. */
    private static void call(Runnable r) {
        // An exception is caught on the event thread and thrown again here. The test then fails
        // while the event thread keeps running for later tests.
        RuntimeException[] thrown = { null };
        Phone.onEventThread(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null) throw thrown[0];
    }

    private static int[] cards(String s) {
        String[] names = s.split(" ");
        int[] c = new int[names.length];
        for (int i = 0; i < c.length; i++)
            c[i] = "23456789TJQKA".indexOf(names[i].charAt(0)) + 13 * "cdhs".indexOf(names[i].charAt(1));
        return c;
    }

    private static CardGameScreen2 table() {
        return (CardGameScreen2) Phone.screen();
    }
}
