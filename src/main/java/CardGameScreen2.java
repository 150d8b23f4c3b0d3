/**
 * Runs a five-card draw game against a dealer as a state machine in drawPokerState: -1 loading, 40
 * pre-play message, 41 bet entry, 42 dealing animation, 43 choosing cards to hold, 45 showdown,
 * and 29 the pause menu. handleKey changes state on input. paint draws the current state each
 * frame and also advances the timed states, so deal animation and reveal delays are counted in
 * paint calls. The inherited handRanks and keyFlags arrays take different meanings in different
 * states.
 */
public final class CardGameScreen2 extends PokerTable
{
	private int flipState = 0;

	public CardGameScreen2()
	{
		// -1 makes paint drive loading until loadingStep reaches 3, which starts the first round.
		drawPokerState = -1;
		startLoading(0);
	}

	public final void handleKey(int key)
	{
		boolean pauseAllowed = false;
		switch (drawPokerState)
		{
			case 29:
				CasinoGame.menuKeyPressed(key);
				if (Renderer.resumeRequested)
				{
					CasinoGame.pauseMenuOpen = 0;
					drawPokerState = CasinoGame.pausedState;
				}
				break;
			case 40: // Pre-play menu
				switch (key)
				{
					case 5:
					case 10:
					case 12: // Fire/confirm
						if (keyFlags[0] == 3) // Low balance
						{
							// The first confirm on the low-balance message switches to message 4,
							// and a confirm there leaves the table instead of playing.
							keyFlags[0] = 4;
							break;
						}
						if (keyFlags[0] == 4) // Confirmed
						{
							CasinoGame.transition = 0;
							CasinoGame.state = 10;
							CasinoGame.saveGame();
							CasinoGame.pauseMenuOpen = 0;
							CasinoGame.beginLoading(2);
							CasinoGame.transition = 0;
							keyFlags[1] = 0;
							CasinoGame.phase = 2;
							break;
						}
						// Init play screen
						resetRound();
						drawPokerState = 41;
						break;
				}
				// From the pre-play menu any key may open pause; the check after the switch opens
				// it only for key 11.
				pauseAllowed = true;
				break;
			case 41:
				// During bet entry, pause is offered only while nothing has been bet.
				if (currentBet == 0L && key == 11)
					pauseAllowed = true;
				if (key == 18)
				{
					// The current state is remembered so the exchange screen can return here.
					exchangeState = drawPokerState;
					CasinoGame.openExchange();
				}
				else
				{
					handleBetKey(key);
					// A dealDone of 1 after the bet key starts the dealing animation in state 42.
					if (dealDone == 1)
						beginDeal();
				}
				break;
			case 43: // Deal: select cards to hold
			{
				// Here handRanks[0..4] are hold flags, one per card position, with 1 meaning held.
				switch (key)
				{
					case 2: // Clear all selections
						for (int i = 0; i < 5; i++)
							handRanks[i] = 0;
						break;
					case 1: // Deal replacement cards
						CasinoGame.scheduleSong(117, false);
						drawPokerState = 100;
						int count = 0;
						int[] heldCards = new int[5];
						// Held cards are packed to the front in order, and the remaining slots are
						// refilled from deck[10..14] by position; e.g. holding cards 1 and 3 moves
						// them to slots 0 and 1 and fills slots 2..4 from deck[12..14].
						for (int i = 0; i < 5; i++)
						{
							if (handRanks[i] == 1)
							{
								heldCards[count] = hands[0].dealtCards[i];
								count++;
							}
						}
						for (int i = 0; i < count; i++)
							hands[0].dealtCards[i] = heldCards[i];
						for (int i = count; i < 5; i++)
							hands[0].dealtCards[i] = deck[i + 10];
						// Slot 0 becomes the held count only after all flags were read; the draw
						// animation in paint uses it as the number of kept cards.
						handRanks[0] = count;
						cardCount = 5;
						evaluateHand(1);
						// The dealer's own hand result picks its draw, with handRanks[1] as its
						// kept count and deck[16..] supplying replacements. With 102 it keeps
						// sevenCards[0] only when that card modulo 13 is 10, 11 or 12; with 103 it
						// keeps two best cards, 104 four, 105 three; 106 to 112 keep all five.
						switch (evalResult)
						{
							case 102:
								if (sevenCards[0] % 13 == 12 || sevenCards[0] % 13 == 11
										|| sevenCards[0] % 13 == 10)
								{
									handRanks[1] = 1;
									hands[1].dealtCards[0] = sevenCards[0];
									for (int i = 0; i < 4; i++)
										hands[1].dealtCards[i + 1] = deck[i + 16];
								}
								else
								{
									handRanks[1] = 0;
									for (int i = 0; i < 5; i++)
										hands[1].dealtCards[i] = deck[i + 16];
								}
								break;
							case 103:
								handRanks[1] = 2;
								hands[1].dealtCards[0] = hands[1].bestCards[0];
								hands[1].dealtCards[1] = hands[1].bestCards[1];
								hands[1].dealtCards[2] = deck[16];
								hands[1].dealtCards[3] = deck[17];
								hands[1].dealtCards[4] = deck[18];
								break;
							case 104:
								handRanks[1] = 4;
								int ii = 0;
								for (; ii < 4; ii++)
									hands[1].dealtCards[ii] = hands[1].bestCards[ii];
								hands[1].dealtCards[ii] = deck[16];
								break;
							case 105:
								handRanks[1] = 3;
								for (int i = 0; i < 3; i++)
									hands[1].dealtCards[i] = hands[1].bestCards[i];
								hands[1].dealtCards[3] = deck[16];
								hands[1].dealtCards[4] = deck[17];
								break;
							case 106:
							case 107:
							case 108:
							case 109:
							case 110:
							case 111:
							case 112:
								handRanks[1] = 5;
								for (int i = 0; i < 5; i++)
									hands[1].dealtCards[i] = hands[1].bestCards[i];
								break;
						}
						beginDeal();
						break;
					case 4:
					case 15: // Navigate left
						CasinoGame.scheduleSong(116, false);
						CasinoGame.selection[2]--;
						// The cursor wraps within positions 0..4.
						if (CasinoGame.selection[2] < 0)
							CasinoGame.selection[2] = 4;
						break;
					case 6:
					case 16: // Navigate right
						CasinoGame.scheduleSong(116, false);
						CasinoGame.selection[2]++;
						if (CasinoGame.selection[2] > 4)
							CasinoGame.selection[2] = 0;
						break;
					case 5:
					case 10:
					case 12: // Toggle hold
						CasinoGame.scheduleSong(117, false);
						if (handRanks[CasinoGame.selection[2]] == 0)
							handRanks[CasinoGame.selection[2]] = 1;
						else
							handRanks[CasinoGame.selection[2]] = 0;
						break;
				}
				pauseAllowed = true;
				break;
			}
			case 45: // Showdown
			{
				switch (key)
				{
					case 5:
					case 10:
					case 12: // Fire: dismiss result
						if (resultCode == 0) // Showing cards
						{
							// handRanks[2] names the winner, 0 being the player. The pot is paid
							// and the game saved once, on the first confirm, before resultCode
							// moves on.
							if (handRanks[2] == 0) // Player won
								CasinoGame.money[0] += pot;
							CasinoGame.saveGame();
							if (handRanks[2] == 0)
								CasinoGame.scheduleSong(139, false);
							else
								CasinoGame.scheduleSong(140, false);
							resultCode = 1;
						}
						else if (resultCode == 3)
						{
							CasinoGame.cancelSong();
							startRound();
						}
						break;
				}
				break;
			}
		}
		// Key 11 opens pause in any state that allowed it, and the state is remembered for the
		// resume in case 29.
		if (pauseAllowed)
		{
			if (key == 11)
			{
				openPauseMenu();
				CasinoGame.pausedState = drawPokerState;
				drawPokerState = 29;
			}
		}
	}

	private void startRound()
	{
		Renderer.drawSpriteOn(Renderer.mainGraphics, 22, Renderer.halfWidth,
				(Renderer.clipHeight - 14) / 2, 3);
		resultCode = 0;
		cardCount = 0;
		pot = 0L;
		// keyFlags[0] picks message 0..2 from animTick, or 3 when money is at or below 1000000,
		// which leads to leaving the table.
		keyFlags[0] = Renderer.animTick % 3;
		if (CasinoGame.money[0] <= 1000000L)
			keyFlags[0] = 3;
		flipState ^= 1;
		drawPokerState = 40;
	}

	public final void paint()
	{
		switch (drawPokerState)
		{
			case 29:
				CasinoGame.drawMenu();
				break;
			case 40: // Pre-play menu
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				if (keyFlags[0] == 0)
					PokerTable.drawMessageBox(206, 0, 41);
				else if (keyFlags[0] == 1)
					PokerTable.drawMessageBox(207, 1, 41);
				else if (keyFlags[0] == 2)
					PokerTable.drawMessageBox(208, 1, 41);
				else if (keyFlags[0] == 3)
					PokerTable.drawMessageBox(209, 0, 41);
				else if (keyFlags[0] == 4)
					PokerTable.drawMessageBox(210, 0, 41);
				PokerTable.drawTitleBox();
				Renderer.pendingLeft = 0;
				Renderer.pendingRight = -1;
				break;
			}
			case 41:
				drawBetEntry();
				break;
			case 42:
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				// Initial deal: keyFlags[0] counts paint calls and cards alternate between hands,
				// all face down. At count k the player shows (k+2)/2 cards and the dealer (k+1)/2,
				// so k=9 shows five each.
				if (cardCount == 0)
				{
					drawCards(0, (keyFlags[0] + 2) / 2, 5);
					drawCards(1, (keyFlags[0] + 1) / 2, 5);
					if (keyFlags[0] == 1)
						CasinoGame.scheduleSong(129, false);
					keyFlags[0]++;
					// After ten frames the player's hand is evaluated for the hand label, and the
					// cursor starts on the middle card.
					if (keyFlags[0] >= 10)
					{
						drawPokerState = 100;
						for (int i = 0; i < 5; i++)
							handRanks[i] = 0;
						cardCount = 5;
						evaluateHand(0);
						CasinoGame.selection[2] = 2;
						resultCode = 0;
						drawPokerState = 43;
					}
				}
				else
				{
					// Draw phase: for the first three frames only kept cards show, then each frame
					// adds one card per hand, capped at 5. E.g. with two kept, frames 3 to 6 show
					// 2, 3, 4 and 5 cards. Dealer cards stay face down because faceDownCount
					// equals n.
					if (keyFlags[0] < 3)
					{
						drawCards(0, handRanks[0], 0);
						drawCards(1, handRanks[1], handRanks[1]);
					}
					else
					{
						int n = keyFlags[0] - 3 + handRanks[0];
						if (n > 5)
							n = 5;
						drawCards(0, n, 0);
						n = keyFlags[0] - 3 + handRanks[1];
						if (n > 5)
							n = 5;
						drawCards(1, n, n);
						if (keyFlags[0] - 3 + handRanks[1] < 5)
							CasinoGame.scheduleSong(119, false);
						// At frame 7 both hands are ranked. A higher result code wins outright,
						// and equal codes go to compareHands. The dealer's best cards replace its
						// dealt order for display.
						if (keyFlags[0] == 7)
						{
							cardCount = 5;
							evaluateHand(0);
							handRanks[0] = evalResult;
							evaluateHand(1);
							handRanks[1] = evalResult;
							for (int i = 0; i < 5; i++)
								hands[1].dealtCards[i] = hands[1].bestCards[i];
							if (handRanks[0] == handRanks[1])
								handRanks[2] = compareHands(0, 1);
							else if (handRanks[0] > handRanks[1])
								handRanks[2] = 0;
							else
								handRanks[2] = 1;
							keyFlags[0] = 0;
							// keyFlags[1] picks the showdown message variant, keyFlags[2] cycles
							// 0..3 each hand, and keyFlags[3] becomes the reveal timer.
							keyFlags[1] = Renderer.animTick & 1;
							keyFlags[2]++;
							if (keyFlags[2] > 3)
								keyFlags[2] = 0;
							keyFlags[3] = 0;
							drawPokerState = 45;
						}
					}
					keyFlags[0]++;
				}
				Renderer.pendingCenter = 4;
				break;
			}
			case 43: // Deal: hand with hold selection
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				drawCards(0, 5, 0);
				drawCards(1, 5, 5);
				// Draw hold indicators under held cards
				for (int i = 0; i < 5; i++)
				{
					if (handRanks[i] == 1)
					{
						int ly = Renderer.clipHeight - 14 - 29 - 3;
						// The row is 120 pixels wide, five 24-pixel slots centred on screen; the
						// indicator is placed 11 pixels into its slot.
						int labelX = (Renderer.clipWidth - 120) / 2 + i * 24 + 11;
						Renderer.drawSpriteAt(53, labelX, ly + 14, 3);
					}
				}
				PokerTable.drawLabel(2, Renderer.clipHeight - 14 - 29 - 5,
						evalResult - 102, 36);
				PokerTable.drawMessageBox(216, 0, 41);
				PokerTable.drawDialog(214, 215, -1);
				// The cursor blinks and shows only while bit 2 of animTick is clear.
				if (drawPokerState != 29 && (Renderer.animTick & 4) == 0)
				{
					int cy = Renderer.clipHeight - 14 - 29 - 3;
					int selX = (Renderer.clipWidth - (4 * 24 + 24)) / 2
							+ 24 * CasinoGame.selection[2];
					Renderer.drawRectOutlineColor(selX - 2, cy - 2, 23 + 3, 29 + 3, 0xFF0000);
					Renderer.drawRectOutlineColor(selX - 1, cy - 1, 23 + 1, 29 + 1, 0xFF8800);
				}
				if (drawPokerState != 29)
				{
					Renderer.pendingLeft = 8;
					Renderer.pendingRight = -1;
				}
				break;
			}
			case 45: // Showdown: show winner
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				if (resultCode == 0)
				{
					drawCards(0, 5, 0);
					drawCards(1, 5, 5);
					// The dealer's cards stay face down while resultCode is 0; they are revealed
					// from resultCode 1.
					if (handRanks[1] >= 105 && keyFlags[1] == 1)
						PokerTable.drawMessageBox(211, 1, 41);
					else if (handRanks[1] == 102 && keyFlags[1] == 1)
						PokerTable.drawMessageBox(212, 2, 41);
					else
						PokerTable.drawMessageBox(213, 1, 41);
					Renderer.pendingLeft = 0;
				}
				else if (resultCode == 1)
				{
					drawCards(0, 5, 0);
					drawCards(1, 5, 0);
					PokerTable.drawLabel(Renderer.clipWidth - 2, 34,
							handRanks[1] - 102, 24);
					// Win/lose text
					if (handRanks[2] == 0)
						Renderer.drawStyledText(Renderer.fontHeader, 284,
								Renderer.halfWidth, Renderer.halfHeight - 7, 0);
					else
						Renderer.drawStyledText(Renderer.fontHeader, 283,
								Renderer.halfWidth, Renderer.halfHeight - 7, 0);
					// The result text shows for 16 frames before resultCode 3 lets confirm start a
					// new round.
					keyFlags[3]++;
					if (keyFlags[3] > 15)
					{
						keyFlags[3] = 0;
						resultCode = 3;
					}
					Renderer.pendingCenter = 4;
				}
				else if (resultCode == 3)
				{
					drawCards(0, 5, 0);
					drawCards(1, 5, 0);
					PokerTable.drawLabel(Renderer.clipWidth - 2, 34,
							handRanks[1] - 102, 24);
					Renderer.pendingLeft = 0;
				}
				PokerTable.drawLabel(2, Renderer.clipHeight - 14 - 29 - 5,
						handRanks[0] - 102, 36);
				break;
			}
			case -1:
				PokerTable.updateLoading();
				if (PokerTable.loadingStep == 3)
					startRound();
				break;
		}
	}

	private void beginDeal()
	{
		keyFlags[0] = 0;
		drawPokerState = 42;
	}

	private void drawCards(int player, int n, int faceDownCount)
	{
		// The player's row is at the bottom and the dealer's at the top. The first faceDownCount
		// cards draw as -1, so passing n hides the whole row.
		int y = (player == 0) ? (Renderer.clipHeight - 14 - 29 - 3) : 3;
		int x = (Renderer.clipWidth - 120) / 2;
		for (int i = 0; i < n; i++)
		{
			int card = (i >= faceDownCount) ? hands[player].dealtCards[i] : -1;
			PokerTable.drawCard(card, x, y);
			x += 24;
		}
	}
}
