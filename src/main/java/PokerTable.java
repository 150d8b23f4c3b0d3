/*
 * Runs a four-seat card table for a casino game. It shuffles and deals a 52-card deck, where each
 * card is an int 0..51 with suit card/13 and rank card%13, ranks each seat's seven-card poker hand
 * and compares hands. It also handles a typed bet entry and draws shared widgets: message boxes,
 * dialogs, framed boxes, cards, labels and digit strips. evaluateHand leaves a category code in
 * the static evalResult and fills the seat's bestCards or evalCards, chosen by
 * CasinoGame.selection[1]; compareHands later reads bestCards to break ties. Much of the state is
 * static and shared with CasinoGame, whose money, floor and selection values set amounts and
 * opponent accounts. Loading runs as startLoading followed by repeated updateLoading calls.
 */
import javax.microedition.lcdui.Image;

/**
 * Table state is split between instance fields (deck, seats, scratch arrays) and statics, so the
 * static drawing helpers can run without an instance.
 */
class PokerTable
  extends Renderer
{
  static CasinoGame gameData;
  public int resultCode;
  
  int studState = 0;
  int rouletteState = 0;
  int blackjackState = 0;
  int scratchState = 0;
  int drawPokerState = 0;
  /**
   * Only slot 0 is used here: resetRound stores one bit of animTick in it, and drawBetEntry uses
   * it to choose between message 222 and the floor-dependent 223/224.
   */
  int[] keyFlags = new int[6];
  /**
   * Always a permutation of 0..51: the constructor fills it in order and shuffleDeck only swaps
   * entries, so each card appears exactly once.
   */
  int[] deck = new int[52];
  int[] seatOrder = new int[4];
  static int[] imageIds = new int[30];
  static int[] extraImageIds = new int[30];
  /**
   * One PlayerHand per seat; seat 0 is the human player on account 0, and seats 1..3 get opponent
   * accounts from pickOpponents.
   */
  PlayerHand[] hands = new PlayerHand[4];
  /**
   * Scratch buffer for evaluateHand: the seat's first cardCount dealt cards sorted by rank
   * descending, with the remaining slots set to 65.
   */
  int[] sevenCards = new int[7];
  /**
   * compareHands reads slot 0 instead of the seat's finalRank when CasinoGame.selection[1] is 2.
   */
  int[] handRanks = new int[5];
  
  static int hintTicks;
  static int revealTicks;
  static int loadingScreen;
  static int loadingStep;
  static int choice;
  static int savedValue;
  static int firstHand;
  static int exchangeState;
  static int infoPanel;
  
  int chipSize;
  
  /**
   * Indexed by a seat's account id in drawSeatInfo, so it covers ids 0..10.
   */
  private int[] ages = { 27, 33, 24, 29, 36, 
    30, 47, 22, 66, 53, 
    18 };
  
  static int[] chipEndX = new int[4];
  static int[] chipEndY = new int[4];
  static int[] chipStartX = new int[4];
  static int[] chipStartY = new int[4];
  /**
   * Amount at stake for the round, shown divided by 10 in drawBalance; a confirmed bet sets it to
   * twice the player's stake.
   */
  static long pot = 0L;
  static long actionAmount;
  static long winAmount;
  /**
   * Typed bet digits, kept below 100 on floor 0 and below 1000 otherwise; it is only turned into a
   * money amount when the bet is confirmed.
   */
  static long currentBet;
  /**
   * Category code from evaluateHand: 102 none, 103 one pair, 104 two pairs, 105 three of a kind,
   * 106 straight, 107 straight topped by rank 12, 108 flush, 109 full house, 110 four of a kind,
   * 111 straight flush.
   */
  static int evalResult;
  static int turnPhase;
  static int turnSeat;
  /**
   * Number of dealtCards entries evaluateHand reads; slots at or beyond it are treated as empty.
   */
  public static int cardCount;
  public static int leadSeat;
  static int lastAction;
  static long inputNumber; // number typed for the stock exchange and the debt
  int[] actionEnabled = new int[6];
  static int pickConfirmed;
  
  /**
   * Wrap buffer for drawMessageBox, so at most five lines; summaryLineCount holds how many lines
   * wrapText produced.
   */
  private static String[] summaryLines = new String[5];
  private static int summaryLineCount;
  
  /**
   * Wrap buffer for the bet amount shown in drawBetEntry.
   */
  private static String[] resultLines = new String[4];
  private static int resultLineCount;
  
  /**
   * Set to 1 only after a bet is accepted and both hands are dealt; resetRound clears it.
   */
  static int dealDone;
  
  /**
   * Each row is a palette chosen by the palette argument of drawFramedBox, which reads entries
   * 1..5 as outer fill, three nested outline colours and inner fill.
   */
  private static int[][] colorPalette = { { 8692648, 2517621, 1132110, 8692648, 2517621, 
      11182116, 16777215 }, 
    { 201527, 14679231, 1781254, 9298733, 5345802, 
      6990372 }, 
    { 11182116, 16578495, 3025670, 13817690, 6655005, 
      8561742 }, 
    { 16777215, 2368548, 8485966, 4012837, 10920043, 
      9283544 }, 
    { 10240, 16578495, 3025670, 14931245, 9603082, 
      2101264 }, 
    { 1048575, 1048575, 1048575, 1048575, 1048575, 
      1048575 }, 
    { 1048575, 1048575, 1048575, 1048575, 1048575, 
      1048575 } };
  
  public PokerTable()
  {
    // Prices are reset only when a fresh table is built at story stage 0.
    if (CasinoGame.storyStage == 0) {
      CasinoGame.resetPrices();
    }
    for (int idx = 0; idx < 4; idx++) {
      hands[idx] = new PlayerHand();
    }
    // The deck starts in order 0..51 so that every later shuffle permutes a complete deck.
    for (int idx = 0; idx < 52; idx++) {
      deck[idx] = idx;
    }
  }
  
  public void handleKey(int key) {}
  
  public void handleKeyRelease() {}
  
  public void paint() {}
  
  /**
   * Draws wrapped text in a framed box, with the icon sprite in a 29x30 box to its right. Vertical
   * placement depends only on the icon: 56 puts both boxes at the bottom above a 14-pixel strip,
   * and any other icon puts them at y 3.
   */
  static void drawMessageBox(int messageId, int y, int icon)
  {
    int textMaxW = clipWidth - 23 - 
      6 - 8 - 4;
    // wrapText's line count is kept in summaryLineCount for centring, but the box is always at
    // least two lines tall, so one-line text still gets a two-line box.
    int boxH = 
      (summaryLineCount = wrapText(
      Strings.text(messageId), 
      fontShadow, 
      textMaxW, 
      summaryLines)) > 
      1 ? 
      summaryLineCount : 2;
    // Each line takes 13 pixels plus 6 of padding; for example, three lines give a 45-pixel box.
    boxH = boxH * 13 + 6;
    int boxW = clipWidth - 23 - 6 - 4;
    int boxY = icon == 56 ? clipHeight - 14 - boxH - 3 : 3;
    
    // With icon 56 the icon box's bottom sits level with the text box's bottom edge.
    int iconY = 
      icon == 56 ? 
      clipHeight - 14 - 
      3 - 24 - 6 : 3;
    drawFramedRect(2, boxY, boxW, 
      boxH, 5, 5, 8405056, 
      4202528);
    drawFramedBox(boxW + 2, iconY, 29, 30, 3);
    drawSpriteClipped(boxW + 2 + 3, iconY + 3, icon, 0, 0, 23, 
      24);
    
    // Centres the lines vertically; for one line, boxH is 32, so the text starts 16 pixels below
    // boxY, and for two lines it starts at (32-13)/2 = 9.
    int textY = boxY + (boxH - (summaryLineCount - 1) * 13) / 2;
    for (int line = 0; line < summaryLineCount; line++)
    {
      fontShadow.drawString(summaryLines[line], 6, textY, 6);
      textY += 13;
    }
  }
  
  /**
   * Shows an info panel for seat infoPanel-10. Seat 0 shows the player's money, shares[1] and
   * debt; other seats show the opponent's name string 61+accountId, age and money.
   */
  final void drawSeatInfo()
  {
    int seatPos = infoPanel - 10;
    
    int panelX = halfWidth - 64 + 5 + 3;
    if (seatPos == 0)
    {
      int panelY = (clipHeight - 14 - 135) / 2;
      CasinoGame.drawPanel(panelX - 
        5 - 3, panelY, 128, 135, 
        2);
      CasinoGame.drawItemPanel(panelX, panelY + 7, 112, 217, 
        27, 56);
      // Money values are divided by 10 for display here, as in drawBalance.
      CasinoGame.drawLabeledValue(panelX, panelY + 54, 112, 221, 
        formatSigned(CasinoGame.money[seatPos] / 10L) + 
        " $");
      CasinoGame.drawLabeledValue(panelX, panelY + 84, 112, 240, 
        formatDecimal(CasinoGame.shares[1]) + 
        
        Strings.text(241));
      CasinoGame.drawLabeledValue(panelX, panelY + 114, 112, 242, 
        
        formatSigned(CasinoGame.debt / 10L) + 
        " $");
    }
    else
    {
      int panelY = (clipHeight - 14 - 75) / 2;
      CasinoGame.drawPanel(panelX - 
        5 - 3, panelY, 128, 75, 
        2);
      CasinoGame.drawItemPanel(panelX, panelY + 7, 112, 
        61 + hands[seatPos].accountId, 
        ages[hands[seatPos].accountId], 
        imageIds[seatPos]);
      CasinoGame.drawLabeledValue(panelX, panelY + 54, 112, 221, 
        formatSigned(CasinoGame.money[hands[seatPos].accountId] / 10L) + 
        " $");
    }
    pendingLeft = noValue;
    pendingRight = -2;
  }
  
  /**
   * A negative index draws sprite row 32 column 0 instead of a face. Otherwise row is 28+suit and
   * column is the rank; for example, card 40 gives row 31 and source x 23.
   */
  static void drawCard(int cardIndex, int x, int y)
  {
    int spriteRow = 32;
    int spriteCol = 0;
    if (cardIndex >= 0)
    {
      spriteRow = 28 + cardIndex / 13;
      spriteCol = cardIndex % 13;
    }
    drawSpriteClipped(x, y, spriteRow, spriteCol * 23, 0, 23, 29);
  }
  
  /**
   * Draws two right- and left-hugging boxes: the pot near the top left, which is hidden while
   * CasinoGame.transition is 5, and the player's money near the bottom right.
   */
  public static void drawBalance()
  {
    if (CasinoGame.transition != 5)
    {
      String amount = "$ " + formatSigned(pot / 10L);
      int boxW = 6 + fontShadow.getStringWidth(amount);
      drawFramedRectColors(-1, 36, boxW, 14, 12632256, 2105376);
      fontShadow.drawString(amount, 2, 43, 6);
    }
    String amount = "$ " + formatSigned(CasinoGame.money[0] / 10L);
    int boxW = 6 + fontShadow.getStringWidth(amount);
    // Places the money box 64 pixels above the bottom edge, which leaves room for the 14-pixel
    // strip and a 29-pixel card row.
    int boxY = clipHeight - 14 - 29 - 14 - 7;
    drawFramedRectColors(clipWidth - boxW + 1, boxY, 
      boxW, 14, 12632256, 2105376);
    // The text is anchored at the right edge, so the box width follows the string width.
    fontShadow.drawString(amount, clipWidth - 2, boxY + 7, 10);
  }
  
  /**
   * Permutes the deck, then gives seat h the seven cards deck[7h..7h+6] in both dealtCards and
   * sortedCards, so the four seats use only the first 28 cards.
   */
  public final void shuffleDeck()
  {
    for (int idx = 0; idx < 52; idx++)
    {
      int temp = deck[idx];
      // Math.abs of the remainder keeps the swap index in 0..51, because the remainder of a
      // negative nextInt is itself negative.
      int swap = Math.abs(random.nextInt() % 52);
      deck[idx] = deck[swap];
      deck[swap] = temp;
    }
    for (int idx = 0; idx < 7; idx++)
    {
      hands[0].dealtCards[idx] = deck[idx];
      hands[0].sortedCards[idx] = deck[idx];
      hands[1].dealtCards[idx] = deck[(idx + 7)];
      hands[1].sortedCards[idx] = deck[(idx + 7)];
      hands[2].dealtCards[idx] = deck[(idx + 14)];
      hands[2].sortedCards[idx] = deck[(idx + 14)];
      hands[3].dealtCards[idx] = deck[(idx + 21)];
      hands[3].sortedCards[idx] = deck[(idx + 21)];
    }
    // cards receives the middle four dealt cards of each seat, dealtCards[2..5].
    for (int idx = 0; idx < 4; idx++)
    {
      hands[0].cards[idx] = hands[0].dealtCards[(idx + 2)];
      hands[1].cards[idx] = hands[1].dealtCards[(idx + 2)];
      hands[2].cards[idx] = hands[2].dealtCards[(idx + 2)];
      hands[3].cards[idx] = hands[3].dealtCards[(idx + 2)];
    }
  }
  
  /**
   * Insertion sort of the seat's seven sortedCards by rank, highest first. The strict comparison
   * keeps equal ranks in their original suit order.
   */
  public void sortHand(int handIdx)
  {
    
    for (int pass = 1; pass < 7; pass++) {
      for (int j = pass; (j > 0) && (hands[handIdx].sortedCards[j] % 13 > hands[handIdx].sortedCards[(j - 1)] % 13); j--)
      {
        int tmp = hands[handIdx].sortedCards[(j - 1)];
        hands[handIdx].sortedCards[(j - 1)] = hands[handIdx].sortedCards[j];
        hands[handIdx].sortedCards[j] = tmp;
      }
    }
  }
  
  /**
   * Sets resultCode to 2 and stops if the player is broke. Otherwise it refills each broke
   * opponent's account and moves that seat to an unused account in the current selection's block
   * of five, setting resultCode to 1 if any seat changed.
   */
  public final void replaceBrokeSeats()
  {
    resultCode = 0;
    if (CasinoGame.money[0] <= 0L)
    {
      resultCode = 2;
      return;
    }
    for (int idx = 1; idx < 4; idx++) {
      if (CasinoGame.money[hands[idx].accountId] <= 0L)
      {
        // Refills are 1,000,000,000 for accounts below 6 and 3,000,000,000 otherwise, computed in
        // long.
        if (hands[idx].accountId < 6)
        {
          CasinoGame.money[hands[idx].accountId] = 10000000L;
          
          CasinoGame.money[hands[idx].accountId] *= 100L;
        }
        else
        {
          CasinoGame.money[hands[idx].accountId] = 30000000L;
          
          CasinoGame.money[hands[idx].accountId] *= 100L;
        }
        // Candidates run from 1+5s to 5+5s, where s is selection[1], skipping ids held by seats
        // 1..3. If all five are taken, the seat keeps its account.
        int candidate = 1 + 
          CasinoGame.selection[1] * 5;
        while (candidate < 6 + 
          CasinoGame.selection[1] * 5)
        {
          if ((candidate == hands[1].accountId) || 
            (candidate == hands[2].accountId) || 
            (candidate == hands[3].accountId))
          {
            candidate++;
          }
          else
          {
            hands[idx].accountId = candidate;
            // If the new account is also broke, idx is stepped back so the loop processes the same
            // seat again.
            if (CasinoGame.money[hands[idx].accountId] <= 0L) {
              idx--;
            }
            break;
          }
        }
        resultCode = 1;
      }
    }
    System.gc();
  }
  
  /**
   * Gives the three opponents three distinct accounts from 1..5, shifted by 5 times selection[1],
   * in random order, then sets each seat's voice.
   */
  public final void pickOpponents()
  {
    int[] order = new int[5];
    for (int idx = 1; idx < 6; idx++) {
      order[(idx - 1)] = idx;
    }
    for (int idx = 0; idx < 5; idx++)
    {
      int temp = order[idx];
      int swap = Math.abs(random.nextInt() % 5);
      order[idx] = order[swap];
      order[swap] = temp;
    }
    hands[0].accountId = 0;
    // For example, with selection[1] equal to 1 and order[0] equal to 3, seat 1 gets account 8.
    hands[1].accountId = (order[0] + 5 * CasinoGame.selection[1]);
    hands[2].accountId = (order[1] + 5 * CasinoGame.selection[1]);
    hands[3].accountId = (order[2] + 5 * CasinoGame.selection[1]);
    hands[0].voice = 0;
    updateVoice(1);
    updateVoice(2);
    updateVoice(3);
  }
  
  /**
   * Accounts 1-4 and 6-9 get voice 0; account 5 and every other id get voice 1.
   */
  public final void updateVoice(int handIdx)
  {
    switch (hands[handIdx].accountId)
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 6: 
    case 7: 
    case 8: 
    case 9: 
      hands[handIdx].voice = 0;
      break;
    case 5: 
    default: 
      hands[handIdx].voice = 1;
    }
  }
  
  // Card value 65 marks an empty slot beyond cardCount.
  public final void evaluateHand(int player)
  {
    // Copies the seat's cards, then tests categories from strongest down and returns at the first
    // match. When selection[1] is 2, each match writes its five cards into bestCards, and
    // otherwise into evalCards; evalResult holds the code at every return.
    for (int idx = 0; idx < 7; idx++) {
      if (idx >= cardCount) {
        sevenCards[idx] = 65;
      } else {
        sevenCards[idx] = hands[player].dealtCards[idx];
      }
    }
    // Sorts by rank, highest first. Because 65%13 is 0 and the sort is stable, the 65 markers stay
    // behind every real card, including rank-0 cards.
    for (int idx = 1; idx < 7; idx++) {
      for (int j = idx; (j > 0) && (sevenCards[j] % 13 > sevenCards[(j - 1)] % 13); j--)
      {
        int tmp = sevenCards[(j - 1)];
        sevenCards[(j - 1)] = sevenCards[j];
        sevenCards[j] = tmp;
      }
    }
    
    int found = 0;
    int suit = 0;
    int[] flushCards = new int[7];
    int[] suitCount = new int[4];
    
    for (int k = 0; k < 4; k++) {
      suitCount[k] = 0;
    }
    for (int k = 0; k < 7; k++) {
      // The marker must be skipped here because 65/13 is 5, which is outside suitCount.
      if (sevenCards[k] != 65)
      {
        suit = sevenCards[k] / 13;
        suitCount[suit] += 1;
      }
    }
    for (int k = 0; k < 4; k++) {
      if (suitCount[k] >= 5)
      {
        found = 108;
        suit = k;
        break;
      }
    }
    int flushCount = 0;
    if (found == 108)
    {
      // Collects the flush suit's cards in rank-descending order; evalCards gets them in every
      // mode.
      for (int k = 0; k < 7; k++) {
        if ((sevenCards[k] != 65) && 
          (sevenCards[k] / 
          13 == suit))
        {
          hands[player]
            .evalCards[flushCount] =
            (flushCards[flushCount] = 
            sevenCards[k]);
          
          flushCount++;
        }
      }
      if (CasinoGame.selection[1] == 2) {
        for (int k = 0; k < 5; k++) {
          hands[player].bestCards[k] = flushCards[k];
        }
      }
      // Tests the flush for a wheel: the top card has rank 12 and the last four flush cards have
      // ranks 0..3.
      if ((flushCards[0] % 13 == 12) && (flushCards[(suitCount[suit] - 1)] % 13 == 0) && (flushCards[(suitCount[suit] - 2)] % 13 == 1) && (flushCards[(suitCount[suit] - 3)] % 13 == 2) && 
        (flushCards[(suitCount[suit] - 4)] % 13 == 3))
      {
        if (CasinoGame.selection[1] == 2)
        {
          hands[player].bestCards[0] = flushCards[0];
          hands[player].bestCards[1] = flushCards[(suitCount[suit] - 1)];
          hands[player].bestCards[2] = flushCards[(suitCount[suit] - 2)];
          hands[player].bestCards[3] = flushCards[(suitCount[suit] - 3)];
          hands[player].bestCards[4] = flushCards[(suitCount[suit] - 4)];
        }
        else
        {
          hands[player].evalCards[0] = flushCards[0];
          hands[player].evalCards[1] = flushCards[(suitCount[suit] - 1)];
          hands[player].evalCards[2] = flushCards[(suitCount[suit] - 2)];
          hands[player].evalCards[3] = flushCards[(suitCount[suit] - 3)];
          hands[player].evalCards[4] = flushCards[(suitCount[suit] - 4)];
        }
        found = 111;
      }
      else
      {
        // Within one suit, a raw value difference of 1 equals a rank difference of 1; for example,
        // 37,36,35,34,33 is a straight flush.
        for (int k = 0; k < suitCount[suit] - 4; k++)
        {
          int run = 0;
          for (int m2 = 0; m2 < 4; m2++)
          {
            if (flushCards[(k + m2)] - 1 == 
              flushCards[(k + m2 + 1)])
            {
              run++;
            }
            else {
              break;
            }
          }
          if (run == 4)
          {
            if (CasinoGame.selection[1] == 2)
            {
              hands[player].bestCards[0] = flushCards[k];
              hands[player].bestCards[1] = flushCards[(k + 1)];
              hands[player].bestCards[2] = flushCards[(k + 2)];
              hands[player].bestCards[3] = flushCards[(k + 3)];
              hands[player].bestCards[4] = flushCards[(k + 4)];
            }
            else
            {
              hands[player].evalCards[0] = flushCards[k];
              hands[player].evalCards[1] = flushCards[(k + 1)];
              hands[player].evalCards[2] = flushCards[(k + 2)];
              hands[player].evalCards[3] = flushCards[(k + 3)];
              hands[player].evalCards[4] = flushCards[(k + 4)];
            }
            found = 111;
            break;
          }
        }
      }
    }
    evalResult = found;
    if (found != 0) {
      return;
    }
    
    int quadResult = 0;
    // A four of a kind must start within the first four sorted positions, and the inner scan stops
    // at cardCount so markers are never counted.
    for (int a = 0; a < 4; a++) {
      if (sevenCards[a] != 65)
      {
        int same = 1;
        for (int b = 1; b < cardCount - a; b++) {
          if ((sevenCards[(a + b)] != 65) && 
          
            (sevenCards[a] % 13 == 
            sevenCards[(a + b)] % 13)) {
            same++;
          }
        }
        if (same == 4)
        {
          if (CasinoGame.selection[1] == 2)
          {
            int c = 0;
            for (int d = 0; d < 5; d++) {
              if (sevenCards[a] % 13 == 
                sevenCards[d] % 13)
              {
                hands[player].bestCards[c] = 
                  sevenCards[d];
                c++;
              }
            }
            // The kicker is the first card of another rank among the top five sorted cards.
            for (int d = 0; d < 5; d++) {
              if (sevenCards[a] % 13 != 
                sevenCards[d] % 13)
              {
                hands[player].bestCards[4] = 
                  sevenCards[d];
                
                break;
              }
            }
          }
          else
          {
            int c = 0;
            for (int d = 0; d < 7; d++) {
              if (sevenCards[a] % 13 == 
                sevenCards[d] % 13)
              {
                hands[player].evalCards[c] = 
                  sevenCards[d];
                c++;
              }
            }
            for (int d = 0; d < 5; d++) {
              if (sevenCards[a] % 13 != 
                sevenCards[d] % 13)
              {
                hands[player].evalCards[4] = 
                  sevenCards[d];
                
                break;
              }
            }
          }
          quadResult = 110;
          break;
        }
      }
    }
    evalResult = quadResult;
    if (quadResult != 0) {
      return;
    }
    
    int fullResult = 0;
    
    // Finds the first rank held by exactly three cards; four of a kind was already handled above.
    for (int a = 0; a < 5; a++) {
      if (sevenCards[a] != 65)
      {
        int run = 1;
        for (int b = 1; b < 7 - a; b++) {
          if ((sevenCards[a] % 13 == 
            sevenCards[(a + b)] % 13) && (sevenCards[
            a + b] != 65)) {
            run++;
          }
        }
        if (run == 3)
        {
          if (CasinoGame.selection[1] == 2)
          {
            int c = 0;
            for (int d = 0; d < 5; d++) {
              if (sevenCards[a] % 13 == 
                sevenCards[d] % 13)
              {
                hands[player].bestCards[c] = 
                  sevenCards[d];
                c++;
              }
            }
          }
          else
          {
            int c = 0;
            for (int d = 0; d < 5; d++) {
              if (sevenCards[a] % 13 == 
                sevenCards[d] % 13)
              {
                hands[player].evalCards[c] = 
                  sevenCards[d];
                c++;
              }
            }
          }
          // Searches for a pair of another rank to complete the full house. If there is none,
          // fullResult stays 0, and the trio cards already written are overwritten by later
          // stages.
          int c = 0;
          for (c = 0; c < 6 && fullResult == 0; c++) {
            if ((sevenCards[a] % 13 != 
              sevenCards[c] % 13) && 
              (sevenCards[c] != 65))
            {
              int pairs = 1;
              for (int e = 1; e < 7 - c; e++) {
                if (sevenCards[(c + e)] != 65)
                {
                  if (sevenCards[c] % 13 == 
                    sevenCards[(c + e)] % 13) {
                    pairs++;
                  }
                  if (pairs == 2)
                  {
                    if (CasinoGame.selection[1] == 2)
                    {
                      hands[player].bestCards[3] = 
                        sevenCards[c];
                      hands[player].bestCards[4] = 
                        sevenCards[(c + e)];
                    }
                    else
                    {
                      hands[player].evalCards[3] = 
                        sevenCards[c];
                      hands[player].evalCards[4] = 
                        sevenCards[(c + e)];
                    }
                    fullResult = 109;
                    break;
                  }
                }
              }
            }
          }
          // Only the highest trio is tried; a lower trio would not be examined as the full house's
          // trio.
          break;
        }
      }
    }
    evalResult = fullResult;
    if (fullResult != 0) {
      return;
    }
    
    int straightResult = 0;
    // Builds one card per distinct rank, in descending order, keeping the higher raw value (higher
    // suit index) among equal ranks.
    int[] uniqueRanks = new int[7];
    int uniqueCount = 0;
    for (int a = 0; a < 6; a++) {
      if (sevenCards[a] != 65)
      {
        int run = 0;
        for (int b = 1; (b < 3) && (sevenCards[(a + b)] != 65); b++)
        {
          if (sevenCards[a] % 13 == 
            sevenCards[(a + b)] % 13) {
            run++;
          }
          if (a == 5) {
            break;
          }
        }
        if (run == 1)
        {
          if (sevenCards[a] > 
            sevenCards[(a + 1)]) {
            uniqueRanks[uniqueCount] = 
              sevenCards[a];
          } else {
            uniqueRanks[uniqueCount] = 
              sevenCards[(a + 1)];
          }
          uniqueCount++;
          
          // Skips the duplicate just merged; the for-loop increment then moves past it.
          a++;
        }
        else if (run == 2)
        {
          if (sevenCards[a] > 
            sevenCards[(a + 1)])
          {
            if (sevenCards[a] > 
              sevenCards[(a + 2)]) {
              uniqueRanks[uniqueCount] = 
              
                sevenCards[a];
            } else {
              uniqueRanks[uniqueCount] = 
                sevenCards[(a + 2)];
            }
          }
          else if (sevenCards[(a + 1)] > 
            sevenCards[(a + 2)]) {
            uniqueRanks[uniqueCount] = 
              sevenCards[(a + 1)];
          } else {
            uniqueRanks[uniqueCount] = 
              sevenCards[(a + 2)];
          }
          uniqueCount++;
          
          a += 2;
        }
        else if (sevenCards[a] != 65)
        {
          uniqueRanks[uniqueCount] = 
            sevenCards[a];
          uniqueCount++;
        }
        // Position 6 is never visited by the a<6 loop, so it is appended when a reaches 5; it may
        // be a 65 marker, which later checks exclude.
        if (a == 5)
        {
          uniqueRanks[uniqueCount] = sevenCards[6];
          uniqueCount++;
        }
      }
    }
    int straightFound;
    if (uniqueCount < 5)
    {
      straightFound = 0;
    }
    else
    {
      // Wheel test; the explicit 65 check is needed because a marker's rank, 65%13, is 0 and would
      // pass as a rank-0 card.
      if ((uniqueRanks[0] % 13 == 12) && 
        (uniqueRanks[(uniqueCount - 1)] % 13 == 0) && (uniqueRanks[(uniqueCount - 2)] % 13 == 1) && (uniqueRanks[(uniqueCount - 3)] % 13 == 2) && 
        (uniqueRanks[(uniqueCount - 4)] % 13 == 3) && 
        (uniqueRanks[(uniqueCount - 1)] != 65))
      {
        if (CasinoGame.selection[1] == 2)
        {
          hands[player].bestCards[0] = uniqueRanks[0];
          hands[player].bestCards[1] = uniqueRanks[(uniqueCount - 1)];
          hands[player].bestCards[2] = uniqueRanks[(uniqueCount - 2)];
          hands[player].bestCards[3] = uniqueRanks[(uniqueCount - 3)];
          hands[player].bestCards[4] = uniqueRanks[(uniqueCount - 4)];
        }
        else
        {
          hands[player].evalCards[0] = uniqueRanks[0];
          hands[player].evalCards[1] = uniqueRanks[(uniqueCount - 1)];
          hands[player].evalCards[2] = uniqueRanks[(uniqueCount - 2)];
          hands[player].evalCards[3] = uniqueRanks[(uniqueCount - 3)];
          hands[player].evalCards[4] = uniqueRanks[(uniqueCount - 4)];
        }
        straightResult = 106;
      }
      else
      {
        // Looks for five consecutive descending ranks starting at each position in turn, so the
        // highest straight is found first.
        for (int a = 0; a < uniqueCount - 4; a++)
        {
          int matches = 0;
          int step = 0;
          while (step < 4) {
            if ((uniqueRanks[(a + step)] % 13 - 
              1 == 
              uniqueRanks[(a + step + 1)] % 13) && 
              (uniqueRanks[(a + step + 1)] != 65))
            {
              matches++;
              if (matches == 4)
              {
                if (CasinoGame.selection[1] == 2)
                {
                  hands[player].bestCards[0] = uniqueRanks[a];
                  hands[player].bestCards[1] = uniqueRanks[(a + 1)];
                  hands[player].bestCards[2] = uniqueRanks[(a + 2)];
                  hands[player].bestCards[3] = uniqueRanks[(a + 3)];
                  hands[player].bestCards[4] = uniqueRanks[(a + 4)];
                }
                else
                {
                  hands[player].evalCards[0] = uniqueRanks[a];
                  hands[player].evalCards[1] = uniqueRanks[(a + 1)];
                  hands[player].evalCards[2] = uniqueRanks[(a + 2)];
                  hands[player].evalCards[3] = uniqueRanks[(a + 3)];
                  hands[player].evalCards[4] = uniqueRanks[(a + 4)];
                }
                // A straight whose top card is rank 12 gets its own code, 107.
                if (uniqueRanks[a] % 13 == 12) {
                  straightResult = 107;
                } else {
                  straightResult = 106;
                }
                break;
              }
            }
            else {
              break;
            }
            step++;
          }
          if (matches == 4) {
            break;
          }
        }
      }
      straightFound = straightResult;
    }
    evalResult = straightFound;
    if (straightFound != 0) {
      return;
    }
    
    int threeResult = 0;
    // Checks the two cards after position a for the same rank; four of a kind and full house were
    // ruled out earlier.
    for (int a = 0; a < 5; a++) {
      if (sevenCards[a] != 65)
      {
        int pairs = 0;
        for (int b = 1; b < 3; b++) {
          if ((sevenCards[(a + b)] != 65) && 
            (sevenCards[a] % 13 == 
            sevenCards[(a + b)] % 13)) {
            pairs++;
          }
        }
        if (pairs == 2)
        {
          if (CasinoGame.selection[1] == 2)
          {
            hands[player].bestCards[0] = sevenCards[a];
            hands[player].bestCards[1] = sevenCards[(a + 1)];
            hands[player].bestCards[2] = sevenCards[(a + 2)];
            int slot = 3;
            // Fills the kicker slots from the top five sorted cards, skipping the trio's rank.
            for (int b = 0; b < 5; b++) {
              if (hands[player]
                .bestCards[0] % 13 != sevenCards[b] % 13)
              {
                hands[player].bestCards[slot] = sevenCards[b];
                slot++;
              }
            }
          }
          else
          {
            hands[player].evalCards[0] = sevenCards[a];
            hands[player].evalCards[1] = sevenCards[(a + 1)];
            hands[player].evalCards[2] = sevenCards[(a + 2)];
            int slot = 3;
            for (int b = 0; b < 5; b++) {
              if (hands[player]
                .evalCards[0] % 13 != sevenCards[b] % 13)
              {
                hands[player].evalCards[slot] = sevenCards[b];
                slot++;
              }
            }
          }
          threeResult = 105;
          break;
        }
      }
    }
    evalResult = threeResult;
    if (threeResult != 0) {
      return;
    }
    
    int pairResult = 0;
    int pairCount = 0;
    // Walks adjacent sorted pairs, placing each pair found at slots pairCount and pairCount+1; at
    // the second pair it picks a kicker and stops, so only the two highest pairs are used.
    for (int a = 0; a < 6; a++) {
      if (sevenCards[a] != 65)
      {
        if ((sevenCards[a] % 13 == 
          sevenCards[(a + 1)] % 13) && 
          (sevenCards[
          a + 1] != 65))
        {
          if (CasinoGame.selection[1] == 2)
          {
            hands[player].bestCards[pairCount] = 
              sevenCards[a];
            hands[player].bestCards[(pairCount + 1)] = 
              sevenCards[(a + 1)];
          }
          else
          {
            hands[player].evalCards[pairCount] = 
              sevenCards[a];
            hands[player].evalCards[(pairCount + 1)] = 
              sevenCards[(a + 1)];
          }
          pairCount += 2;
        }
        if (pairCount == 4)
        {
          pairResult = 104;
          int k;
          if (CasinoGame.selection[1] == 2)
          {
            for (k = 0; k < 5; k++) {
              if ((hands[player]
                .bestCards[0] % 13 != 
                sevenCards[k] % 13) && (hands[player]
                .bestCards[2] % 13 != 
                sevenCards[k] % 13))
              {
                hands[player].bestCards[4] = sevenCards[k];
                break;
              }
            }
          }
          else {
            for (k = 0; k < 5; k++) {
              if ((hands[player]
                .evalCards[0] % 13 != 
                sevenCards[k] % 13) && (hands[player]
                .evalCards[2] % 13 != 
                sevenCards[k] % 13))
              {
                hands[player].evalCards[4] = sevenCards[k];
                break;
              }
            }
          }
          break;
        }
      }
    }
    // One pair: slots 2..4 get the first three cards of other ranks in sorted order.
    if (pairCount == 2)
    {
      pairResult = 103;
      int slot = 2;
      int k;
      if (CasinoGame.selection[1] == 2)
      {
        for (k = 0; k < 7; k++)
        {
          if (hands[player]
            .bestCards[0] % 13 != sevenCards[k] % 13)
          {
            hands[player].bestCards[slot] = sevenCards[k];
            
            slot++;
          }
          if (slot == 5) {
            break;
          }
        }
      }
      else {
        for (k = 0; k < 7; k++)
        {
          if (hands[player]
            .evalCards[0] % 13 != sevenCards[k] % 13)
          {
            hands[player].evalCards[slot] = sevenCards[k];
            
            slot++;
          }
          if (slot == 5) {
            break;
          }
        }
      }
    }
    else if (pairCount == 0)
    {
      int k;
      if (CasinoGame.selection[1] == 2) {
        for (k = 0; k < 5; k++)
        {
          hands[player].bestCards[k] = 
            sevenCards[k];
        }
      } else {
        for (k = 0; k < 5; k++)
        {
          hands[player].evalCards[k] = sevenCards[k];
        }
      }
      pairResult = 102;
    }
    evalResult = pairResult;
  }
  
  /**
   * Returns 0 when hand beats other and 1 otherwise, using both seats' bestCards; -1 comes back
   * only for a code not listed below. Equal ranks are decided by raw card value, which means by
   * suit index.
   */
  public final int compareHands(int hand, int other)
  {
    int cmp = -1;
    switch (CasinoGame.selection[1] == 2 ? handRanks[0] : hands[hand].finalRank)
    {
    case 102: 
    case 108: 
      // High card and flush compare the five cards rank by rank from the top.
      int idx = 0;
      while (idx < 5)
      {
        if (hands[hand].bestCards[idx] % 13 == hands[other].bestCards[idx] % 13)
        {
          idx++;
        }
        else
        {
          if (hands[hand].bestCards[idx] % 13 > hands[other].bestCards[idx] % 13) {
            cmp = 0;
          } else {
            cmp = 1;
          }
          break;
        }
      }
      // Every rank tied, so the raw top card decides; for example, 25 against 51 (both rank 12)
      // gives 1.
      if (cmp == -1) {
        if (hands[hand].bestCards[0] > hands[other].bestCards[0]) {
          cmp = 0;
        } else {
          cmp = 1;
        }
      }
      break;
    // Pair rank first, then kickers in slots 2..4, then the raw value of slot 2.
    case 103: 
      if (hands[hand].bestCards[0] % 13 == hands[other].bestCards[0] % 13)
      {
        for (idx = 2; idx < 5; idx++) {
          if (hands[hand].bestCards[idx] % 13 != hands[other].bestCards[idx] % 13) {
            if (hands[hand].bestCards[idx] % 13 > hands[other].bestCards[idx] % 13) {
              cmp = 0;
            } else {
              cmp = 1;
            }
            break;
          }
        }
        if (cmp == -1) {
          if (hands[hand].bestCards[2] > hands[other].bestCards[2]) {
            cmp = 0;
          } else {
            cmp = 1;
          }
        }
      }
      else
      {
        if (hands[hand].bestCards[0] % 13 > hands[other].bestCards[0] % 13) {
          cmp = 0;
        } else {
          cmp = 1;
        }
      }
      break;
    // Compares the higher pair, then the lower pair, then the kicker, and finally the kicker's raw
    // value.
    case 104: 
      if (hands[hand].bestCards[0] % 13 == hands[other].bestCards[0] % 13)
      {
        if (hands[hand].bestCards[2] % 13 == hands[other].bestCards[2] % 13)
        {
          if (hands[hand].bestCards[4] % 13 == hands[other].bestCards[4] % 13)
          {
            if (hands[hand].bestCards[4] > hands[other].bestCards[4]) {
              cmp = 0;
            } else {
              cmp = 1;
            }
          }
          else if (hands[hand].bestCards[4] % 13 > hands[other].bestCards[4] % 13) {
            cmp = 0;
          } else {
            cmp = 1;
          }
        }
        else if (hands[hand].bestCards[2] % 13 > hands[other].bestCards[2] % 13) {
          cmp = 0;
        } else {
          cmp = 1;
        }
      }
      else if (hands[hand].bestCards[0] % 13 > hands[other].bestCards[0] % 13) {
        cmp = 0;
      } else {
        cmp = 1;
      }
      break;
    // Three of a kind and full house are decided by the rank of the trio in slot 0 alone.
    case 105: 
    case 109: 
      if (hands[hand].bestCards[0] % 13 > hands[other].bestCards[0] % 13) {
        cmp = 0;
      } else {
        cmp = 1;
      }
      break;
    case 106: 
    case 111: 
      // ranked by the second card: a wheel (A-2-3-4-5) keeps its ace in [0]
      if (hands[hand].bestCards[1] % 13 == hands[other].bestCards[1] % 13)
      {
        if (hands[hand].bestCards[0] > hands[other].bestCards[0]) {
          cmp = 0;
        } else {
          cmp = 1;
        }
      }
      else if (hands[hand].bestCards[1] % 13 > hands[other].bestCards[1] % 13) {
        cmp = 0;
      } else {
        cmp = 1;
      }
      break;
    // Decided by the raw value of the top card, so two straights topped by rank 12 differ only by
    // suit.
    case 107: 
    case 112: 
      if (hands[hand].bestCards[0] > hands[other].bestCards[0]) {
        cmp = 0;
      } else {
        cmp = 1;
      }
      break;
    case 110: 
      if (hands[hand].bestCards[0] % 13 > hands[other].bestCards[0] % 13) {
        cmp = 0;
      } else {
        cmp = 1;
      }
      break;
    }
    return cmp;
  }
  
  /**
   * Clears resumeRequested, resets selection[3] and sets pauseMenuOpen before opening menu 8.
   */
  static void openPauseMenu()
  {
    resumeRequested = false;
    CasinoGame.selection[3] = 0;
    CasinoGame.pauseMenuOpen = 1;
    CasinoGame.openMenu(8, 33);
  }
  
  /**
   * Must come before the updateLoading calls: it sets the target screen, restarts the step and
   * tick counters, and puts CasinoGame into state -1.
   */
  public void startLoading(int screen)
  {
    loadingScreen = screen;
    loadingStep = 0;
    CasinoGame.stateTicks = 0;
    CasinoGame.state = -1;
  }
  
  /**
   * Does one step of loading per call for loadingScreen, then always advances loadingStep and
   * stateTicks and redraws the loading bar with the new tick count.
   */
  public static void updateLoading()
  {
    
    switch (loadingScreen)
    {
    case 0: 
      if (loadingStep == 1)
      {
        if (loadingScreen == 6) {}
      }
      else if (loadingStep == 2)
      {
        imageIds[0] = 56;
        imageIds[6] = 19;
      }
      break;
    case 2: 
      if (loadingStep == 1)
      {
        for (int idx = 0; idx < 9; idx++) {
          imageIds[(idx + 1)] = idx;
        }
      }
      else if (loadingStep == 2)
      {
        imageIds[16] = 27;
        imageIds[17] = 19;
      }
      else if (loadingStep == 3)
      {
        for (int idx = 0; idx < 2; idx++) {
          // Sets extraImageIds[16] to 24 and extraImageIds[17] to 25.
          extraImageIds[(idx + 16)] = (idx + 24);
        }
        extraImageIds[7] = 10;
        extraImageIds[8] = 55;
        extraImageIds[9] = 52;
        extraImageIds[10] = 57;
        // Resetting to 2 lets the increment below bring the step back to 3, so step 3 repeats
        // until stateTicks reaches 5.
        if (CasinoGame.stateTicks < 5) {
          loadingStep = 2;
        }
      }
      break;
    case 3: 
      if (loadingStep == 1)
      {
        for (int idx = 0; idx < 4; idx++) {
          imageIds[idx] = (idx + 61);
        }
        extraImageIds[0] = 56;
      }
      break;
    case 10: 
      if (loadingStep == 1)
      {
        // Screen 10 saves the game and then hands over to loading screen 2.
        CasinoGame.transition = 0;
        CasinoGame.state = 10;
        CasinoGame.saveGame();
        CasinoGame.beginLoading(2);
      }
      break;
    case 20: 
      if (loadingStep == 2)
      {
        mainGraphics.setColor(0, 0, 0);
        mainGraphics.fillRect(0, 0, clipWidth, clipHeight);
        drawSpriteOn(mainGraphics, CasinoGame.bestScores[0], 0, 
          0, 20);
      }
      else if (loadingStep > 3)
      {
        // Screen 20 calls resetPhase only after step 3 and once more than five ticks have passed.
        if (CasinoGame.stateTicks > 5) {
          CasinoGame.resetPhase();
        }
      }
      break;
    default: 
      break;
    }
    loadingStep += 1;
    CasinoGame.stateTicks += 1;
    CasinoGame.drawLoadingBar(CasinoGame.stateTicks);
  }
  
  /**
   * Draws a two-line dialog centred on screen, at least 100 pixels wide. A row of 0 or more
   * highlights a 17-pixel band: row 0 behind the title and row 1 behind the body.
   */
  static void drawDialog(int titleId, int bodyId, int row)
  {
    String title = Strings.text(titleId);
    String body = Strings.text(bodyId);
    int width = fontSmall.getStringWidth(title);
    int bodyW;
    if ((bodyW = fontSmall.getStringWidth(body)) > width) {
      width = bodyW;
    }
    if (100 > width) {
      width = 100;
    }
    drawFramedBox(halfWidth - width / 
      2 - 5, halfHeight - 17 - 5, width + 10, 44, 
      4);
    if (row >= 0) {
      fillRectColor(halfWidth - width / 2, halfHeight - 17 + row * 
        17, width, 17, 348294);
    }
    fontSmall.drawString(title, halfWidth, halfHeight - 8, 3);
    fontSmall.drawString(body, halfWidth, halfHeight + 8, 3);
  }
  
  public final void resetRound()
  {
    // Picks one bit from the animation counter, which later selects the opening bet message.
    keyFlags[0] = (animTick & 0x1);
    resultCode = 0;
    dealDone = 0;
  }
  
  /**
   * Draws the bet-entry screen over the back buffer. resultCode 0 shows the prompt and the typed
   * amount, 1 shows message 225 and 2 shows message 226.
   */
  public final void drawBetEntry()
  {
    int image = CasinoGame.transition == 2 ? 40 : 41;
    gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
    drawBalance();
    if (resultCode == 0)
    {
      drawMessageBox(keyFlags[0] == 0 ? 222 : CasinoGame.floor == 0 ? 223 : 224, 0, image);
      resultLineCount = wrapText(
        Strings.text(227) + 
        "|" + 
        formatDecimal(currentBet * (CasinoGame.floor == 0 ? 100 : 1000)) + "$", fontShadow, 
        90, resultLines);
      
      // Centres the amount box, which has one spare line above the text.
      int lineY = halfHeight - (resultLineCount + 1) * 13 / 2;
      drawFramedBox(halfWidth - 50, lineY, 
        100, (resultLineCount + 1) * 13, 4);
      lineY += 13;
      for (int line = 0; line < resultLineCount; line++)
      {
        fontShadow.drawString(resultLines[line], halfWidth, lineY, 
          3);
        lineY += 13;
      }
    }
    else if (resultCode == 1)
    {
      drawMessageBox(225, 0, image);
    }
    else if (resultCode == 2)
    {
      drawMessageBox(226, 0, image);
    }
    pendingLeft = 0;
    // pendingRight becomes 7 only once a nonzero bet has been typed.
    pendingRight = currentBet > 0L ? 7 : -1;
  }
  
  /**
   * In entry mode, key 13 adds 1, key 14 subtracts 1, digits append, key 11 deletes the last
   * digit, and 12 or 10 confirms. After an error message, any key clears the bet and returns to
   * entry.
   */
  public final void handleBetKey(int key)
  {
    int limit = CasinoGame.floor == 0 ? 100 : 1000;
    if (resultCode == 0)
    {
      if (key == 13)
      {
        // Increments stop at limit-1, so the bet never reaches 100 or 1000.
        if (currentBet < limit - 1) {
          currentBet += 1L;
        }
      }
      else if (key == 14)
      {
        if (currentBet > 0L) {
          currentBet -= 1L;
        }
      }
      else
      {
        if ((key >= 0) && (key <= 9))
        {
          CasinoGame.scheduleSong(123, false);
          // Appending a digit keeps only the low digits; for example, with a limit of 100, 47
          // followed by 3 becomes 473%100 = 73.
          currentBet = (
            currentBet * 10L + key) % limit;
          return;
        }
        if (key == 11)
        {
          currentBet /= 10L;
        }
        else if ((key == 12) || (key == 10))
        {
          CasinoGame.scheduleSong(117, false);
          long bet;
          // The stake is the typed value times 100000 on floor 0 or times 1000000 otherwise; for
          // example, 5 on floor 0 gives 500000.
          if ((bet = currentBet * (CasinoGame.floor == 0 ? 100000 : 1000000)) == 0L)
          {
            resultCode = 1;
          }
          else
          {
            if (bet <= CasinoGame.money[0])
            {
              resultCode = 0;
              // The pot is twice the stake, so 500000 gives a pot of 1000000, and only the
              // player's stake is taken from money[0].
              pot = (
                bet << 1);
              CasinoGame.money[0] -= bet;
              
              CasinoGame.saveGame();
              shuffleDeck();
              // After the shuffle, the first ten deck cards go out as five to seat 0 and five to
              // seat 1.
              for (int idx = 0; idx < 5; idx++)
              {
                hands[0].dealtCards[idx] = deck[idx];
                hands[1].dealtCards[idx] = deck[(idx + 5)];
              }
              dealDone = 1;
              return;
            }
            resultCode = 2;
          }
        }
      }
    }
    else if ((resultCode == 1) || (resultCode == 2))
    {
      currentBet = 0L;
      resultCode = 0;
    }
  }
  
  /**
   * Draws value right to left, starting at x, one digitW-wide slice of the digit strip per digit.
   * The do-while draws a single 0 when value is 0.
   */
  public final void drawNumber(long value, int x, int y, int digitW, int h, int imageId)
  {
    Image image = ImageCache.getImage(imageId);
    do
    {
      int digit = (int)(value % 10L);
      value /= 10L;
      drawImageClipped(x, y, image, digitW * digit, 0, digitW, 
        h);
      x -= digitW;
    } while (value > 0L);
  }
  
  /**
   * Like drawNumber, but it always uses 3x5 digit slices, whatever width and height are passed,
   * and starts 4 pixels left of x.
   */
  public final void drawSmallNumber(long value, int x, int y, int unusedW, int unusedH, int imageId)
  {
    Image image = ImageCache.getImage(imageId);
    x -= 4;
    do
    {
      int digit = (int)(value % 10L);
      value /= 10L;
      drawImageClipped(x, y, image, digit * 3, 0, 3, 5);
      x -= 3;
    } while (value > 0L);
  }
  
  /**
   * Draws a framed panel: outer fill, three nested outlines each inset one more pixel, then an
   * inner fill 3 pixels in on each side.
   */
  static void drawFramedBox(int x, int y, int w, int h, int palette)
  {
    fillRectColor(x, y, w, h, 
      colorPalette[palette][1]);
    drawRectOutlineColor(x + 1, y + 1, w - 
      3, h - 3, colorPalette[
      palette][2]);
    drawRectOutlineColor(x + 2, y + 2, w - 
      5, h - 5, colorPalette[
      palette][3]);
    drawRectOutlineColor(x + 3, y + 3, w - 
      6, h - 6, colorPalette[
      palette][4]);
    fillRectColor(x + 3, y + 3, w - 6, h - 
      6, colorPalette[palette][5]);
  }
  
  /**
   * Centres tiled image 76, widened to fit title string 152, and draws the title over it.
   */
  static void drawTitleBox()
  {
    int width = ImageCache.getWidth(76);
    String title = Strings.text(152);
    int titleW;
    if ((titleW = fontShadow.getStringWidth(title)) > width) {
      width = titleW;
    }
    drawHorizontalTiles(halfWidth - width / 
      2, halfHeight - 
      ImageCache.getHeight(76) / 2, 
      width, 76, 
      width / 3);
    // Bit 2 of animTick makes the title blink: it is drawn for 4 ticks, then hidden for 4.
    if ((animTick & 0x4) == 0) {
      fontMain.drawString(title, halfWidth, halfHeight, 3);
    }
  }
  
  /**
   * Draws label string labelId+165 in a 13-pixel-high frame. Flag 0x20 moves it up a line, 0x8
   * right-aligns it at x, 0x1 centres it on x, and 0x2 raises it by 6 pixels.
   */
  static void drawLabel(int x, int y, int labelId, int flags)
  {
    String label = Strings.text(labelId + 165);
    int labelW = 6 + fontMain.getStringWidth(label);
    if ((flags & 0x20) != 0) {
      y -= 13;
    }
    if ((flags & 0x8) != 0) {
      x -= labelW;
    }
    if ((flags & 0x1) != 0) {
      x -= labelW / 2;
    }
    if ((flags & 0x2) != 0) {
      y -= 6;
    }
    drawFramedRect(x, y, labelW, 13, 5, 5, 6328560, 
      11587824);
    fontMain.drawString(label, x + 3, y + 6, 6);
  }
}
