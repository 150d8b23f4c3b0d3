/**
 * Mutable per-player state used by the casino table scenes.
 */
public final class PlayerHand {
    public boolean settled = false;
    public int wager = 0;
    public int balance = 100;
    public int[] suitCounts = new int[4];
    public int[] handTotals = new int[5];
    public int[] cards = new int[7];
    public int[] dealtCards = new int[7];
    public int result;
    public int state;
    public long winnings;
    public long pot;
    public int doubles;
    public int splits;
    public int bust;
    public int strategy;
    public int pushes;
    public int rounds;
    public int[] values = new int[7];
    public int accountId;
    public int[] sortedCards = new int[7];
}
