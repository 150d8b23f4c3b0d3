/**
 * Blackjack casino game — extends PokerTable for shared betting/deck infrastructure.
 * Uses two player slots: [0] = player, [1] = dealer.
 */
public final class BlackjackScene extends PokerTable {
    /**
     * Set from the parity of the animation tick when a hand is dealt. A value of 0 selects the 188
     * and 192 message lines with argument 56. Any other value selects 200 and 196 with argument
     * 40.
     */
    private static int dealerSpeaks;
    /**
     * Offset added to the base message id of the win or loss line at reveal. It is drawn once per
     * hand, so the line does not change from frame to frame.
     */
    private static int messageVariant;
    /**
     * Parity of the half-frame counter at deal. When a hand ends tied above 16, it picks message
     * 187 with argument 56 instead of 186 with 40.
     */
    private static int playerSpeaksTie;

    public BlackjackScene() {
        // State -1 makes paint step the loader each frame until loadingStep reaches 3, and then
        // the first round opens.
        blackjackState = -1;
        startLoading(0);
    }

    // ======================== State Machine ========================

    public final void handleKey(int key) {
        // Set by each state that lets key 11 open the pause menu. The pause state itself leaves it
        // false, so the menu is never reopened over itself.
        boolean pauseAllowed = false;
        switch (blackjackState) {
            case 53: // Round result
                switch (key) {
                    // Keys 5, 10 and 12 act as confirm throughout. Here they start a new round at
                    // once, without waiting out the 25-frame result banner.
                    case 5: case 10: case 12:
                        CasinoGame.cancelSong();
                        startRound();
                        break;
                }
                pauseAllowed = true;
                break;

            case 29: // Pause menu
                CasinoGame.menuKeyPressed(key);
                if (Renderer.resumeRequested) {
                    CasinoGame.pauseMenuOpen = 0;
                    // Restores the state saved when the menu opened, so play resumes in the same
                    // phase.
                    blackjackState = CasinoGame.pausedState;
                }
                break;

            case 50: // Pre-deal screen
                switch (key) {
                    case 5: case 10: case 12:
                        // keyFlags[0] is the pre-deal message index. 0 to 2 are random messages
                        // 176 to 178. 3 appears when the balance is at or under the floor limit,
                        // and confirming steps it to 4. Confirming at 4 saves the game and begins
                        // loading 2 instead of dealing.
                        if (keyFlags[0] == 3) {
                            keyFlags[0] = 4;
                        } else if (keyFlags[0] == 4) {
                            CasinoGame.transition = 0;
                            CasinoGame.state = 10;
                            CasinoGame.saveGame();
                            CasinoGame.pauseMenuOpen = 0;
                            CasinoGame.beginLoading(2);
                            keyFlags[1] = 0;
                            CasinoGame.phase = 2;
                        } else {
                            resetRound();
                            blackjackState = 51;
                        }
                        break;
                }
                pauseAllowed = true;
                break;

            case 51: // Betting
                // Key 11 pauses only while the bet is still zero. It is passed to handleBetKey
                // either way.
                if (currentBet == 0L && key == 11) {
                    pauseAllowed = true;
                }
                handleBetKey(key);
                // Once dealDone reads 1, the per-hand slots are cleared. handRanks holds the
                // player and dealer card counts at 0 and 1, their totals at 2 and 3, and the
                // settlement kind at 4. keyFlags[2] and [3] mark a blackjack for each side, and
                // keyFlags[4] holds the outcome code.
                if (dealDone == 1) {
                    resultCode = 0;
                    CasinoGame.selection[2] = 0;
                    handRanks[0] = 0;
                    handRanks[1] = 0;
                    handRanks[2] = 0;
                    handRanks[3] = 0;
                    handRanks[4] = 0;
                    keyFlags[0] = 0;
                    keyFlags[2] = 0;
                    keyFlags[3] = 0;
                    keyFlags[4] = 0;
                    blackjackState = 52;
                    // Pick random message variants for this hand
                    messageVariant = Renderer.randomInt(0, 4);
                    dealerSpeaks = Renderer.animTick & 1;
                    playerSpeaksTie = Renderer.halfFrameCount & 1;
                }
                break;

            case 52: // Playing (hit/stand)
                // Choices are taken only in the hit/stand phase (resultCode 1), while the player
                // total is under 21 and fewer than five cards are held.
                if (resultCode == 1 & handRanks[2] < 21 & handRanks[0] < 5) {
                    switch (key) {
                        case 2: case 8: case 13: case 14:
                            // Keys 2, 8, 13 and 14 flip the selection between hit (0) and stand
                            // (1).
                            CasinoGame.selection[2] ^= 1;
                            break;

                        case 5: case 10: case 12:
                            if (CasinoGame.selection[2] == 0) {
                                // Hit
                                CasinoGame.scheduleSong(117, false);
                                // The card count is raised and the hand rescored at once.
                                // resultCode 2 then animates the new card.
                                resultCode = 2;
                                handRanks[0]++;
                                scoreHand(0);
                                keyFlags[0] = 0;
                                hintTicks = 0;
                            } else if (CasinoGame.selection[2] == 1) {
                                // Stand
                                CasinoGame.scheduleSong(117, false);
                                // Standing scores the dealer's two cards, which also makes the
                                // dealer total visible, and decideOutcome picks the next step.
                                // keyFlags[0] restarts as the reveal frame counter.
                                resultCode = 4;
                                revealTicks = 0;
                                hintTicks = Renderer.animTick & 1;
                                scoreHand(1);
                                decideOutcome();
                                keyFlags[0] = 0;
                            }
                            break;
                    }
                }
                pauseAllowed = true;
                break;
        }

        if (pauseAllowed && key == 11) {
            // Every pausable state ends up here. The current state is saved so case 29 can restore
            // it.
            PokerTable.openPauseMenu();
            CasinoGame.pausedState = blackjackState;
            blackjackState = 29;
        }
    }

    // ======================== Draw ========================

    public final void paint() {
        switch (blackjackState) {
            case -1:
                PokerTable.updateLoading();
                if (PokerTable.loadingStep == 3) {
                    startRound();
                    return;
                }
                break;

            case 29: // Pause menu
                CasinoGame.drawMenu();
                break;

            case 50: { // Pre-deal screen
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
                if (keyFlags[0] == 0) {
                    // Box type 1 is used only for messages 177 and 178.
                    PokerTable.drawMessageBox(176, 0, 40);
                } else if (keyFlags[0] == 1) {
                    PokerTable.drawMessageBox(177, 1, 40);
                } else if (keyFlags[0] == 2) {
                    PokerTable.drawMessageBox(178, 1, 40);
                } else if (keyFlags[0] == 3) {
                    PokerTable.drawMessageBox(179, 0, 40);
                } else if (keyFlags[0] == 4) {
                    PokerTable.drawMessageBox(180, 0, 40);
                }
                PokerTable.drawTitleBox();
                Renderer.pendingLeft = 0;
                Renderer.pendingRight = -1;
                break;
            }

            case 51: { // Betting
                drawBetEntry();
                break;
            }

            case 52: { // Playing
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
                PokerTable.drawBalance();
                if (resultCode == 0) {
                    // Deal animation
                    if (keyFlags[0] == 0 | keyFlags[0] == 4) {
                        Renderer.drawSpriteAt(32, Renderer.halfWidth, Renderer.halfHeight + 20, 3);
                    } else if (keyFlags[0] == 2 | keyFlags[0] == 6) {
                        Renderer.drawSpriteAt(32, Renderer.halfWidth, Renderer.halfHeight - 20, 3);
                    }
                    if (keyFlags[0] == 1 || keyFlags[0] == 3 || keyFlags[0] == 5 || keyFlags[0] == 7) {
                        // Only frame 1 passes both tests, so sound 129 is scheduled once per deal.
                        if (blackjackState == 52 && keyFlags[0] > 0 && keyFlags[0] < 3) {
                            CasinoGame.scheduleSong(129, false);
                        }
                    }
                    // The layout count stays at 2 while cards appear, so each card already sits
                    // where the finished two-card hand places it.
                    if (keyFlags[0] >= 1) drawHand(0, 2, 1, false);
                    if (keyFlags[0] >= 3) drawHand(1, 2, 1, false);
                    if (keyFlags[0] >= 5) drawHand(0, 2, 2, false);
                    if (keyFlags[0] >= 7) drawHand(1, 2, 2, true);
                    if (blackjackState == 52) keyFlags[0]++;
                    // At frame 9 both hands hold two cards. Only the player is scored, so the
                    // dealer total stays 0 and its value is not drawn until the player stands.
                    if (keyFlags[0] == 9) {
                        resultCode = 1;
                        hintTicks = 0;
                        keyFlags[0] = 0;
                        handRanks[0] = 2;
                        handRanks[1] = 2;
                        scoreHand(0);
                    }
                } else if (resultCode == 1) {
                    // Hit/stand phase
                    drawHand(0, handRanks[0], handRanks[0], false);
                    drawHand(1, 2, 2, true);
                    // A player blackjack shows message 204 and counts frames, and no choice is
                    // offered.
                    if (keyFlags[2] == 1) {
                        PokerTable.drawMessageBox(204, 0, 40);
                        if (blackjackState == 52) keyFlags[0]++;
                    } else {
                        // Hint 181 (total under 16) or 182 (16 to 20) shows for 12 frames after
                        // the deal or each hit, because hitting resets hintTicks.
                        if (handRanks[2] < 16 && handRanks[0] < 5) {
                            if (hintTicks < 12) PokerTable.drawMessageBox(181, 0, 40);
                        } else if (handRanks[2] < 21 && handRanks[0] < 5) {
                            if (hintTicks < 12) PokerTable.drawMessageBox(182, 0, 40);
                        } else if (handRanks[2] > 21) {
                            PokerTable.drawMessageBox(185, 1, 40); // Bust
                            if (blackjackState == 52) keyFlags[0]++;
                        } else if (handRanks[2] == 21 || handRanks[0] == 5) {
                            PokerTable.drawMessageBox(183, 0, 40);
                            if (blackjackState == 52) keyFlags[0]++;
                        }
                        if (blackjackState == 52) hintTicks++;
                    }
                    drawBadges();
                    if (handRanks[2] < 21 && handRanks[0] < 5) {
                        PokerTable.drawDialog(228, 229, CasinoGame.selection[2]);
                    }
                    // After nine counted frames the turn closes exactly as a stand does in
                    // handleKey.
                    if (keyFlags[0] > 8) {
                        resultCode = 4;
                        revealTicks = 0;
                        hintTicks = Renderer.animTick & 1;
                        scoreHand(1);
                        decideOutcome();
                        keyFlags[0] = 0;
                    }
                } else if (resultCode == 2) {
                    // Player hits phase
                    int nc = keyFlags[0] < 2 ? handRanks[0] - 1 : handRanks[0];
                    if (keyFlags[0] == 2 & blackjackState == 52) {
                        CasinoGame.scheduleSong(119, false);
                    }
                    drawHand(0, nc, nc, false);
                    drawHand(1, 2, 2, true);
                    if (keyFlags[0] == 1) {
                        Renderer.drawSpriteAt(32, Renderer.halfWidth, Renderer.halfHeight + 20, 3);
                    }
                    if (blackjackState == 52) keyFlags[0]++;
                    // After six frames control returns to hit/stand, with the new total already
                    // set by handleKey.
                    if (keyFlags[0] > 5) {
                        resultCode = 1;
                        keyFlags[0] = 0;
                    }
                } else if (resultCode == 3) {
                    // Dealer hits phase
                    int nc = keyFlags[0] < 2 ? handRanks[1] - 1 : handRanks[1];
                    if (keyFlags[0] == 2 & blackjackState == 52) {
                        CasinoGame.scheduleSong(119, false);
                    }
                    drawHand(0, handRanks[0], handRanks[0], false);
                    drawHand(1, nc, nc, false);
                    if (keyFlags[0] == 1) {
                        Renderer.drawSpriteAt(32, Renderer.halfWidth, Renderer.halfHeight - 20, 3);
                    }
                    if (blackjackState == 52) keyFlags[0]++;
                    if (keyFlags[0] > 5) {
                        resultCode = 4;
                        hintTicks = Renderer.animTick & 1;
                        keyFlags[0] = 0;
                        revealTicks = 0;
                        scoreHand(1);
                        decideOutcome();
                    }
                } else if (resultCode == 4) {
                    // Results reveal
                    drawHand(0, handRanks[0], handRanks[0], false);
                    drawHand(1, handRanks[1], handRanks[1], false);
                    drawBadges();
                    // A seven-frame pause comes before the message. Only after it does keyFlags[0]
                    // count toward settlement.
                    if (revealTicks > 6) {
                        // A dealer blackjack is checked before any comparison of totals.
                        if (keyFlags[3] == 1) {
                            PokerTable.drawMessageBox(205, 1, 40);
                        } else if (keyFlags[4] == 2) {
                            PokerTable.drawMessageBox(184, 0, 40);
                        } else if (keyFlags[4] == 3) {
                            PokerTable.drawMessageBox(playerSpeaksTie != 0 ? 187 : 186, 0,
                                    playerSpeaksTie != 0 ? 56 : 40);
                        } else {
                            int msg = -1, type = 0;
                            if (keyFlags[4] == 4 || keyFlags[4] == 5) {
                                if (dealerSpeaks == 0) {
                                    msg = 188;
                                    type = 1;
                                } else {
                                    msg = 200;
                                }
                            } else if (keyFlags[4] == 1) {
                                if (dealerSpeaks == 0) {
                                    msg = 192;
                                    type = 2;
                                } else {
                                    msg = 196;
                                }
                            }
                            if (msg != -1) {
                                PokerTable.drawMessageBox(msg + messageVariant, type,
                                        dealerSpeaks != 0 ? 40 : 56);
                            }
                        }
                        if (blackjackState == 52) keyFlags[0]++;
                    }
                    if (blackjackState == 52) revealTicks++;
                    // handRanks[4] becomes the settlement kind: 0 is a win, 1 a loss and 2 a
                    // half-pot return. A dealer blackjack settles as 2 when the player also has
                    // one, and as a loss otherwise.
                    if (keyFlags[0] > 7) {
                        // Settle bets
                        if (keyFlags[3] == 1) {
                            handRanks[4] = keyFlags[2] == 1 ? 2 : 1;
                            settleRound();
                        } else if (keyFlags[4] == 1) {
                            handRanks[4] = 1;
                            settleRound();
                        } else if (keyFlags[4] == 2) {
                            resultCode = 3;
                            // The dealer count is raised before the hit animation, which hides the
                            // new card for its first two frames.
                            handRanks[1]++;
                            keyFlags[0] = 0;
                        } else if (keyFlags[4] == 3) {
                            handRanks[4] = 2;
                            settleRound();
                        } else if (keyFlags[4] == 4 || keyFlags[4] == 5) {
                            handRanks[4] = 0;
                            settleRound();
                        }
                    }
                }
                if (blackjackState != 29) {
                    Renderer.pendingLeft = 0;
                    Renderer.pendingRight = -1;
                }
                break;
            }

            case 53: { // Round result
                Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
                PokerTable.drawBalance();
                drawHand(0, handRanks[0], handRanks[0], false);
                drawHand(1, handRanks[1], handRanks[1], false);
                drawBadges();
                if (keyFlags[0] < 25) {
                    // Banner 284 shows for a win, 283 for a loss and 285 for a half return, during
                    // the first 25 frames only.
                    if (handRanks[4] == 0) {
                        Renderer.drawStyledText(Renderer.fontHeader, 284,
                                Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    } else if (handRanks[4] == 1) {
                        Renderer.drawStyledText(Renderer.fontHeader, 283,
                                Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    } else {
                        Renderer.drawStyledText(Renderer.fontHeader, 285,
                                Renderer.halfWidth, Renderer.halfHeight - 7, 0);
                    }
                }
                if (blackjackState == 53) keyFlags[0]++;
                Renderer.pendingLeft = 0;
                Renderer.pendingRight = -1;
                break;
            }
        }
    }

    // ======================== Game Logic ========================

    private void startRound() {
        Renderer.drawSpriteOn(Renderer.mainGraphics, 23,
                Renderer.halfWidth, (Renderer.clipHeight - 14) / 2, 3);
        resultCode = 0;
        PokerTable.cardCount = 0;
        PokerTable.pot = 0L;
        // Picks random message 0 to 2. A balance at or below 100000 on floor 0 (1000000 on other
        // floors) forces index 3, which leads to the exit path in handleKey.
        keyFlags[0] = Renderer.animTick % 3;
        if (CasinoGame.money[0] <= (CasinoGame.floor == 0 ? 100000 : 1000000)) {
            keyFlags[0] = 3;
        }
        blackjackState = 50;
    }

    /**
     * Cards are 23 pixels wide and overlap by half. layoutCount fixes the centered row width,
     * while cardCount limits how many cards are drawn, so cards can appear one at a time without
     * the row shifting.
     */
    private void drawHand(int player, int layoutCount, int cardCount, boolean faceDown) {
        // The player row sits 46 pixels above the clip bottom, and the dealer row sits 3 pixels
        // from the top.
        int y = player == 0 ? Renderer.clipHeight - 14 - 29 - 3 : 3;
        for (int i = 0; i < cardCount; i++) {
            // For example, with layoutCount 2 the row spans (3*23)/2 = 34 pixels, starts at
            // (clipWidth - 34)/2 and places cards at offsets 0 and 11.
            int x = (Renderer.clipWidth - ((layoutCount + 1) * 23) / 2) / 2;
            x += (i * 23) / 2;
            PokerTable.drawCard(hands[player].dealtCards[i], x, y);
            // A card back (-1) covers the last card when faceDown is set.
            if (i == cardCount - 1 && faceDown) {
                PokerTable.drawCard(-1, x, y);
            }
        }
        // Draw hand value
        int vx = (Renderer.clipWidth + ((layoutCount + 3) * 23) / 2) / 2;
        int vy = y + 10;
        int value = player == 0 ? handRanks[2] : handRanks[3];
        // A total of 0 means the hand is unscored and draws nothing. A tens digit of zero is
        // skipped.
        if (value > 0) {
            int tens = value / 10;
            int ones = value % 10;
            if (tens != 0) {
                Renderer.drawSpriteClipped(vx - 18, vy,
                        PokerTable.imageIds[6], tens * 7, 0, 7, 9);
            }
            Renderer.drawSpriteClipped(vx - 10, vy,
                    PokerTable.imageIds[6], ones * 7, 0, 7, 9);
        }
    }

    private void drawBadges() {
        // Text 286 marks a total over 21, and text 287 marks a blackjack. The player's badges go
        // near the bottom and the dealer's near the top.
        if (handRanks[2] > 21) {
            Renderer.drawStyledText(Renderer.fontHeader, 286,
                    5, Renderer.clipHeight - 14 - 25, 1); // Busted
        }
        if (handRanks[3] > 21) {
            Renderer.drawStyledText(Renderer.fontHeader, 286,
                    5, 10, 1);
        }
        if (keyFlags[2] == 1) {
            Renderer.drawStyledText(Renderer.fontHeader, 287,
                    5, Renderer.clipHeight - 14 - 25, 2);
        }
        if (keyFlags[3] == 1) {
            Renderer.drawStyledText(Renderer.fontHeader, 287,
                    5, 10, 2);
        }
    }

    private void decideOutcome() {
        // keyFlags[4] gets one of five codes. 1 means the player loses (bust, or dealer higher). 2
        // means the dealer draws (player higher, or tied at 16 or less). 3 is a tie above 16, 4 a
        // dealer bust, and 5 a player ahead with a blackjack. A player bust is tested first, so it
        // loses even if the dealer also busts.
        if (handRanks[2] <= 21) {
            if (handRanks[2] > handRanks[3]) {
                if (keyFlags[2] == 1) {
                    keyFlags[4] = 5;
                } else {
                    keyFlags[4] = 2;
                }
            } else if (handRanks[2] == handRanks[3]) {
                if (handRanks[2] > 16) {
                    keyFlags[4] = 3;
                } else {
                    keyFlags[4] = 2;
                }
            } else if (handRanks[3] > 21) {
                keyFlags[4] = 4; // dealer busted
            } else {
                keyFlags[4] = 1;
            }
        } else {
            keyFlags[4] = 1;
        }
    }

    private void scoreHand(int player) {
        int total = 0;
        int aceCount = 0;
        for (int i = 0; i < handRanks[player]; i++) {
            int val;
            // Card codes map to ranks as code % 13 + 2. Ranks 2 to 10 count face value, 11 to 13
            // count 10, and 14 is an ace, valued after the loop.
            if ((val = hands[player].dealtCards[i] % 13 + 2) > 10 & val < 14) {
                val = 10;
            } else if (val == 14) {
                aceCount++;
                val = 0;
            }
            total += val;
        }
        if (aceCount > 0) {
            // Every ace but one counts 1. The remaining ace counts 11 unless that would pass 21.
            // For example, A, A, 9 gives 9 + 1 = 10, then +11 = 21, while A, K, 5 gives 15 > 10,
            // then +1 = 16.
            if ((total += aceCount - 1) > 10) {
                total++;
            } else {
                total += 11;
            }
        }
        // Check for blackjack (two cards: Ace + 10)
        if (handRanks[player] == 2 && aceCount == 1) {
            int card;
            if ((card = hands[player].dealtCards[0] % 13 + 2) == 14) {
                if (hands[player].dealtCards[1] % 13 + 2 > 9) {
                    keyFlags[player + 2] = 1; // blackjack
                }
            } else if (card > 9) {
                keyFlags[player + 2] = 1;
            }
        }
        // The player total lands in handRanks[2] and the dealer total in handRanks[3].
        handRanks[player + 2] = total;
    }

    private void settleRound() {
        // keyFlags[0] restarts as the result-banner frame counter.
        keyFlags[0] = 0;
        if (handRanks[4] == 0) {
            // A win pays the pot, plus half again on a player blackjack, and a half return pays
            // pot >> 1. With a pot of 1000, a win pays 1000, a blackjack win 1500 and a half
            // return 500; a loss pays nothing.
            CasinoGame.money[0] += PokerTable.pot;
            if (keyFlags[2] == 1) {
                CasinoGame.money[0] += PokerTable.pot >> 1;
            }
            CasinoGame.scheduleSong(139, false);
        } else if (handRanks[4] == 1) {
            CasinoGame.scheduleSong(140, false);
        } else {
            CasinoGame.money[0] += PokerTable.pot >> 1;
            CasinoGame.scheduleSong(140, false);
        }
        PokerTable.pot = 0;
        blackjackState = 53;
    }

    // Sorts the player's cards by rank, highest first
    public final void sortCards(int seat) {
        // Insertion sort over all seven entries, by code % 13 descending, so an ace (12) ranks
        // above a king. The strict comparison keeps equal ranks in their prior order.
        for (int i = 1; i < 7; i++) {
            for (int j = i; j > 0 && hands[seat].cards[j] % 13 > hands[seat].cards[j - 1] % 13; j--) {
                int tmp = hands[seat].cards[j - 1];
                hands[seat].cards[j - 1] = hands[seat].cards[j];
                hands[seat].cards[j] = tmp;
            }
        }
    }
}
