/*
 * Drives the stock exchange opened with * and the debt payment opened with # by key presses on one
 * game, checking floorFlags, money, owned shares and debt after each step. Tests run in name order
 * a to e and share that game, so a test restores what later ones need, such as the shares on offer
 * and the debt. trade, starAndBack and pay hold the key sequences that several steps reuse.
 * shares[0] is read as the price and shares[1] as the shares owned; money is in thousandths of a
 * dollar. The last test pays the whole debt and follows the ending to the main menu.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** The stock exchange (*) and paying the debt (#), on one game, in order; the last test ends it well. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExchangeTest {
    static int[] flags() {
        return Phone.floorFlags();
    }

    static Object get(String name) {
        return FloorTest.get(name);
    }

    static void money(long thousandths) {
        FloorTest.money(thousandths);
    }

    @BeforeClass
    public static void toFloor() throws Exception {
        Phone.newGameToFloor();
        FloorTest.field(null, "speedIndex", 2);
    }

    @Test
    public void a_buyAndSellWithTypedCountAndConfirmation() {
        // The price is read before trading, since the costs below are derived from it.
        int price = CasinoGame.shares[0];
        Phone.press(Phone.STAR);
        assertEquals(22, CasinoGame.state);
        assertEquals(0, flags()[2]);
        // flags[2] steps through 0, 1, 3 and 4 in this purchase; the sale uses 5 and the refusals
        // 6 to 8.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, flags()[2]);
        // '6' sets flags[6] to 1 for selling and '4' sets it back to 0 for buying.
        Phone.press('6');
        assertEquals(1, flags()[6]);
        Phone.press('4');
        assertEquals(0, flags()[6]);
        Phone.press(Phone.FIRE);
        assertEquals(3, flags()[2]);
        Phone.keys("123");
        // RIGHT_SOFT deletes the last digit, so 123 becomes 12 and 0 makes 120.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.keys("0");
        assertEquals(120L, PokerTable.inputNumber);
        Phone.press(Phone.FIRE);
        assertEquals(4, flags()[2]);
        // Buying costs 5% over the price, rounded down: at a price of 1,000 a share costs 1,050
        // and 120 shares cost 126,000.
        long cost = (price + price / 20) * 120L;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, flags()[3]);
        assertEquals(120, CasinoGame.shares[1]);
        // The bought shares leave the 5,000,000 on offer.
        assertEquals(5000000 - 120, get("sharesOnOffer"));
        assertEquals(50000000L - cost, CasinoGame.money[0]);
        Phone.press(Phone.FIRE);
        assertEquals(1, flags()[2]);
        // sell 20 of them: 10% less than the price
        Phone.press('6');
        Phone.press(Phone.FIRE);
        Phone.keys("20");
        Phone.press(Phone.FIRE);
        assertEquals(5, flags()[2]);
        Phone.press('5'); // yes, like the left soft key
        assertEquals(100, CasinoGame.shares[1]);
        // Selling pays 10% under the price: at 1,000, each of the 20 shares brings 900, 18,000 in
        // all.
        assertEquals(50000000L - cost + (price - price / 10) * 20L, CasinoGame.money[0]);
        Phone.press(Phone.FIRE);
        // RIGHT_SOFT from the chart returns to flags[2] 0, and a second one leaves to the floor.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, flags()[2]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(20, CasinoGame.state);
        assertEquals(0, CasinoGame.phase);
        Phone.assertNoErrors();
    }

    /** From the chart: buy or sell (toggled with 6), fire, the typed count, fire; returns flags[2] after the count is confirmed. */
    static int trade(boolean sell, String count) {
        // Presses 6 only when flags[6] does not already match, so the mode ends as asked whichever
        // it started in.
        if ((flags()[6] == 1) != sell) Phone.press('6');
        Phone.press(Phone.FIRE);
        Phone.keys(count);
        Phone.press(Phone.FIRE);
        return flags()[2];
    }

    @Test
    public void b_refusals255To257ThenBackToTheChart() {
        Phone.press(Phone.STAR);
        Phone.press(Phone.LEFT_SOFT);
        int price = CasinoGame.shares[0];
        // 255: the purchase would leave less than $10,000
        money(10000000L + (price + price / 20) * 10L - 1);
        assertEquals(6, trade(false, "10"));
        Phone.press(Phone.FIRE);
        assertEquals(1, flags()[2]);
        // The refusal also clears the typed count.
        assertEquals(0L, PokerTable.inputNumber);
        // 256: selling more than owned
        Phone.onEventThread(() -> CasinoGame.shares[1] = 100);
        assertEquals(7, trade(true, "101"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, flags()[2]);
        // 257: no shares left to buy
        FloorTest.field(null, "sharesOnOffer", 0);
        // '6' switches from the sale of the previous trade back to buying.
        Phone.press('6');
        Phone.press(Phone.FIRE);
        // With nothing on offer the refusal comes at once on FIRE, before any count is typed.
        assertEquals(8, flags()[2]);
        Phone.press(Phone.FIRE);
        assertEquals(1, flags()[2]);
        assertEquals(100, CasinoGame.shares[1]);
        // None of the three refusals changed the shares owned or the money.
        assertEquals(10000000L + (price + price / 20) * 10L - 1, CasinoGame.money[0]);
        // Restores the offer, as later tests run on the same game.
        FloorTest.field(null, "sharesOnOffer", 5000000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(20, CasinoGame.state);
        Phone.assertNoErrors();
    }

    /** * at a game's table, then Back: the game's own state again (stud keeps it in studState, draw poker in drawPokerState). */
    static PokerTable starAndBack() {
        // The table screen is read before *, so its state can be checked after Back.
        PokerTable screen = (PokerTable) FloorTest.field(PokerTable.gameData, "currentScreen", null);
        Phone.press(Phone.STAR);
        assertEquals(22, CasinoGame.state);
        Phone.press(Phone.LEFT_SOFT); // no trading away from the floor
        assertEquals(0, flags()[2]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, CasinoGame.state);
        return screen;
    }

    @Test
    public void c_exchangeFromBothPokerTablesBackToTheTable() {
        Phone.walkTo(1);
        Phone.enterSpot();
        PokerTable stud = (PokerTable) FloorTest.field(PokerTable.gameData, "currentScreen", null);
        Phone.waitFor("the stud table", () -> stud.studState == 22);
        // The stud table waits in studState 22 and is back in 22 after the exchange.
        assertEquals(22, starAndBack().studState);
        FloorTest.leaveGame();
        money(200000000L);
        Phone.walkTo(3);
        Phone.enterSpot();
        PokerTable draw = (PokerTable) FloorTest.field(PokerTable.gameData, "currentScreen", null);
        Phone.waitFor("the draw poker table", () -> draw.drawPokerState == 40);
        // '5' moves draw poker from its greeting (40) to the bet (41), the state that must survive
        // the exchange.
        Phone.press('5');
        assertEquals(41, starAndBack().drawPokerState);
        FloorTest.leaveGame();
        Phone.assertNoErrors();
    }

    /** #, the amount typed ($10 a unit), fire. */
    static void pay(String units) {
        // # opens the payment with phase 10 and flags[2] 2 for the typed amount.
        Phone.press(Phone.POUND);
        assertEquals(10, CasinoGame.phase);
        assertEquals(2, flags()[2]);
        Phone.keys(units);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void d_payPartOfTheDebtAndTheRefusals258And259() {
        long debt = CasinoGame.debt;
        money(50000000L);
        // $1,000 or more: Rico's "real money" line and Jack's reply
        pay("100");
        assertEquals(4, flags()[5]);
        assertEquals(debt - 1000000L, CasinoGame.debt);
        assertEquals(49000000L, CasinoGame.money[0]);
        int code = (Integer) FloorTest.field(PokerTable.gameData, "replyTextId", null);
        // Masking bit 1 accepts either 264 or 266, so both reply lines pass.
        assertEquals(264, code & ~2);
        Phone.press('5');
        assertEquals(1, flags()[3]);
        Phone.press('5');
        Phone.frames(2);
        assertEquals(0, CasinoGame.phase);
        // less than $1,000: the "small change" lines
        pay("99");
        assertEquals(260, (Integer) FloorTest.field(PokerTable.gameData, "replyTextId", null) & ~2);
        assertEquals(debt - 1990000L, CasinoGame.debt);
        Phone.press('5');
        Phone.press('5');
        Phone.frames(2);
        assertEquals(0, CasinoGame.phase);
        // 258: would leave less than $10,000
        long left = CasinoGame.money[0];
        // 48,010,000 is left; 3,901 units are 39,010,000 and would leave 9,000,000, under
        // 10,000,000.
        pay("3901");
        assertEquals(1, flags()[5]);
        assertEquals(left, CasinoGame.money[0]);
        assertEquals(debt - 1990000L, CasinoGame.debt);
        Phone.press('5');
        Phone.frames(2);
        assertEquals(0, CasinoGame.phase);
        // 259: nothing owed (and the flag of the paid-off debt not set)
        Phone.onEventThread(() -> CasinoGame.debt = 0L);
        pay("1");
        Phone.waitFor("the floor", () -> CasinoGame.phase == 0); // by itself, after ten frames
        assertEquals(6, flags()[2]);
        assertEquals(left, CasinoGame.money[0]);
        // Puts the debt back so the last test pays the same amount.
        Phone.onEventThread(() -> CasinoGame.debt = debt - 1990000L);
        Phone.assertNoErrors();
    }

    @Test
    public void e_payTheWholeDebtWithMostSharesTheGoodEnding() {
        long debt = CasinoGame.debt;
        // $20,000 above the debt, so the payment leaves more than the $10,000 limit.
        money(debt + 20000000L);
        // 2,500,001 is one more than half of the 5,000,000 shares on offer at the start.
        Phone.onEventThread(() -> CasinoGame.shares[1] = 2500001);
        // debt / 10000 counts whole $10 units rounded down, so +1 overpays by up to $10: a debt of
        // 12,345,000 gives 1,235 units, 12,350,000, and 5,000 back.
        pay(String.valueOf(debt / 10000 + 1)); // $10 more than owed: given back
        assertEquals(0L, CasinoGame.debt);
        // The overpayment comes back, so exactly the extra 20,000,000 remains.
        assertEquals(20000000L, CasinoGame.money[0]);
        assertEquals(3, flags()[5]);
        // Six lines play on the floor, flags[3] counting 0 to 5, each advanced by '5'.
        for (int line = 0; line < 6; line++) {
            assertEquals(20, CasinoGame.state);
            assertEquals(line, flags()[3]);
            Phone.press('5');
        }
        Phone.frames(2);
        // State 56 shows the story page with image 102 and text 76.
        assertEquals(56, CasinoGame.state);
        assertEquals(102, get("storyImage"));
        assertEquals(Strings.text(76), FloorTest.page());
        Phone.press('5');
        // Leaving the page sets storyStage 100 and puts item 21 in the menu's second slot.
        Phone.waitFor("the main menu", () -> CasinoGame.state == 9);
        assertEquals(100, CasinoGame.storyStage);
        assertEquals(21, Renderer.menuItems[1]);
        Phone.assertNoErrors();
    }
}
