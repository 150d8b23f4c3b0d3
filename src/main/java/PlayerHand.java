/**
 * Mutable per-player state used by the casino table scenes.
 */
public final class PlayerHand {
    public boolean folded = false;
    public int finalRank = 0;
    public int finalPlace = 100;
    public int[] suitCounts = new int[4];
    public int[] bestCards = new int[5];
    /**
     * Reordered in place by rank, highest first, by sortCards in the blackjack scene.
     */
    public int[] cards = new int[7];
    /**
     * Card codes in deal order. The blackjack scene scores and draws only as many entries as that
     * seat's card count in handRanks.
     */
    public int[] dealtCards = new int[7];
    public int voice;
    public int state;
    public long toCall;
    public long staked;
    public int canBet;
    public int turnCount;
    public int canCall;
    public int strategy;
    public int canCheck;
    public int canRaise;
    public int[] evalCards = new int[7];
    public int accountId;
    public int[] sortedCards = new int[7];
}
