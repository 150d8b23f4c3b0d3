/**
 * Runs a 3x3 scratch-card game with sixteen paylines and a high/low card double-up, as a state
 * machine on scratchState: handleKey reacts to presses, and paint draws and advances the current
 * state once per frame. Credits live in counters[0] as whole units of 10000 or 100000 money,
 * chosen by CasinoGame.floor. The remainder below one unit sits in setAside[0] and the current
 * stake in setAside[1], and updateMoney folds all three back into CasinoGame.money[0]. A round
 * goes from loading (-1) to betting (60), scratching and line scoring (61), results (62) and
 * optionally double-up (63), and newRound returns it to betting; 65 shows the paytable and 29 the
 * pause menu. Slots of keyFlags carry requests from handleKey to paint and also serve as per-state
 * frame timers.
 */
public final class ScratchGame extends PokerTable {

    /**
     * Board symbols indexed [row][column], each 0 to 8 as taken from reelStrips; drawBoard shows
     * symbol s with imageIds[s + 1]. Values survive newRound, so the previous round's symbols stay
     * on screen until they are covered and revealed again.
     */
    private int[][] cells = new int[3][3];
    /**
     * Per-line record of a partial run of sixes in the line's reading order: 2 when the first two
     * cells are 6 and the third is not, 1 when only the first is 6, otherwise 0. newRound clears
     * it, and addScore turns 2 and 1 into multipliers 5 and 2.
     */
    private int[] leadingSixes = new int[16];
    /**
     * For a line made only of marks (symbols 1 to 3), holds the shared symbol when all three match
     * or 4 when they differ; addScore checks it to choose 30, 50, 100 or 10.
     */
    private int[] lineSymbols = new int[16];
    /**
     * True for each line that won in the last evaluation, indexed like lineBets; scoring in state
     * 61 and the outlines in state 62 both read it.
     */
    private boolean[] lineHighlight = new boolean[16];
    /**
     * Credits staked on each line: 0-2 are the left rows, 3-5 the columns read top down, 6 and 7
     * the diagonals from the top-left and bottom-left. 8-15 are the same lines read from the right
     * and bottom ends. Betting spreads credits round-robin over a side's eight lines.
     */
    private int[] lineBets = new int[16];
    /**
     * Nine strips of nine values, one strip per cell in scratchCell order. Each column
     * reelStrips[*][k] is only ever permuted in place, so it stays a permutation of 0 to 8, and a
     * revealed cell takes a random entry of its own strip.
     */
    private int[][] reelStrips = new int[9][9];

    /**
     * Cells uncovered this round; newRound clears them, and while scratching every cell still
     * false gets a cover sprite.
     */
    private boolean[][] revealed = new boolean[3][3];
    /**
     * Slots 0 and 1 hold the previous round's left and right totals, set by newRound; the confirm
     * key re-stakes them, and drawBoard shows them until a new manual bet clears them.
     */
    private int[] lastBets = new int[4];
    /**
     * Set when the left side or the low guess (0), the right side or the high guess (1), or
     * collect on the results screen (2) is chosen.
     */
    private boolean[] bonusActive = new boolean[3];
    /**
     * True from the first scratch frame until all nine cells are revealed; drawBoard draws covers
     * over unrevealed cells only while it is set.
     */
    private boolean scratching = false;
    /**
     * Number of 7 symbols on the board, counted once after the lines are scored and reset by
     * newRound; a count above 1 pays a bonus and makes the results screen highlight the sevens.
     */
    private int sevenCount;
    /**
     * Marks a cell revealed on the current frame; drawBoard draws it 3 pixels higher once and then
     * clears the mark, giving a one-frame pop.
     */
    private boolean[][] justRevealed = new boolean[3][3];
    /**
     * Slot 0 keeps the part of CasinoGame.money[0] below one credit unit; slot 1 counts credits
     * staked this round, which updateMoney still counts as money until newRound zeroes it.
     */
    private long[] setAside = new long[2];

    /**
     * 0 in normal play; newRound sets 1 when credits run out, which shows a message box, the
     * confirm key then moves it to 2, and the next confirm leaves the game.
     */
    private int stage;
    /**
     * Nonzero while the double-up table is shown; drawTable then leaves out the scratch board and
     * line markers.
     */
    private int doubleUpShown = 0;
    /**
     * Slot 0 holds credits, 1 and 2 the left and right bet totals, 3 the stake taken into
     * double-up, 4 and 5 the left and right wins, 6 the current double-up prize.
     */
    private int[] counters = new int[7];
    /**
     * 1 while a bet key is down in the betting state; each paint frame then adds one credit to
     * betSide, and handleKeyRelease sets it back to 0.
     */
    private int betKeyHeld;
    private int betSide;
    /**
     * Whether the credits left after newRound cover repeating both previous bets; if not, the
     * confirm key clears lastBets instead of re-staking them.
     */
    private boolean canRestart = true;
    /**
     * Index of the next cell to reveal, 0 to 8 going down each column in turn; 9 means all are
     * revealed and triggers scoring.
     */
    private int scratchCell;
    /**
     * Power of ten moved per frame during win transfers; it is set to 1000000000 on the first
     * frame after stepStarted is cleared and divided by ten whenever no value is left at its
     * place.
     */
    private long step = 1L;
    /**
     * Frames of the current win transfer; its parity picks the frames that play the tick sound.
     */
    private long tick = 0L;
    /**
     * 0 until a transfer's first frame has loaded step with its start value.
     */
    private int stepStarted = 0;
    /**
     * Set when the left win is empty during a collect, so step restarts from the top exactly once
     * for the right win; cleared when the collect finishes.
     */
    private boolean rightWinStarted = false;

    /**
     * True while a correct or tied guess is on display in double-up; it blocks further guesses and
     * collecting until the result timer runs out.
     */
    private boolean winOrTieShown;
    /**
     * Rank of the guessed card, 2 to 13, with an ace (14) turned into 0 so it counts as lowest; 7
     * is the tie rank for both guesses.
     */
    private int cardRank = 0;
    /**
     * Line that addScore is scoring; it must be set before each call because addScore reads the
     * line's bet, sixes record and mark symbol through it.
     */
    private int lineIndex;
    /**
     * Top offset of the layout, computed by drawTable from the clip height and read by every
     * drawing routine here.
     */
    private static int tableY = 0;
    // payout multipliers by number of correct guesses
    private int[] rewards = {2, 5, 7, 14, 50};

    
    /**
     * Splits the player's money into credits and remainder and starts loading; the first newRound
     * happens when loading finishes in paint.
     */
    public ScratchGame()
    {
        // 0xFFFFFFFF is the int -1, the loading state that paint handles by calling updateLoading.
        scratchState = 0xFFFFFFFF;
        startLoading(2);
        
        // A credit is 10000 money on floor 0 and 100000 elsewhere; e.g. 123456 on floor 0 gives 12
        // credits and a remainder of 3456, which updateMoney adds back later.
        setAside[0]     = (CasinoGame.money[0] % (CasinoGame.floor == 0 ? 10000 : 100000));
        counters[0] = (int) (CasinoGame.money[0] / (CasinoGame.floor == 0 ? 10000 : 100000));
        
        // Strip i starts as nine copies of i, so each column reelStrips[*][j] holds 0 to 8 once;
        // the per-round shuffle then mixes values between strips within each column.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                reelStrips[i][j] = i;
            }
        }
        
        // The board starts all 0; a cell is only overwritten when it is revealed.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cells[i][j] = 0;
            }
        }
    }

    /**
     * Handles one key press according to scratchState; many branches only set flags or fields that
     * the next paint frame acts on.
     */
    public final void handleKey(int key)
    {
        // Set only by the betting branch, so key 11 opens the pause menu from the betting state
        // alone.
        boolean pauseAllowed = false;
        switch (scratchState)
        {
            // Betting: side keys arm per-frame betting, confirm starts a round or leaves the game,
            // and key 17 opens the paytable.
            case 60:
            {
                switch (key)
                {
                    default:
                        break;
                    // Side keys only arm betting; the credits themselves are taken in paint, one
                    // per frame while the key stays down.
                    case 1:
                    case 4:
                    case 15:
                        betSide = 0;
                        betKeyHeld = 1;
                        break;
                    case 3:
                    case 6:
                    case 16:
                        betSide = 1;
                        betKeyHeld = 1;
                        break;
                    case 5:
                    case 10:
                    case 12:
                    {
                        // With no credits left, the first confirm acknowledges the message (stage
                        // 2) and only the next press leaves.
                        if (stage == 1) {
                            stage = 2;
                            break;
                        }
                        else if (stage == 2) {
                            stage = 0;
                            // Leaving resets stage, saves the game and hands control to casino
                            // state 10; when no money remains CasinoGame.phase is also set to 2.
                            CasinoGame.transition = 0;
                            CasinoGame.state = 10;
                            CasinoGame.saveGame();
                            CasinoGame.pauseMenuOpen = 0;
                            CasinoGame.beginLoading(2);
                            if (CasinoGame.money[0] <= 0L)
                            {
                                CasinoGame.phase = 2;
                            }
                            break;
                        }
                        else if (keyFlags[0] == 0) {
                            // When the credits did not cover the repeat at newRound, the
                            // remembered bets are dropped so nothing is re-staked.
                            if (!canRestart)
                            {
                                lastBets[0] = lastBets[1] = 0;
                            }
                            // repeat the previous bets
                            if (lastBets[0] > 0) {
                                counters[1] = lastBets[0];
                                counters[0] -= counters[1];
                                setAside[1] += counters[1];

                                for (int i = 0; i < counters[1]; i++) {
                                    lineBets[i % 8]++;
                                }
                            }

                            if (lastBets[1] > 0) {
                                counters[2] = lastBets[1];
                                counters[0] -= counters[2];
                                setAside[1] += counters[2];
                                for (int i = 0; i < counters[2]; i++) {
                                    lineBets[8 + (i % 8)]++;
                                }
                            }

                            // Start request for paint, which either moves to scratching or just
                            // clears it when no bet was placed.
                            keyFlags[0] = 1;
                            CasinoGame.scheduleSong(128, false);
                        }
                        break;
                    }
                    // Key 17 opens the paytable; keys 17 or 11 there return to betting.
                    case 17:
                        scratchState = 65;
                        break;
                }

                // Pausing is refused while a bet key is held, so per-frame betting cannot continue
                // behind the menu.
                if (betKeyHeld != 1)
                {
                    pauseAllowed = true;
                }
                break;
            }
            // Pause menu: a menu action returning 1 refreshes the saved money first, and on resume
            // the table is redrawn and the paused state restored.
            case 29:
                if (CasinoGame.menuKeyPressed(key) == 1)
                {
                    updateMoney();
                }
                if (Renderer.resumeRequested)
                {
                    // The menu drew over the table, so the static table is rebuilt before play
                    // resumes.
                    drawTable();

                    CasinoGame.pauseMenuOpen = 0;
                    scratchState = CasinoGame.pausedState;
                }
                break;

            // Results: the player either collects both wins or takes them into double-up.
            case 62:
            {
                switch (key)
                {
                    case 2:
                    case 11:
                    case 16:
                    {
                        // Collect starts only once; keyFlags[2] = 1 makes paint move both wins
                        // into credits, with step and tick restarted.
                        if (keyFlags[2] == 0)
                        {
                            bonusActive[2] = true;
                            keyFlags[2] = 1;
                            step = 1;
                            stepStarted = 0;
                            tick = 0;

                            // Saved money is refreshed at once; the wins themselves reach
                            // counters[0] only through the transfer in paint.
                            updateMoney();
                        }
                        break;
                    }
                    case 4:
                    case 10:
                    case 15:
                    {
                        // Double-up is offered until a collect has started and takes the left and
                        // right wins together as its stake.
                        if (keyFlags[2] != 1)
                        {
                            int y = tableY;
                            Renderer.useMainGraphics();
                            counters[6] = 0;

                            // The stake is the sum of both wins; counters[4] and counters[5] keep
                            // their values until newRound.
                            counters[3] = counters[4] + counters[5];
                            doubleUpShown = 1;
                            // cardCount counts correct guesses, so it starts at 0 and the prize
                            // starts equal to the stake.
                            cardCount = 0;
                            
                            // The double-up table is drawn once here, with the board left out
                            // because doubleUpShown is set; paint draws cards and numbers over it
                            // each frame.
                            Renderer.setColorRgb(8, 38, 94);
                            Renderer.fillRect(0, 0, Renderer.clipWidth, Renderer.clipHeight);
                            drawTable();

                            // drawTable ends on alt graphics, so main graphics is selected again
                            // before the fixed double-up details are drawn.
                            Renderer.useMainGraphics();
                            
                            drawNumber(counters[3], Renderer.halfWidth - 13, y + 87, 8, 9, extraImageIds[9]);
                            Renderer.setClipRect(Renderer.halfWidth - 5, y + 87, 8, 9);
                            Renderer.drawSpriteAt(extraImageIds[9], Renderer.halfWidth - 85, y + 87, 20);

                            Renderer.drawSpriteClipped(Renderer.halfWidth - 39, y + 77, extraImageIds[7], 95, 0, 58, 9);
                            Renderer.setClipRect(Renderer.halfWidth - 44, y + 68, 28, 8);
                            Renderer.drawSpriteOn(Renderer.mainGraphics, extraImageIds[10], Renderer.halfWidth - 44 + 4, y + 68, 20);
                            Renderer.setClipRect(Renderer.halfWidth + 11, y + 43, 27, 10);
                            Renderer.drawSpriteOn(Renderer.mainGraphics, extraImageIds[10], Renderer.halfWidth + 11, y + 35, 20);
                            Renderer.setClipRect(Renderer.halfWidth - 88, y - 1, Renderer.halfWidth + 88, y + 201);
                            Renderer.drawFramedRectColors(Renderer.halfWidth + 11, y + 52, 47, 13, 12434877, 1447446);
                            Renderer.drawSpriteOn(Renderer.mainGraphics, extraImageIds[8], Renderer.halfWidth - 59, y + 139, 20);

                            // A fresh deck is shuffled, the deck window (keyFlags[3]) and the
                            // result timer (keyFlags[4]) start at 0, and computeBet(0) sets the
                            // prize to the stake.
                            shuffleDeck();
                            winOrTieShown = false;
                            keyFlags[3] = 0;
                            computeBet(cardCount);
                            keyFlags[4] = 0;
                            scratchState = 63;
                            // Per-frame drawing of state 63 happens on alt graphics.
                            Renderer.useAltGraphics();
                        }
                        break;
                    }
                }
                break;
            }
            // Double-up: keys 1, 4 and 15 guess low, keys 3, 6 and 16 guess high against the
            // face-down card, and confirm keys collect.
            case 63:
            {
                switch (key)
                {
                    case 1:
                    case 4:
                    case 15:
                    {
                        // A guess needs at most four correct guesses so far, no result on display,
                        // no loss, the result timer at zero and no collect in progress.
                        if (cardCount <= 4 && (!winOrTieShown && keyFlags[2] != 1 && keyFlags[4] <= 0 && keyFlags[2] != 2))
                        {
                            bonusActive[0] = true;
                            // Rank is value % 13 + 2: card 20 gives 7 + 2 = 9, card 12 gives 14,
                            // which becomes 0 and counts as lowest.
                            cardRank = hands[0].cards[0] % 13 + 2;
                            if (cardRank == 14)
                            {
                                cardRank = 0;
                            }
                            // A low guess wins on 2 to 6 or an ace and ties on 7; a tie is shown
                            // like a win but later leaves cardCount unchanged.
                            if (cardRank <= 7)
                            {
                                if (cardRank == 7)
                                {
                                    CasinoGame.scheduleSong(130, false);
                                    winOrTieShown = true;
                                }
                                else
                                {
                                    CasinoGame.scheduleSong(139, false);
                                    winOrTieShown = true;
                                }
                            }
                            else
                            {
                                // Losing sets keyFlags[2] = 1, which paint shows as the loss text
                                // before starting a new round; keyFlags[4] = 1 starts that timer
                                // and also blocks further guesses.
                                CasinoGame.scheduleSong(140, false);
                                keyFlags[4] = 1;
                                keyFlags[2] = 1;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 6:
                    case 16:
                    {
                        if (cardCount <= 4 && (!winOrTieShown && keyFlags[2] != 1 && keyFlags[4] <= 0 && keyFlags[2] != 2))
                        {
                            bonusActive[1] = true;
                            cardRank = hands[0].cards[0] % 13 + 2;
                            if (cardRank == 14)
                            {
                                cardRank = 0;
                            }
                            // A high guess wins on 8 to 13 and ties on 7; an ace counts as 0 and
                            // loses.
                            if (cardRank >= 7)
                            {
                                if (cardRank == 7)
                                {
                                    CasinoGame.scheduleSong(130, false);
                                    winOrTieShown = true;
                                }
                                else
                                {
                                    CasinoGame.scheduleSong(139, false);
                                    winOrTieShown = true;
                                }
                            }
                            else
                            {
                                CasinoGame.scheduleSong(140, false);
                                keyFlags[4] = 1;
                                keyFlags[2] = 1;
                            }
                        }
                        break;
                    }
                    // Collecting is refused before the first correct guess, while a result shows,
                    // or after a loss.
                    case 5:
                    case 10:
                    case 12:
                    {
                        if (!winOrTieShown && keyFlags[2] != 1 && cardCount > 0)
                        {
                            step = 1;
                            stepStarted = 0;
                            tick = 0;
                            // keyFlags[2] = 2 makes paint move the prize into credits; step
                            // restarts from the top because stepStarted is 0.
                            keyFlags[2] = 2;
                        }
                        break;
                    }
                }
                break;
            }
            // Paytable: left and right keys page through keyFlags[5], which paint uses to pick the
            // page drawn.
            case 65:
            {
                switch (key)
                {
                    default:
                        break;
                    case 4:
                    case 15:
                        // Going left from page 0 wraps to 4, and going right from 4 wraps to 0.
                        if (--keyFlags[5] < 0)
                        {
                            keyFlags[5] = 4;
                        }
                        break;
                    case 6:
                    case 16:
                        if (++keyFlags[5] > 4)
                        {
                            keyFlags[5] = 0;
                        }
                        break;
                    case 17:
                    case 11:
                        scratchState = 60;
                        break;
                }
                break;
            }
        }
        // The betting state is remembered as pausedState and restored when the menu resumes.
        if (pauseAllowed && key == 11) {
            openPauseMenu();
            CasinoGame.pausedState = scratchState;
            scratchState = 29;
        }
    }

    
    /**
     * Rebuilds CasinoGame.money[0] from credits plus the stake still on the board, times the unit,
     * plus the remainder. Floor 0 with 9 credits, 3 staked and remainder 3456 gives (9 + 3) *
     * 10000 + 3456 = 123456.
     */
    private void updateMoney()
    {
        CasinoGame.money[0] = counters[0] + setAside[1];
        if(CasinoGame.floor == 0)
            CasinoGame.money[0] *= 10000L;
        else
            CasinoGame.money[0] *= 100000L;
        CasinoGame.money[0] += setAside[0];
    }

    /**
     * Any key release in the betting state stops per-frame betting; no key code is passed or
     * checked.
     */
    public final void handleKeyRelease()
    {
        switch (scratchState)
        {
            case 60:
                betKeyHeld = 0;
                break;
        }
    }
    
    /**
     * Draws the current state once per frame and advances its animation and game logic; every
     * state change outside handleKey happens here.
     */
    public final void paint()
    {
        
        switch (scratchState)
        {
            default:
                break;

            // When loading passes step 4 the first round is set up and betting begins.
            case -1:
                updateLoading();
                if (loadingStep > 4)
                {
                    newRound();
                    return;
                }
                break;

            case 29:
                CasinoGame.drawMenu();
                break;

            // Betting frame: draw the table and board, start a requested round, update the pending
            // values and add a held bet.
            case 60:
            {
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
                drawBoard();
                Renderer.resetClip();
                // keyFlags[0] above 0 is the start request left by the confirm key.
                if (keyFlags[0] > 0)
                {
                    // A start request only starts the round when at least one side has a bet;
                    // otherwise it is just dropped.
                    if (keyFlags[0] == 1 && (counters[1] > 0 || counters[2] > 0))
                    {
                        keyFlags[0] = 0;
                        // shuffle every reel strip
                        for (int i = 0; i < 9; i++)
                        {
                            for (int j = 0; j < 9; j++)
                            {
                                int tmp = reelStrips[j][i];
                                // nextInt() % 9 lies in -8..8, so its absolute value is an index
                                // 0..8; swapping only inside one column keeps each column a
                                // permutation of 0 to 8.
                                int swap = Math.abs(Renderer.random.nextInt() % 9);
                                reelStrips[j][i] = reelStrips[swap][i];
                                reelStrips[swap][i] = tmp;
                            }
                        }
                        // i / 3 and i % 3 walk all nine cells of the board.
                        for (int i = 0; i < 9; i++)
                        {
                            justRevealed[i / 3][i % 3] = false;
                        }
                        // Scratching begins on the next frame, with scratchCell already reset to 0
                        // by newRound.
                        scratchState = 61;
                    }
                    else
                    {
                        keyFlags[0] = 0;
                    }
                }
                if (scratchState != 29)
                {
                    // pendingCenter alternates between 10 and 11 each time bit 4 of animTick
                    // flips, that is every 16 ticks.
                    Renderer.pendingCenter = (Renderer.animTick & 16) == 0 ? 10 : 11;
                    Renderer.pendingRight = -1;
                    Renderer.pendingLeft = 0;
                }
                // Out of credits: the message box stays on screen until confirm is pressed.
                if (stage == 1)
                {
                    drawMessageBox(230, 0, 56);
                }
                // While a bet key is held, each frame moves one credit from counters[0] to the
                // stake of betSide, provided at least one credit is left.
                if (betKeyHeld != 0)
                {
                    switch (betSide)
                    {
                        case 0:
                            if (counters[0] >= 1)
                            {
                                bonusActive[0] = true;
                                // Manual betting discards the remembered bets, so drawBoard shows
                                // the new totals and confirm will not re-stake the old ones.
                                lastBets[0] = lastBets[1] = 0;
                                // A side is capped at 64 credits: the 65th increment is undone and
                                // nothing is charged.
                                if (++counters[1] > 64)
                                {
                                    counters[1] = 64;
                                    return;
                                }
                                CasinoGame.scheduleSong(122, false);
                                lineBets[(counters[1] - 1) % 8]++;
                                setAside[1] += 1L;
                                counters[0]--;
                                return;
                            }
                            break;
                        case 1:
                            if (counters[0] >= 1)
                            {
                                bonusActive[1] = true;
                                lastBets[0] = lastBets[1] = 0;
                                if (++counters[2] > 64)
                                {
                                    counters[2] = 64;
                                    return;
                                }
                                CasinoGame.scheduleSong(122, false);
                                lineBets[8 + (counters[2] - 1) % 8]++;
                                setAside[1] += 1L;
                                counters[0]--;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            
            // Scratching frame: cells are revealed one at a time, and once all nine are out the
            // lines are scored and the game moves to results.
            case 61:
            {
                ScratchGame code = this;
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

                // keyFlags[3] counts scratch frames here and is cleared before results, where it
                // becomes that state's own frame counter.
                code.keyFlags[3]++;
                // Scratch done: each side's eight lines are evaluated only when that side has a
                // bet.
                if (scratchCell == 9)
                {
                    scratching = false;
                    // left side lines: rows 0-2, columns 3-5, diagonals 6-7
                    if (counters[1] > 0)
                    {
                        for (int i = 0; i < 3; i++)
                        {
                            // A line wins when its three cells are equal or all are marks (1 to
                            // 3); an all-mark line records its shared symbol or 4 for a mix, while
                            // an equal non-mark line just wins.
                            if (cells[i][0] == cells[i][1] && cells[i][1] == cells[i][2]
                                    || isMark(cells[i][0]) && isMark(cells[i][1]) && isMark(cells[i][2]))
                            {
                                if (isMark(cells[i][0]) && isMark(cells[i][1]) && isMark(cells[i][2]))
                                {
                                    if (cells[i][0] == cells[i][1] && cells[i][1] == cells[i][2])
                                    {
                                        lineHighlight[i] = true;
                                        if (lineHighlight[i])
                                        {
                                            lineSymbols[i] = cells[i][0];
                                        }
                                    }
                                    else
                                    {
                                        lineSymbols[i] = 4;
                                        lineHighlight[i] = true;
                                    }
                                }
                                else
                                {
                                    lineHighlight[i] = true;
                                }
                            }
                            else if (cells[i][0] == 6 && cells[i][1] == 6 && cells[i][2] != 6)
                            {
                                // Otherwise a line starting with exactly two sixes still wins,
                                // recorded as 2; e.g. 6, 6, 3 later pays 5 times the line bet.
                                lineHighlight[i] = true;
                                leadingSixes[i] = 2;
                            }
                            else if (cells[i][0] == 6 && cells[i][1] != 6)
                            {
                                // A single leading six, e.g. 6, 2, 6, wins with leadingSixes 1 and
                                // later pays 2 times the line bet.
                                lineHighlight[i] = true;
                                leadingSixes[i] = 1;
                            }
                            else
                            {
                                // Any other pattern loses, including a six that is not first in
                                // the line.
                                lineHighlight[i] = false;
                            }
                            // Columns follow the same rules read top to bottom and are stored at i
                            // + 3.
                            if (cells[0][i] == cells[1][i] && cells[1][i] == cells[2][i]
                                    || isMark(cells[0][i]) && isMark(cells[1][i]) && isMark(cells[2][i]))
                            {
                                if (isMark(cells[0][i]) && isMark(cells[1][i]) && isMark(cells[2][i]))
                                {
                                    if (cells[0][i] == cells[1][i] && cells[1][i] == cells[2][i])
                                    {
                                        lineHighlight[i + 3] = true;
                                        if (lineHighlight[i + 3])
                                        {
                                            lineSymbols[i + 3] = cells[0][i];
                                        }
                                    }
                                    else
                                    {
                                        lineHighlight[i + 3] = true;
                                        lineSymbols[i + 3] = 4;
                                    }
                                }
                                else
                                {
                                    lineHighlight[i + 3] = true;
                                }
                            }
                            else if (cells[0][i] == 6 && cells[1][i] == 6 && cells[2][i] != 6)
                            {
                                lineHighlight[i + 3] = true;
                                leadingSixes[i + 3] = 2;
                            }
                            else if (cells[0][i] == 6 && cells[1][i] != 6)
                            {
                                lineHighlight[i + 3] = true;
                                leadingSixes[i + 3] = 1;
                            }
                            else
                            {
                                lineHighlight[i + 3] = false;
                            }
                        }
                        if (cells[0][0] == cells[1][1] && cells[1][1] == cells[2][2]
                                || isMark(cells[0][0]) && isMark(cells[1][1]) && isMark(cells[2][2]))
                        {
                            if (isMark(cells[0][0]) && isMark(cells[1][1]) && isMark(cells[2][2]))
                            {
                                if (cells[0][0] == cells[1][1] && cells[1][1] == cells[2][2])
                                {
                                    lineHighlight[6] = true;
                                    if (lineHighlight[6])
                                    {
                                        lineSymbols[6] = cells[0][0];
                                    }
                                }
                                else
                                {
                                    lineHighlight[6] = true;
                                    lineSymbols[6] = 4;
                                }
                            }
                            else
                            {
                                lineHighlight[6] = true;
                            }
                        }
                        else if (cells[0][0] == 6 && cells[1][1] == 6 && cells[2][2] != 6)
                        {
                            lineHighlight[6] = true;
                            leadingSixes[6] = 2;
                        }
                        else if (cells[0][0] == 6 && cells[1][1] != 6)
                        {
                            lineHighlight[6] = true;
                            leadingSixes[6] = 1;
                        }
                        else
                        {
                            lineHighlight[6] = false;
                        }
                        if (cells[2][0] == cells[1][1] && cells[1][1] == cells[0][2]
                                || isMark(cells[2][0]) && isMark(cells[1][1]) && isMark(cells[0][2]))
                        {
                            if (isMark(cells[2][0]) && isMark(cells[1][1]) && isMark(cells[0][2]))
                            {
                                if (cells[2][0] == cells[1][1] && cells[1][1] == cells[0][2])
                                {
                                    lineHighlight[7] = true;
                                    if (lineHighlight[7])
                                    {
                                        lineSymbols[7] = cells[2][0];
                                    }
                                }
                                else
                                {
                                    lineHighlight[7] = true;
                                    lineSymbols[7] = 4;
                                }
                            }
                            else
                            {
                                lineHighlight[7] = true;
                            }
                        }
                        else if (cells[2][0] == 6 && cells[1][1] == 6 && cells[0][2] != 6)
                        {
                            lineHighlight[7] = true;
                            leadingSixes[7] = 2;
                        }
                        else if (cells[2][0] == 6 && cells[1][1] != 6)
                        {
                            lineHighlight[7] = true;
                            leadingSixes[7] = 1;
                        }
                        else
                        {
                            lineHighlight[7] = false;
                        }
                    }
                    // right side lines: rows 8-10, columns 11-13, diagonals 14-15
                    if (counters[2] > 0)
                    {
                        for (int i = 0; i < 3; i++)
                        {
                            if (cells[i][2] == cells[i][1] && cells[i][1] == cells[i][0]
                                    || isMark(cells[i][2]) && isMark(cells[i][1]) && isMark(cells[i][0]))
                            {
                                if (isMark(cells[i][2]) && isMark(cells[i][1]) && isMark(cells[i][0]))
                                {
                                    if (cells[i][2] == cells[i][1] && cells[i][1] == cells[i][0])
                                    {
                                        lineHighlight[i + 8] = true;
                                        if (lineHighlight[i + 8])
                                        {
                                            lineSymbols[i + 8] = cells[i][2];
                                        }
                                    }
                                    else
                                    {
                                        lineSymbols[i + 8] = 4;
                                        lineHighlight[i + 8] = true;
                                    }
                                }
                                else
                                {
                                    lineHighlight[i + 8] = true;
                                }
                            }
                            else if (cells[i][2] == 6 && cells[i][1] == 6 && cells[i][0] != 6)
                            {
                                lineHighlight[i + 8] = true;
                                leadingSixes[i + 8] = 2;
                            }
                            else if (cells[i][2] == 6 && cells[i][1] != 6)
                            {
                                lineHighlight[i + 8] = true;
                                leadingSixes[i + 8] = 1;
                            }
                            else
                            {
                                lineHighlight[i + 8] = false;
                            }
                            if (cells[2][i] == cells[1][i] && cells[1][i] == cells[0][i]
                                    || isMark(cells[2][i]) && isMark(cells[1][i]) && isMark(cells[0][i]))
                            {
                                if (isMark(cells[2][i]) && isMark(cells[1][i]) && isMark(cells[0][i]))
                                {
                                    if (cells[2][i] == cells[1][i] && cells[1][i] == cells[0][i])
                                    {
                                        lineHighlight[i + 11] = true;
                                        if (lineHighlight[i + 11])
                                        {
                                            lineSymbols[i + 11] = cells[2][i];
                                        }
                                    }
                                    else
                                    {
                                        lineSymbols[i + 11] = 4;
                                        lineHighlight[i + 11] = true;
                                    }
                                }
                                else
                                {
                                    lineHighlight[i + 11] = true;
                                }
                            }
                            else if (cells[2][i] == 6 && cells[1][i] == 6 && cells[0][i] != 6)
                            {
                                lineHighlight[i + 11] = true;
                                leadingSixes[i + 11] = 2;
                            }
                            else if (cells[2][i] == 6 && cells[1][i] != 6)
                            {
                                lineHighlight[i + 11] = true;
                                leadingSixes[i + 11] = 1;
                            }
                            else
                            {
                                lineHighlight[i + 11] = false;
                            }
                        }
                        if (cells[2][2] == cells[1][1] && cells[1][1] == cells[0][0]
                                || isMark(cells[2][2]) && isMark(cells[1][1]) && isMark(cells[0][0]))
                        {
                            if (isMark(cells[2][2]) && isMark(cells[1][1]) && isMark(cells[0][0]))
                            {
                                if (cells[2][2] == cells[1][1] && cells[1][1] == cells[0][0])
                                {
                                    lineHighlight[14] = true;
                                    if (lineHighlight[14])
                                    {
                                        lineSymbols[14] = cells[2][2];
                                    }
                                }
                                else
                                {
                                    lineHighlight[14] = true;
                                    lineSymbols[14] = 4;
                                }
                            }
                            else
                            {
                                lineHighlight[14] = true;
                            }
                        }
                        else if (cells[2][2] == 6 && cells[1][1] == 6 && cells[0][0] != 6)
                        {
                            lineHighlight[14] = true;
                            leadingSixes[14] = 2;
                        }
                        else if (cells[2][2] == 6 && cells[1][1] != 6)
                        {
                            lineHighlight[14] = true;
                            leadingSixes[14] = 1;
                        }
                        else
                        {
                            lineHighlight[14] = false;
                        }
                        if (cells[0][2] == cells[1][1] && cells[1][1] == cells[2][0]
                                || isMark(cells[0][2]) && isMark(cells[1][1]) && isMark(cells[2][0]))
                        {
                            if (isMark(cells[0][2]) && isMark(cells[1][1]) && isMark(cells[2][0]))
                            {
                                if (cells[0][2] == cells[1][1] && cells[1][1] == cells[2][0])
                                {
                                    lineHighlight[15] = true;
                                    if (lineHighlight[15])
                                    {
                                        lineSymbols[15] = cells[0][2];
                                    }
                                }
                                else
                                {
                                    lineSymbols[15] = 4;
                                    lineHighlight[15] = true;
                                }
                            }
                            else
                            {
                                lineHighlight[15] = true;
                            }
                        }
                        else if (cells[0][2] == 6 && cells[1][1] == 6 && cells[2][0] != 6)
                        {
                            lineHighlight[15] = true;
                            leadingSixes[15] = 2;
                        }
                        else if (cells[0][2] == 6 && cells[1][1] != 6)
                        {
                            lineHighlight[15] = true;
                            leadingSixes[15] = 1;
                        }
                        else
                        {
                            lineHighlight[15] = false;
                        }
                    }
                    // The frame counter is cleared so the results state counts its own frames from
                    // zero.
                    code.keyFlags[3] = 0;
                    // Each highlighted line is paid through addScore with the first cell of its
                    // reading order, and only while its side has a bet.
                    if (lineHighlight[0] && counters[1] > 0)
                    {
                        lineIndex = 0;
                        addScore(cells[0][0]);
                    }
                    if (lineHighlight[1] && counters[1] > 0)
                    {
                        lineIndex = 1;
                        addScore(cells[1][0]);
                    }
                    if (lineHighlight[2] && counters[1] > 0)
                    {
                        lineIndex = 2;
                        addScore(cells[2][0]);
                    }
                    if (lineHighlight[3] && counters[1] > 0)
                    {
                        lineIndex = 3;
                        addScore(cells[0][0]);
                    }
                    if (lineHighlight[4] && counters[1] > 0)
                    {
                        lineIndex = 4;
                        addScore(cells[0][1]);
                    }
                    if (lineHighlight[5] && counters[1] > 0)
                    {
                        lineIndex = 5;
                        addScore(cells[0][2]);
                    }
                    if (lineHighlight[6] && counters[1] > 0)
                    {
                        lineIndex = 6;
                        addScore(cells[0][0]);
                    }
                    if (lineHighlight[7] && counters[1] > 0)
                    {
                        lineIndex = 7;
                        addScore(cells[2][0]);
                    }
                    // Right lines pass their first cell from the right or bottom end, matching the
                    // order used in the evaluation.
                    if (lineHighlight[8] && counters[2] > 0)
                    {
                        lineIndex = 8;
                        addScore(cells[0][2]);
                    }
                    if (lineHighlight[9] && counters[2] > 0)
                    {
                        lineIndex = 9;
                        addScore(cells[1][2]);
                    }
                    if (lineHighlight[10] && counters[2] > 0)
                    {
                        lineIndex = 10;
                        addScore(cells[2][2]);
                    }
                    if (lineHighlight[11] && counters[2] > 0)
                    {
                        lineIndex = 11;
                        addScore(cells[2][0]);
                    }
                    if (lineHighlight[12] && counters[2] > 0)
                    {
                        lineIndex = 12;
                        addScore(cells[2][1]);
                    }
                    if (lineHighlight[13] && counters[2] > 0)
                    {
                        lineIndex = 13;
                        addScore(cells[2][2]);
                    }
                    if (lineHighlight[14] && counters[2] > 0)
                    {
                        lineIndex = 14;
                        addScore(cells[2][2]);
                    }
                    if (lineHighlight[15] && counters[2] > 0)
                    {
                        lineIndex = 15;
                        addScore(cells[0][2]);
                    }
                    // count sevens on the board
                    for (int i = 0; i < 3; i++)
                    {
                        for (int j = 0; j < 3; j++)
                        {
                            if (cells[i][j] == 7)
                            {
                                sevenCount++;
                            }
                        }
                    }
                    // Two or more sevens anywhere pay a bonus. Symbol 9 matches no multiplier, so
                    // this call adds only the seven bonus; the line calls above ran with
                    // sevenCount still 0 and added none.
                    if (sevenCount > 1)
                    {
                        addScore(9);
                    }
                    // The win sound plays when any line or the bonus has paid something.
                    if (counters[4] > 0 || counters[5] > 0)
                    {
                        CasinoGame.scheduleSong(130, false);
                    }
                    scratchState = 62;
                }
                else
                {
                    // Still scratching: keyFlags[4] drives the cover flicker and keyFlags[1]
                    // measures the time spent on the current cell.
                    scratching = true;
                    code.keyFlags[4]++;
                    // Adding 5 per frame makes keyFlags[1] pass 29 on the sixth frame (30), so
                    // each cell takes six frames to reveal.
                    code.keyFlags[1] += 5;
                    // scratchCell runs down each column: cell 5 is row 5 % 3 = 2 of column 5 / 3 =
                    // 1.
                    int column = scratchCell / 3;
                    if (code.keyFlags[1] > 29)
                    {
                        if (!revealed[scratchCell % 3][column])
                        {
                            CasinoGame.scheduleSong(123, false);
                            // The symbol is a random entry of this cell's own shuffled strip.
                            cells[scratchCell % 3][column] = reelStrips[scratchCell][Math.abs(Renderer.random.nextInt() % 9)];
                            // revealed stops covers from being drawn on this cell, and
                            // justRevealed gives drawBoard its one-frame pop.
                            revealed[scratchCell % 3][column] = true;
                            justRevealed[scratchCell % 3][column] = true;
                        }
                        // After the ninth cell scratchCell is 9, so the next frame takes the
                        // scoring branch.
                        scratchCell++;
                        if (scratchCell < 9)
                        {
                            code.keyFlags[1] = 0;
                        }
                    }
                }
                drawBoard();
                Renderer.resetClip();
                Renderer.pendingCenter = 4;
                return;
            }

            // Results frame: winning lines are outlined, sevens marked, then waiting, a no-win
            // round or a collect is handled.
            case 62:
            {
                ScratchGame code = this;
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

                Renderer.resetClip();
                int y = tableY;
                // Each pass handles row i and column i of both sides; the diagonal checks run on
                // every pass.
                for (int i = 0; i < 3; i++)
                {
                    // Outlines are drawn only for a side that won something.
                    if (code.counters[4] > 0)
                    {
                        // The sixes test inside adds nothing, since (h && x) || h is simply h, so
                        // any highlighted line with a bet is outlined, its marker box blinking
                        // between two greens with blinkPhase.
                        if (code.lineBets[i] > 0 && 
                                (code.lineHighlight[i] && (code.leadingSixes[i] == 2 || code.leadingSixes[i] == 1) || code.lineHighlight[i]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            // Row markers are 28 pixels apart, matching drawTable's marker boxes;
                            // the yellow line runs across the row.
                            Renderer.drawRectOutline(Renderer.halfWidth - 60, y + 55 + i * 28, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 48, y + 60 + i * 28, Renderer.halfWidth + 48, y + 60 + i * 28);
                        }
                        if (code.lineBets[i + 3] > 0 &&
                                (code.lineHighlight[i + 3] && (code.leadingSixes[i + 3] == 2 || code.leadingSixes[i + 3] == 1) || code.lineHighlight[i + 3]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            // Column markers sit 32 pixels apart (i << 5) above the board; their
                            // line runs down the column.
                            Renderer.drawRectOutline(Renderer.halfWidth - 37 + (i << 5), y + 37, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 33 + (i << 5), y + 48, Renderer.halfWidth - 33 + (i << 5), y + 126);
                        }
                        if (code.lineBets[6] > 0 &&
                                (code.lineHighlight[6] && (code.leadingSixes[6] == 2 || code.leadingSixes[6] == 1) || code.lineHighlight[6]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth - 60, y + 37, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 50, y + 46, Renderer.halfWidth + 50, y + 131);
                        }
                        if (code.lineBets[7] > 0 && 
                                (code.lineHighlight[7] && (code.leadingSixes[7] == 2 || code.leadingSixes[7] == 1) || code.lineHighlight[7]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth - 60, y + 127, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth + 48, y + 46, Renderer.halfWidth - 50, y + 129);
                        }
                    }
                    
                    if (code.counters[5] > 0)
                    {
                        if (code.lineBets[i + 8] > 0
                                && (code.lineHighlight[i + 8] && (code.leadingSixes[i + 8] == 2 || code.leadingSixes[i + 8] == 1) || code.lineHighlight[i + 8]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth + 50, y + 55 + i * 28, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 48, y + 60 + i * 28, Renderer.halfWidth + 48, y + 60 + i * 28);
                        }
                        if (code.lineBets[i + 11] > 0 &&
                                (code.lineHighlight[i + 11] && (code.leadingSixes[i + 11] == 2 || code.leadingSixes[i + 11] == 1) || code.lineHighlight[i + 11]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth - 37 + (i << 5), y + 127, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 33 + (i << 5), y + 48, Renderer.halfWidth - 33 + (i << 5), y + 126);
                        }
                        if (code.lineBets[14] > 0 &&
                                (code.lineHighlight[14] && (code.leadingSixes[14] == 2 || code.leadingSixes[14] == 1) || code.lineHighlight[14]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth + 50, y + 127, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth - 50, y + 46, Renderer.halfWidth + 50, y + 131);
                        }
                        if (code.lineBets[15] > 0 && (code.lineHighlight[15] && (code.leadingSixes[15] == 2 || code.leadingSixes[1] == 1) || code.lineHighlight[15]))
                        {
                            if (CasinoGame.blinkPhase == 0)
                                Renderer.setColorRgb(2, 184, 2);
                            else
                                Renderer.setColorRgb(0, 255, 0);
                            Renderer.drawRectOutline(Renderer.halfWidth + 50, y + 38, 8, 10);
                            
                            Renderer.setColorRgb(255, 241, 158);
                            Renderer.gfx.drawLine(Renderer.halfWidth + 48, y + 46, Renderer.halfWidth - 50, y + 129);
                        }
                    }
                }
                // With two or more sevens every 7 cell gets a blinking pink fill, drawn before
                // drawBoard so the symbols land on top.
                if (code.sevenCount > 1)
                {
                    for (int i = 0; i < 3; i++) 
                    {
                        for (int j = 0; j < 3; j++) 
                        {
                            if(code.sevenCount > 1 && code.cells[i][j] == 7)
                            {
                                if (CasinoGame.blinkPhase == 0)
                                    Renderer.setColorRgb(248, 104, 160);
                                else
                                    Renderer.setColorRgb(240, 24, 80);
                                Renderer.fillRect(Renderer.halfWidth - 47 + (j << 5), y + 49 + i * 27, 29, 24);
                            }
                        }
                    }
                }
                
                // Board, numbers and credits are drawn over the outlines.
                code.drawBoard();
                Renderer.pendingCenter = 4;
                // keyFlags[2] at 0 means results are waiting for the player; after ten frames with
                // a win the left and right pending values are set to 12 and 16.
                if(code.keyFlags[2] == 0)
                {
                    code.keyFlags[3]++;
                    if(code.keyFlags[3] > 10 && (code.counters[4] > 0 || code.counters[5] > 0))
                    {
                        Renderer.pendingLeft = 12;
                        Renderer.pendingRight = 16;
                    }
                    // A round with bets but no win ends on its first results frame.
                    if((code.counters[1] > 0 || code.counters[2] > 0)
                            && (code.counters[4] < 1 && code.counters[5] < 1))
                    {
                        newRound();
                    }
                }
                else if(code.keyFlags[2] == 1 && scratchState != 29)
                {
                    // Collecting: when both wins are empty a new round begins; otherwise credits
                    // move one step per frame, left win first.
                    if((code.counters[4] == 0 && code.counters[5] == 0))
                    {
                        // rightWinStarted is cleared so the next collect resets step again for its
                        // right win.
                        code.rightWinStarted = false;
                        newRound();
                    }
                    else
                    {
                        // When the left win is empty, step is reset once so the right transfer
                        // starts from 1000000000 in this same frame.
                        if (code.counters[4] == 0 && !code.rightWinStarted) 
                        {
                            code.step = 1;
                            code.stepStarted = 0;
                            code.rightWinStarted = true;
                        }
                        // move the win into the credits digit by digit
                        if (code.counters[4] > 0) 
                        {
                            // Example with 230 left: the first frame sets step to 1000000000, step
                            // then shrinks tenfold while 230 / step is 0, at 100 two frames move
                            // 100 each (230, 130, 30), and at 10 three frames move the rest.
                            if (code.stepStarted == 0) 
                            {
                                code.step = 1000000000;
                                code.stepStarted = 1;
                            }
                            else if(code.counters[4] / code.step != 0)
                            {
                                code.counters[4] -= code.step;
                                code.counters[0] += code.step;
                            }
                            else
                            {
                                // No value left at this place, so the next lower power of ten is
                                // used.
                                code.step /= 10;
                            }
                        }
                        else if(code.counters[5] > 0)
                        {
                            // The right win is moved with the same steps once the left win is
                            // empty.
                            if(code.stepStarted == 0)
                            {
                                code.step = 1000000000;
                                code.stepStarted = 1;
                            }
                            else if(code.counters[5] / code.step != 0)
                            {
                                code.counters[5] -= code.step;
                                code.counters[0] += code.step;
                            }
                            else
                            {
                                code.step /= 10;
                            }
                        }
                        // tick counts transfer frames; the sound plays on odd values.
                        code.tick++;
                    }
                    
                    if(code.tick % 2L == 1L)
                    {
                        CasinoGame.scheduleSong(122, false);
                    }
                }
                return;
            }
            
            // Double-up frame: draws the guess count and prize multiplier, the two card rows and
            // the prize, then runs the result timers and any collect transfer.
            case 63:
            {
                ScratchGame code = this;
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

                int y = tableY;
                // After five correct guesses the display keeps the same counter frame (76 = 19 *
                // 4) and rewards[4] as for four.
                if (cardCount > 4) {
                    Renderer.drawSpriteClipped(Renderer.halfWidth - 59, y + 77, extraImageIds[7], 76, 0, 19, 9);
                    drawNumber(code.rewards[4], Renderer.halfWidth + 11, y + 87, 8, 9, extraImageIds[9]);
                } else {
                    // Frame cardCount of a strip of 19-pixel-wide counter images.
                    Renderer.drawSpriteClipped(Renderer.halfWidth - 59, y + 77, extraImageIds[7], 19 * cardCount, 0, 19, 9);
                    drawNumber(code.rewards[cardCount], Renderer.halfWidth + 11, y + 87, 8, 9, extraImageIds[9]);
                }
                // upper row: the first card is face down until guessed
                for (int i = 0; i < 5 - cardCount; i++) {
                    // Card value v is drawn with sprite 28 + v / 13 at column (v % 13) * 23 of
                    // that sprite; suit and rank are read before the slot is reloaded from the
                    // deck.
                    int suitImage = 28 + (code.hands[0].cards[i] / 13);
                    int rank = code.hands[0].cards[i] % 13;
                    // The upper row is a window on the deck starting at keyFlags[3] + 5 and the
                    // lower row one starting at keyFlags[3]. After each result keyFlags[3] grows
                    // by one, so the card just guessed becomes the right end of the lower row.
                    code.hands[0].cards[i] = code.deck[i + code.keyFlags[3] + 5];
                    // Only the first upper card can be turned: it shows face down (sprite 32)
                    // until a result is on screen.
                    if (i == 0) {
                        if (!winOrTieShown && code.keyFlags[2] != 1) {
                            Renderer.drawSpriteAt(32, Renderer.halfWidth - 13 - i * 7, y + 40, 20);
                        } else {
                            Renderer.drawSpriteClipped(Renderer.halfWidth - 13 - i * 7, y + 40, suitImage, rank * 23, 0, 23, 29);
                        }
                    } else {
                        Renderer.drawSpriteAt(32, Renderer.halfWidth - 30 - i * 7, y + 40, 20);
                    }
                }
                // lower row
                for (int i = 0; i < 5; i++) {
                    // The lower row always shows five face-up cards from the deck window.
                    int suitImage = 28 + code.hands[1].cards[i] / 13;
                    int rank = code.hands[1].cards[i] % 13;
                    code.hands[1].cards[i] = code.deck[i + code.keyFlags[3]];
                    Renderer.drawSpriteClipped(Renderer.halfWidth - 58 + i * 7, y + 106, suitImage, rank * 23, 0, 23, 29);
                }

                Renderer.pendingCenter = 13;
                // The current prize counters[6] is redrawn each frame.
                drawNumber(counters[6], Renderer.halfWidth + 49, y + 54, 8, 9, extraImageIds[9]);
                // Result display: win text 284, or tie text 285 for rank 7, held for ten frames by
                // keyFlags[4].
                if(winOrTieShown){
                    Renderer.setColorRgb(255, 255, 0);
                    Renderer.drawSpriteAt(36, Renderer.halfWidth + 64, y + 149, 40);
                    if(code.cardRank != 7){
                        Renderer.drawStyledText(Renderer.fontHeader, 284, Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    }else{
                        Renderer.drawStyledText(Renderer.fontHeader, 285, Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    }
                    code.keyFlags[4]++;
                    if(code.keyFlags[4] > 10)
                    {
                        // After the timer the deck window slides one card; only a win raises
                        // cardCount and recomputes the prize, so a tie keeps both.
                        winOrTieShown = false;
                        code.keyFlags[3]++;
                        if (code.cardRank != 7)
                        {
                            cardCount++;
                            computeBet(cardCount);
                        }
                        // The next face-down card is loaded now so the next guess reads it.
                        code.hands[0].cards[0] = code.deck[code.keyFlags[3] + 5];
                        code.keyFlags[4] = 0;
                    }
                }
                // With five correct guesses no more guessing is allowed, and the win text stays
                // until the player collects.
                if(cardCount > 4)
                {
                    Renderer.drawSpriteAt(36, Renderer.halfWidth + 64, y + 149, 40);
                    Renderer.drawStyledText(Renderer.fontHeader, 284, Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                }
                // From the first correct guess on, the left pending value is set.
                if(cardCount > 0)
                {
                    Renderer.pendingLeft = 16;
                }
                // Loss: text 283 shows, then a new round starts without adding the prize to
                // credits; newRound also zeroes both wins.
                if(code.keyFlags[2] == 1)
                {
                    Renderer.drawSpriteAt(36, Renderer.halfWidth + 64, y + 149, 40);
                    Renderer.drawStyledText(Renderer.fontHeader, 283, Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    // keyFlags[4] started at 1 on the loss, so the text shows for ten frames.
                    code.keyFlags[4]++;
                    if( code.keyFlags[4] > 10)
                    {
                        doubleUpShown = 0;
                        code.keyFlags[4] = 0;
                        newRound();
                    }
                }
                else if(code.keyFlags[2] == 2)
                {    
                    // Collect: the prize moves into credits one step per frame, and a new round
                    // starts once it is empty; any exception inside is caught and ignored.
                    try{
                        if(code.counters[6] == 0)
                        {
                            // A prize of 0, e.g. from a stake of 0, ends the double-up at once.
                            doubleUpShown = 0;
                            newRound();
                        }
                        else
                        {
                            if(code.counters[6] > 0)
                            {
                               if (code.stepStarted == 0) 
                               {
                                    code.step = 1000000000;
                                    code.stepStarted = 1;
                               }
                               else if(code.counters[6] / code.step % 10 != 0)
                               {
                                    // counters[6] / step % 10 is the digit at step's place: 230
                                    // with step 100 gives 2, so 100 moves; at 30 it gives 0 and
                                    // step drops to 10.
                                    code.counters[6] -= code.step;
                                    code.counters[0] += code.step;
                               }
                               else
                               {
                                    code.step /= 10;
                               }
                            }
                            code.tick++;
                        }
                    }catch(Exception e)
                    {
                    }
                    // Here the sound plays on even tick values.
                    if(code.tick % 2 == 0)
                    {
                        CasinoGame.scheduleSong(122, false);
                    }
                }
                // Credits are redrawn last so each transfer step shows at once.
                drawNumber(code.counters[0], Renderer.halfWidth + 55 - 10, y + 24 + 2, 8, 9, 52);
            }
            break;
            
            // Paytable: draws page keyFlags[5] on a panel, with moving arrows and pendingRight set
            // to -2.
            case 65:
            {
                ScratchGame code = this;
                Renderer.gfx.setColor(15, 43, 89);
                CasinoGame.drawPanel(Renderer.halfWidth - 64, Renderer.halfHeight - 72, 128, 132, 2);
                switch (code.keyFlags[5])
                {
                    default:
                        break;

                    // Pages 0 and 1 draw four rows counted down from 9 and from 5, each with the
                    // amount listed beside it.
                    case 0:
                    {
                        for(int i = 0; i < 4; i++){
                        Renderer.drawSpriteClipped(Renderer.halfWidth + 9,  Renderer.halfHeight - 72 + 10 + i * 30, extraImageIds[17], 90, 0, 7, 15);
                        Renderer.drawSpriteAt(imageIds[8],  Renderer.halfWidth - 59 + 45,  Renderer.halfHeight - 72 + 10 - 2 + i * 30,  20);
                        Renderer.drawSpriteClipped(Renderer.halfWidth - 12 - 44,  Renderer.halfHeight - 72 + 10 - 1 + i * 30, extraImageIds[16], 90, 0, 31, 15);
                        drawNumber(9 - i, Renderer.halfWidth - 24,  Renderer.halfHeight - 72 + 10 - 1 + i * 30, 9,  15, extraImageIds[16]);
                        drawNumber(1000L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1, 9,  15, extraImageIds[17]);
                        drawNumber(400L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 30, 9,  15, extraImageIds[17]);
                        drawNumber(200L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 60, 9,  15, extraImageIds[17]);
                        drawNumber(100L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 90, 9,  15, extraImageIds[17]);
                        }
                    }
                    break;
                
                    case 1:
                    {
                        for(int i = 0; i < 4; i++){
                        Renderer.drawSpriteClipped(Renderer.halfWidth + 9,  Renderer.halfHeight - 72 + 10 + i * 30, extraImageIds[17], 90, 0, 7, 15);
                        Renderer.drawSpriteAt(imageIds[8],  Renderer.halfWidth - 59 + 45,  Renderer.halfHeight - 72 + 10 - 2 + i * 30,  20);
                        Renderer.drawSpriteClipped(Renderer.halfWidth - 12 - 44,  Renderer.halfHeight - 72 + 10 - 1 + i * 30, extraImageIds[16], 90, 0, 31, 15);
                        drawNumber(5 - i, Renderer.halfWidth - 24,  Renderer.halfHeight - 72 + 10 - 1 + i * 30, 9,  15, extraImageIds[16]);
                        drawNumber(50L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1, 9,  15, extraImageIds[17]);
                        drawNumber(20L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 30, 9,  15, extraImageIds[17]);
                        drawNumber(5L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 60, 9,  15, extraImageIds[17]);
                        drawNumber(2L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 72 + 10 - 1 + 90, 9,  15, extraImageIds[17]);
                        }
                    }
                    break;
                    // Page 2 shows three of each of symbols 3, 2, 1 and 0 (imageIds[4 - i]) with
                    // 100, 50, 30 and 20, the multipliers addScore pays for those lines.
                    case 2:
                    {
                        for(int i = 0; i < 4; i++){
                            for(int j = 0; j < 3; j++){
                                Renderer.drawSpriteAt(imageIds[4 - i],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64 + i * 29,  20);
                            }
                            Renderer.drawSpriteClipped(Renderer.halfWidth + 21,  Renderer.halfHeight - 59 + i * 30 - 5, extraImageIds[17], 90, 0, 7, 15);
                            drawNumber(100L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63, 9,  15, extraImageIds[17]);
                            drawNumber(50L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 29, 9,  15, extraImageIds[17]);
                            drawNumber(30L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 58, 9,  15, extraImageIds[17]);
                            drawNumber(20L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 87, 9,  15, extraImageIds[17]);
                        }
                    }
                    break;
                    
                    // Page 3 shows three each of imageIds 9, 6 and 5 and a row marked ANY, with
                    // 100, 50, 30 and 20.
                    case 3:
                    {
                        for(int j = 0; j < 3; j++){
                            Renderer.drawSpriteAt(imageIds[9],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64,  20);
                            Renderer.drawSpriteAt(imageIds[6],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64 + 29,  20);
                            Renderer.drawSpriteAt(imageIds[5],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64 + 58,  20);
                            Renderer.fillRectColor(Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64 + 87, 27,  19,  0xFFFF00);
                            Renderer.fillRectColor(Renderer.halfWidth - 59 + j * 25 + 2,  Renderer.halfHeight - 64 + 87 + 2,  23,  15,  0x000000);
                            Renderer.drawOutlinedString("ANY",  Renderer.halfWidth - 59 + j * 25 + 14,  Renderer.halfHeight - 64 + 87 + 10,  3);
                        }
                        for(int i = 0; i < 4; i++){
                            Renderer.drawSpriteClipped(Renderer.halfWidth + 21,  Renderer.halfHeight - 59 + i * 30 - 5, extraImageIds[17], 90, 0, 7, 15);
                        }
                        drawNumber(100L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63, 9,  15, extraImageIds[17]);
                        drawNumber(50L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 29, 9,  15, extraImageIds[17]);
                        drawNumber(30L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 58, 9,  15, extraImageIds[17]);
                        drawNumber(20L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 87, 9,  15, extraImageIds[17]);
                    }
                    break;

                    // Page 4 shows three, two and one leading sixes (imageIds[7] is symbol 6) with
                    // 10, 5 and 2, matching addScore's case 6; red boxes stand for the non-six
                    // cells.
                    case 4:
                    for(int j = 0; j < 3; j++){
                        Renderer.drawSpriteAt(imageIds[7],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64,  20);
                    }
                    
                    for(int j = 0; j < 2; j++)
                    {
                        Renderer.drawSpriteAt(imageIds[7],  Renderer.halfWidth - 59 + j * 25,  Renderer.halfHeight - 64 + 29,  20);
                        Renderer.fillRectColor(Renderer.halfWidth - 59 + j * 25 + 28,  Renderer.halfHeight - 64 + 58 + 20 - 14, 14,  8,  0xFF0000);
                        Renderer.setColorRgb(223, 32, 73);
                        Renderer.drawRectOutline(Renderer.halfWidth - 59 + j * 25 + 28,  Renderer.halfHeight - 64 + 58 + 20 - 14, 14, 8);
                    }
                    
                    Renderer.drawSpriteAt(imageIds[7],  Renderer.halfWidth - 59,  Renderer.halfHeight - 64 + 58,  20);
                    
                    Renderer.gfx.setColor(255, 0, 0);
                    Renderer.gfx.fillRect(Renderer.halfWidth - 59 + 25 + 28,  Renderer.halfHeight - 64 + 29 + 20 - 14, 14,  8);
                    Renderer.gfx.setColor(223, 32, 73);
                    Renderer.gfx.drawRect(Renderer.halfWidth - 59 + 25 + 28,  Renderer.halfHeight - 64 + 29 + 20 - 14, 14,  8);
                    
                    for(int i = 0; i < 3; i++)
                    {
                        Renderer.drawSpriteClipped(Renderer.halfWidth + 21,  Renderer.halfHeight - 59 + i * 30 - 5, extraImageIds[17], 90, 0, 7, 15);
                    }
                    drawNumber(10L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63, 9,  15, extraImageIds[17]);
                    drawNumber(5L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 29, 9,  15, extraImageIds[17]);
                    drawNumber(2L, Renderer.halfWidth + 12 + 36,  Renderer.halfHeight - 63 + 58, 9,  15, extraImageIds[17]);
                    break;
                }
                
                // The arrows shift by animTick % 3 pixels, so they move outward and back as
                // animTick advances.
                Renderer.drawOutlinedString("<<", Renderer.halfWidth - 55 - (Renderer.animTick % 3), Renderer.halfHeight + 44, 20);
                Renderer.drawOutlinedString(">>", Renderer.halfWidth + 55 + (Renderer.animTick % 3), Renderer.halfHeight + 44, 24);
                
                Renderer.pendingRight = -2;
                return;
            }
        }
    }
    
    
    /**
     * Draws the static table on the main graphics and updates tableY; it is called when a round
     * starts, on resume from pause and when double-up opens.
     */
    private void drawTable(){
        Renderer.useMainGraphics();

        // tableY centres the layout vertically: with clipHeight 320, -24 + (320 - 14 - 128) / 2 =
        // 65.
        int y = tableY = -24 + (Renderer.clipHeight - 14 - 128) / 2;
        
        Renderer.resetClip();
        
        Renderer.clearScreen(534110);
        // The board tiles and line markers are left out while double-up is shown.
        if (doubleUpShown == 0)
        {
            // Nine board tiles, 32 pixels apart across and 27 down.
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    Renderer.drawSpriteAt(75, Renderer.halfWidth - 50 + (i << 5), y + 46 + j * 27, 20);
                }
            }

            Renderer.setColorRgb(255, 219, 0);

            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 42, Renderer.halfWidth - 54, y + 138);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 53, y + 42, Renderer.halfWidth + 30, y + 42);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 60, Renderer.halfWidth - 49, y + 60);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 88, Renderer.halfWidth - 49, y + 88);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 116, Renderer.halfWidth - 49, y + 116);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 33, y + 42, Renderer.halfWidth - 33, y + 53);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 1, y + 42, Renderer.halfWidth - 1, y + 53);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 31, y + 42, Renderer.halfWidth + 31, y + 53);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 42, Renderer.halfWidth - 49, y + 47);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 54, y + 133, Renderer.halfWidth - 49, y + 128);
            
            Renderer.fillRect(Renderer.halfWidth - 59, y + 38, 7, 9);
            Renderer.fillRectColor(Renderer.halfWidth - 58, y + 39, 5, 7, 1447446);
            Renderer.fillRectColor(Renderer.halfWidth - 59, y + 128, 7, 9, 16767744);
            Renderer.fillRectColor(Renderer.halfWidth - 58, y + 129, 5, 7, 1447446);
            for (int i = 0; i < 3; i++)
            {
                Renderer.drawFramedRectColors(Renderer.halfWidth - 51 + (i << 5) + 15, y + 38, 7, 9, 16767744, 1447446);
                Renderer.drawFramedRectColors(Renderer.halfWidth - 59, y + 56 + i * 28, 7, 9, 16767744, 1447446);
            }
            Renderer.drawSpriteFrame(9, Renderer.halfWidth - 60, y + 139);

            Renderer.setColorRgb(0, 146, 255);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 52, y + 42, Renderer.halfWidth + 52, y + 133);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 33, y + 133, Renderer.halfWidth + 52, y + 133);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 48, y + 60, Renderer.halfWidth + 52, y + 60);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 48, y + 88, Renderer.halfWidth + 52, y + 88);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 48, y + 116, Renderer.halfWidth + 52, y + 116);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 33, y + 127, Renderer.halfWidth - 33, y + 132);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth - 1, y + 127, Renderer.halfWidth - 1, y + 132);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 31, y + 127, Renderer.halfWidth + 31, y + 132);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 47, y + 47, Renderer.halfWidth + 51, y + 43);
            Renderer.mainGraphics.drawLine(Renderer.halfWidth + 52, y + 133, Renderer.halfWidth + 47, y + 128);
            
            Renderer.fillRect(Renderer.halfWidth + 51, y + 40, 7, 9);
            Renderer.fillRectColor(Renderer.halfWidth + 52, y + 41, 5, 7, 1447446);
            Renderer.setColorRgb(0, 146, 255);
            Renderer.fillRect(Renderer.halfWidth + 51, y + 128, 7, 9);
            Renderer.fillRectColor(Renderer.halfWidth + 52, y + 129, 5, 7, 1447446);
            for (int i = 0; i < 3; i++)
            {
                Renderer.drawFramedRectColors(Renderer.halfWidth - 36 + (i << 5), y + 128, 7, 9, 37631, 1447446);
                Renderer.drawFramedRectColors(Renderer.halfWidth + 51, y + 56 + i * 28, 7, 9, 37631, 1447446);
            }
            Renderer.drawSpriteFrame(10, Renderer.halfWidth + 34, y + 139);
        }

        // Lower area below the table.
        Renderer.fillRectColor(Renderer.halfWidth - 64, y + 169, 128, 2, 1447446);
        Renderer.setColorRgb(128, 66, 51);
        Renderer.fillRect(Renderer.halfWidth - 64, y + 171, 128, Renderer.clipHeight - Renderer.halfHeight + 71);

        // Credits box with its label; drawBoard writes counters[0] into it each frame.
        Renderer.drawFramedRectColors(Renderer.halfWidth - 55, y + 24, 110, 13, 12434877, 1447446);
        Renderer.fontShadow.drawStringById(231, Renderer.halfWidth - 55 + 2, y + 24 + 1, 20);

        // Rows of colours form a shaded edge between y + 152 and y + 180.
        Renderer.setColorRgb(36, 15, 9);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 69, y + 152, Renderer.halfWidth + 68, y + 152);
        Renderer.setColorRgb(220, 221, 227);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 69, y + 153, Renderer.halfWidth + 68, y + 153);
        Renderer.setColorRgb(172, 175, 206);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 68, y + 154, Renderer.halfWidth + 67, y + 154);
        Renderer.setColorRgb(106, 116, 167);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 67, y + 155, Renderer.halfWidth + 66, y + 155);
        Renderer.setColorRgb(191, 88, 30);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 66, y + 156, Renderer.halfWidth + 65, y + 156);
        Renderer.setColorRgb(255, 192, 156);
        Renderer.mainGraphics.drawLine(Renderer.halfWidth - 66, y + 157, Renderer.halfWidth + 65, y + 157);
        Renderer.setColorRgb(255, 146, 85);
        Renderer.mainGraphics.fillRect(Renderer.halfWidth - 64, y + 158, 130, 4);
        Renderer.setColorRgb(255, 161, 110);
        Renderer.mainGraphics.fillRect(Renderer.halfWidth - 64, y + 162, 130, 6);
        Renderer.setColorRgb(254, 181, 139);
        Renderer.mainGraphics.fillRect(Renderer.halfWidth - 64, y + 168, 130, 7);
        Renderer.setColorRgb(254, 195, 161);
        Renderer.mainGraphics.fillRect(Renderer.halfWidth - 64, y + 174, 130, 6);
        
        // Drawing returns to alt graphics for the per-frame work of the states.
        Renderer.useAltGraphics();
    }

    /**
     * Draws symbols, covers, bet and win numbers and credits over the table; it is called every
     * frame by the betting, scratching and results states.
     */
    private void drawBoard()
    {
        int y = tableY;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // A cell revealed this frame is drawn 3 pixels higher once and then unmarked;
                // every other cell draws its stored symbol.
                if (scratchCell > 0 && justRevealed[j][i])
                {
                    if (revealed[j][i])
                    {
                        Renderer.drawSpriteAt(imageIds[cells[j][i] + 1], Renderer.halfWidth - 33 + (i << 5), y + 58 + j * 27, 3);
                        justRevealed[j][i] = false;
                    }
                }
                else
                {
                    Renderer.drawSpriteAt(imageIds[cells[j][i] + 1], Renderer.halfWidth - 33 + (i << 5), y + 58 + 3 + j * 27, 3);
                }
            }
        }
        
        // While scratching, covers hide every unrevealed cell; (keyFlags[4] + i) % 2 picks sprite
        // 65 or 66, so neighbouring columns differ and swap each frame.
        if (scratching)
        {
            for (int i = 0; i < 3; i++)
            {
                for (int j = 0; j < 3; j++)
                {
                    if (!revealed[j][i])
                    {
                        Renderer.drawSpriteAt(65 + (keyFlags[4] + i) % 2, Renderer.halfWidth - 33 + (i << 5), y + 58 + 3 + j * 27, 3);
                    }
                }
            }
        }

        Renderer.resetClip();

        // Results show both wins in framed boxes; otherwise the current side totals are shown, or
        // the remembered totals while they are still set.
        if (scratchState == 62)
        {
            Renderer.setColorRgb(255, 219, 0);
            Renderer.fillRect(Renderer.halfWidth - 60, y + 139, 37, 11);
            Renderer.setColorRgb(189, 189, 189);
            Renderer.fillRect(Renderer.halfWidth - 59, y + 139 + 1, 35, 9);
            Renderer.setColorRgb(22, 22, 22);
            Renderer.fillRect(Renderer.halfWidth - 58, y + 139 + 2, 33, 7);

            Renderer.setColorRgb(0, 146, 255);
            Renderer.fillRect(Renderer.halfWidth + 44 - 21, y + 139, 37, 11);
            Renderer.setColorRgb(189, 189, 189);
            Renderer.fillRect(Renderer.halfWidth + 45 - 21, y + 139 + 1, 35, 9);
            Renderer.setColorRgb(22, 22, 22);
            Renderer.fillRect(Renderer.halfWidth + 46 - 21, y + 139 + 2, 33, 7);
            
            drawNumber(counters[4], Renderer.halfWidth - 40 + 11, y + 139 + 3, 3, 5, 58);
            if(counters[4] <= 0){
            drawNumber(0L, Renderer.halfWidth - 40 + 11, y + 139 + 3, 3, 5, 58);}
            drawNumber(counters[5], Renderer.halfWidth + 54, y + 139 + 3, 3, 5, 58);
        }
        else if(lastBets[0] == 0 && lastBets[1] == 0)
        {
            drawNumber(counters[1], Renderer.halfWidth - 40, y + 139 + 3 , 3, 5, 58);
            drawNumber(counters[2], Renderer.halfWidth + 54, y + 139 + 3 , 3, 5, 58);
        }
        else
        {
            drawNumber(lastBets[0], Renderer.halfWidth - 40, y + 139 + 3 , 3, 5, 58);
            drawNumber(lastBets[1], Renderer.halfWidth + 54, y + 139 + 3 , 3, 5, 58);
        }
        
        // Line bets are drawn next to their markers, in the order of drawTable's boxes.
        drawNumber(lineBets[0], Renderer.halfWidth - 57, y + 58 + 0, 3, 5, 58);
        drawNumber(lineBets[1], Renderer.halfWidth - 57, y + 58 + 28, 3, 5, 58);
        drawNumber(lineBets[2], Renderer.halfWidth - 57, y + 58 + 56, 3, 5, 58);
        drawNumber(lineBets[3], Renderer.halfWidth - 34, y + 40 + 0, 3, 5, 58);
        drawNumber(lineBets[4], Renderer.halfWidth - 2, y + 40 + 0, 3, 5, 58);
        drawNumber(lineBets[5], Renderer.halfWidth + 30, y + 40 + 0, 3, 5, 58);
        drawNumber(lineBets[8], Renderer.halfWidth + 53, y + 58 + 0, 3, 5, 58);
        drawNumber(lineBets[9], Renderer.halfWidth + 53, y + 58 + 28, 3, 5, 58);
        drawNumber(lineBets[10], Renderer.halfWidth + 53, y + 58 + 56, 3, 5, 58);
        drawNumber(lineBets[11], Renderer.halfWidth - 34, y + 130 + 0, 3, 5, 58);
        drawNumber(lineBets[12], Renderer.halfWidth - 2, y + 130 + 0, 3, 5, 58);
        drawNumber(lineBets[13], Renderer.halfWidth + 30, y + 130 + 0, 3, 5, 58);
        drawNumber(lineBets[6], Renderer.halfWidth - 60 + 3, y + 48 - 8, 3, 5, 58);
        drawNumber(lineBets[7], Renderer.halfWidth - 60 + 3, y + 130 + 0, 3, 5, 58);
        drawNumber(lineBets[14], Renderer.halfWidth + 56 - 3, y + 48 - 6, 3, 5, 58);
        drawNumber(lineBets[15], Renderer.halfWidth + 56 - 3, y + 130 + 0, 3, 5, 58);
        drawNumber(counters[0], Renderer.halfWidth + 55 - 10, y + 24 + 2, 8, 9, 52);
    }

    /**
     * Sets the double-up prize to the stake times 1, 2, 5, 7, 14 or 50 for 0 to 5 correct guesses
     * and returns it; any other count leaves it 0. E.g. a stake of 30 after two correct guesses
     * gives 150.
     */
    private int computeBet(int cardCount) {
        counters[6] = 0;
        switch (cardCount) {
            case 0:
                counters[6] += counters[3];
                break;
            case 1:
                counters[6] += counters[3] << 1;
                break;
            case 2:
                counters[6] += counters[3] * 5;
                break;
            case 3:
                counters[6] += counters[3] * 7;
                break;
            case 4:
                counters[6] += counters[3] * 14;
                break;
            case 5:
                counters[6] += counters[3] * 50;
                break;
        }
        return counters[6];
    }

    /**
     * Symbols 1, 2 and 3 form one family: any mix of them completes a line.
     */
    private static boolean isMark(int symbol) {
        return symbol == 1 || symbol == 2 || symbol == 3;
    }

    /**
     * Adds the payout of line lineIndex, its line bet times the multiplier for the line's first
     * symbol, to the win of its side, then adds the seven bonus when sevenCount is above 1.
     */
    private void addScore(int symbol) {
        int multi = 0;
        // Symbols outside 0 to 8, such as 9, leave multi at 0.
        switch (symbol) {
            case 0:
                multi = 20;
                break;
            // the mark cases fall through; a mixed line of marks pays 10
            case 1:
                // Worked trace: a 1, 3, 2 line has lineSymbols 4, so the checks for 1, 2 and 3 all
                // fail in turn and it pays 10; a line of three 2s skips this check and pays 50.
                if(lineSymbols[lineIndex] == 1){
                    multi = 30;
                    break;}
            case 2:
                if(lineSymbols[lineIndex] == 2){
                    multi = 50;
                    break;}
            case 3:
                if(lineSymbols[lineIndex] == 3){
                    multi = 100;
                    break;}
                else
                {
                    multi = 10;
                    break;
                }
                
            case 4:
                multi = 10;
                break;
            case 5:
                multi = 14;
                break;
            // Three sixes take the equal-line branch, leave leadingSixes at 0 and pay 10.
            case 6:
                if (leadingSixes[lineIndex] == 2){
                    multi = 5;
                    break;
                }
                else if (leadingSixes[lineIndex] == 1){
                    multi = 2;
                    break;
                }
                else
                {
                    multi = 10;
                    break;
                }
            case 7:
                multi = 125;
                break;
            case 8:
                multi = 18;
                break;
        }
        if (counters[1] > 0 && lineIndex < 8) {
            counters[4] += lineBets[lineIndex] * multi;
        }
        if (counters[2] > 0 && lineIndex > 7) {
            counters[5] += lineBets[lineIndex] * multi;
        }
        // The bonus is each side's total bet times the number of sevens: 3 sevens with 8 credits
        // on the left add 24 to counters[4].
        if(sevenCount > 1)
        {
            counters[4] += counters[1] * sevenCount;
            counters[5] += counters[2] * sevenCount;
        }
    }

    /**
     * Ends a round and prepares betting: the stake is spent, bets remembered, wins and board flags
     * cleared, money saved and state 60 entered.
     */
    private void newRound() {   
        drawTable(); 
        resultCode = 0;
        
        // All 16 line records are cleared so the next evaluation starts with no bets, sixes or
        // mark symbols.
        for (int i = 0; i < 16; i++) {
            lineBets[i] = 0;
            leadingSixes[i] = 0;
            lineSymbols[i] = 0;
        }

        // The stake is dropped before updateMoney, so it no longer counts in the saved money; wins
        // have already reached counters[0] through the transfers.
        setAside[1] = 0L;
        
        // Bets are remembered before the totals are zeroed.
        lastBets[0] = counters[1];
        lastBets[1] = counters[2];
        counters[1] = counters[2] = counters[4] = counters[5] = 0;
        // E.g. bets of 10 and 5 with 12 credits left give false, so the next confirm re-stakes
        // nothing.
        canRestart = lastBets[0] + lastBets[1] <= counters[0];
        // keyFlags[2] back at 0 makes the next results screen wait for the player again.
        keyFlags[2] = 0;
        
        // sevenCount must be 0 before scoring so that the line calls add no seven bonus.
        sevenCount = 0;
        // Scratching restarts at the first cell; cells keep their old symbols until revealed
        // again.
        scratchCell = 0;
        
        for(int i=0;i < 16;i++)
        {
            lineHighlight[i] = false;
        }
        
        // All cells become unrevealed so the next scratch covers and reveals each of them.
        for(int i = 0 ;i < 3; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                revealed[i][j] = false;
            }
        }
        // With no credits, stage 1 shows the message box and routes the confirm key to leaving.
        if (counters[0] <= 0) {
            stage = 1;
        }
        // Money is saved with the stake removed before betting resumes.
        updateMoney();
        scratchState = 60;
    }
}
