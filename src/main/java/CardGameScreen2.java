public final class CardGameScreen2 extends PokerTable
{
	private int flipState = 0;

	public CardGameScreen2()
	{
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
				pauseAllowed = true;
				break;
			case 41:
				if (currentBet == 0L && key == 11)
					pauseAllowed = true;
				if (key == 18)
				{
					exchangeState = drawPokerState;
					CasinoGame.openExchange();
				}
				else
				{
					handleBetKey(key);
					if (dealDone == 1)
						beginDeal();
				}
				break;
			case 43: // Deal: select cards to hold
			{
				CardGameScreen2 self2 = this;
				switch (key)
				{
					case 2: // Clear all selections
						for (int i = 0; i < 5; i++)
							self2.handRanks[i] = 0;
						break;
					case 1: // Deal replacement cards
						CasinoGame.scheduleSong(117, false);
						self2.drawPokerState = 100;
						PokerTable self = self2;
						int count = 0;
						int[] heldCards = new int[5];
						for (int i = 0; i < 5; i++)
						{
							if (self.handRanks[i] == 1)
							{
								heldCards[count] = self.hands[0].dealtCards[i];
								count++;
							}
						}
						for (int i = 0; i < count; i++)
							self.hands[0].dealtCards[i] = heldCards[i];
						for (int i = count; i < 5; i++)
							self.hands[0].dealtCards[i] = self.deck[i + 10];
						self.handRanks[0] = count;
						cardCount = 5;
						self.evaluateHand(1);
						switch (evalResult)
						{
							case 102:
								if (self.sevenCards[0] % 13 == 12 || self.sevenCards[0] % 13 == 11
										|| self.sevenCards[0] % 13 == 10)
								{
									self.handRanks[1] = 1;
									self.hands[1].dealtCards[0] = self.sevenCards[0];
									for (int i = 0; i < 4; i++)
										self.hands[1].dealtCards[i + 1] = self.deck[i + 16];
								}
								else
								{
									self.handRanks[1] = 0;
									for (int i = 0; i < 5; i++)
										self.hands[1].dealtCards[i] = self.deck[i + 16];
								}
								break;
							case 103:
								self.handRanks[1] = 2;
								self.hands[1].dealtCards[0] = self.hands[1].bestCards[0];
								self.hands[1].dealtCards[1] = self.hands[1].bestCards[1];
								self.hands[1].dealtCards[2] = self.deck[16];
								self.hands[1].dealtCards[3] = self.deck[17];
								self.hands[1].dealtCards[4] = self.deck[18];
								break;
							case 104:
								self.handRanks[1] = 4;
								int ii = 0;
								for (; ii < 4; ii++)
									self.hands[1].dealtCards[ii] = self.hands[1].bestCards[ii];
								self.hands[1].dealtCards[ii] = self.deck[16];
								break;
							case 105:
								self.handRanks[1] = 3;
								for (int i = 0; i < 3; i++)
									self.hands[1].dealtCards[i] = self.hands[1].bestCards[i];
								self.hands[1].dealtCards[3] = self.deck[16];
								self.hands[1].dealtCards[4] = self.deck[17];
								break;
							case 106:
							case 107:
							case 108:
							case 109:
							case 110:
							case 111:
							case 112:
								self.handRanks[1] = 5;
								for (int i = 0; i < 5; i++)
									self.hands[1].dealtCards[i] = self.hands[1].bestCards[i];
								break;
						}
						self2.beginDeal();
						break;
					case 4:
					case 15: // Navigate left
						CasinoGame.scheduleSong(116, false);
						CasinoGame.selection[2]--;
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
						if (self2.handRanks[CasinoGame.selection[2]] == 0)
							self2.handRanks[CasinoGame.selection[2]] = 1;
						else
							self2.handRanks[CasinoGame.selection[2]] = 0;
						break;
				}
				pauseAllowed = true;
				break;
			}
			case 45: // Showdown
			{
				CardGameScreen2 self2 = this;
				switch (key)
				{
					case 5:
					case 10:
					case 12: // Fire: dismiss result
						if (self2.resultCode == 0) // Showing cards
						{
							if (self2.handRanks[2] == 0) // Player won
								CasinoGame.money[0] += pot;
							CasinoGame.saveGame();
							if (self2.handRanks[2] == 0)
								CasinoGame.scheduleSong(139, false);
							else
								CasinoGame.scheduleSong(140, false);
							self2.resultCode = 1;
						}
						else if (self2.resultCode == 3)
						{
							CasinoGame.cancelSong();
							self2.startRound();
						}
						break;
				}
				break;
			}
		}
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
				PokerTable self_1 = this;
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				if (self_1.keyFlags[0] == 0)
					PokerTable.drawMessageBox(206, 0, 41);
				else if (self_1.keyFlags[0] == 1)
					PokerTable.drawMessageBox(207, 1, 41);
				else if (self_1.keyFlags[0] == 2)
					PokerTable.drawMessageBox(208, 1, 41);
				else if (self_1.keyFlags[0] == 3)
					PokerTable.drawMessageBox(209, 0, 41);
				else if (self_1.keyFlags[0] == 4)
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
				CardGameScreen2 hand = this;
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				if (cardCount == 0)
				{
					CardGameScreen2 self = hand;
					self.drawCards(0, (self.keyFlags[0] + 2) / 2, 5);
					self.drawCards(1, (self.keyFlags[0] + 1) / 2, 5);
					if (self.keyFlags[0] == 1)
						CasinoGame.scheduleSong(129, false);
					self.keyFlags[0]++;
					if (self.keyFlags[0] >= 10)
					{
						self.drawPokerState = 100;
						PokerTable self_0 = self;
						for (int i = 0; i < 5; i++)
							self_0.handRanks[i] = 0;
						cardCount = 5;
						self_0.evaluateHand(0);
						CasinoGame.selection[2] = 2;
						self_0.resultCode = 0;
						self_0.drawPokerState = 43;
					}
				}
				else
				{
					if (hand.keyFlags[0] < 3)
					{
						hand.drawCards(0, hand.handRanks[0], 0);
						hand.drawCards(1, hand.handRanks[1], hand.handRanks[1]);
					}
					else
					{
						int n = hand.keyFlags[0] - 3 + hand.handRanks[0];
						if (n > 5)
							n = 5;
						hand.drawCards(0, n, 0);
						n = hand.keyFlags[0] - 3 + hand.handRanks[1];
						if (n > 5)
							n = 5;
						hand.drawCards(1, n, n);
						if (hand.keyFlags[0] - 3 + hand.handRanks[1] < 5)
							CasinoGame.scheduleSong(119, false);
						if (hand.keyFlags[0] == 7)
						{
							PokerTable self_2 = hand;
							cardCount = 5;
							self_2.evaluateHand(0);
							self_2.handRanks[0] = evalResult;
							self_2.evaluateHand(1);
							self_2.handRanks[1] = evalResult;
							for (int i = 0; i < 5; i++)
								self_2.hands[1].dealtCards[i] = self_2.hands[1].bestCards[i];
							if (self_2.handRanks[0] == self_2.handRanks[1])
								self_2.handRanks[2] = self_2.compareHands(0, 1);
							else if (self_2.handRanks[0] > self_2.handRanks[1])
								self_2.handRanks[2] = 0;
							else
								self_2.handRanks[2] = 1;
							self_2.keyFlags[0] = 0;
							self_2.keyFlags[1] = Renderer.animTick & 1;
							self_2.keyFlags[2]++;
							if (self_2.keyFlags[2] > 3)
								self_2.keyFlags[2] = 0;
							self_2.keyFlags[3] = 0;
							self_2.drawPokerState = 45;
						}
					}
					hand.keyFlags[0]++;
				}
				Renderer.pendingCenter = 4;
				break;
			}
			case 43: // Deal: hand with hold selection
			{
				CardGameScreen2 self_3 = this;
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				self_3.drawCards(0, 5, 0);
				self_3.drawCards(1, 5, 5);
				// Draw hold indicators under held cards
				for (int i = 0; i < 5; i++)
				{
					if (self_3.handRanks[i] == 1)
					{
						int ly = Renderer.clipHeight - 14 - 29 - 3;
						int labelX = (Renderer.clipWidth - 120) / 2 + i * 24 + 11;
						Renderer.drawSpriteAt(53, labelX, ly + 14, 3);
					}
				}
				PokerTable.drawLabel(2, Renderer.clipHeight - 14 - 29 - 5,
						self_3.evalResult - 102, 36);
				PokerTable.drawMessageBox(216, 0, 41);
				PokerTable.drawDialog(214, 215, -1);
				if (self_3.drawPokerState != 29 && (Renderer.animTick & 4) == 0)
				{
					int cy = Renderer.clipHeight - 14 - 29 - 3;
					int selX = (Renderer.clipWidth - (4 * 24 + 24)) / 2
							+ 24 * CasinoGame.selection[2];
					Renderer.drawRectOutlineColor(selX - 2, cy - 2, 23 + 3, 29 + 3, 0xFF0000);
					Renderer.drawRectOutlineColor(selX - 1, cy - 1, 23 + 1, 29 + 1, 0xFF8800);
				}
				if (self_3.drawPokerState != 29)
				{
					Renderer.pendingLeft = 8;
					Renderer.pendingRight = -1;
				}
				break;
			}
			case 45: // Showdown: show winner
			{
				CardGameScreen2 self_4 = this;
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				PokerTable.drawBalance();
				if (self_4.resultCode == 0)
				{
					self_4.drawCards(0, 5, 0);
					self_4.drawCards(1, 5, 5);
					if (self_4.handRanks[1] >= 105 && self_4.keyFlags[1] == 1)
						PokerTable.drawMessageBox(211, 1, 41);
					else if (self_4.handRanks[1] == 102 && self_4.keyFlags[1] == 1)
						PokerTable.drawMessageBox(212, 2, 41);
					else
						PokerTable.drawMessageBox(213, 1, 41);
					Renderer.pendingLeft = 0;
				}
				else if (self_4.resultCode == 1)
				{
					self_4.drawCards(0, 5, 0);
					self_4.drawCards(1, 5, 0);
					PokerTable.drawLabel(Renderer.clipWidth - 2, 34,
							self_4.handRanks[1] - 102, 24);
					// Win/lose text
					if (self_4.handRanks[2] == 0)
						Renderer.drawStyledText(Renderer.fontHeader, 284,
								Renderer.halfWidth, Renderer.halfHeight - 7, 0);
					else
						Renderer.drawStyledText(Renderer.fontHeader, 283,
								Renderer.halfWidth, Renderer.halfHeight - 7, 0);
					self_4.keyFlags[3]++;
					if (self_4.keyFlags[3] > 15)
					{
						self_4.keyFlags[3] = 0;
						self_4.resultCode = 3;
					}
					Renderer.pendingCenter = 4;
				}
				else if (self_4.resultCode == 3)
				{
					self_4.drawCards(0, 5, 0);
					self_4.drawCards(1, 5, 0);
					PokerTable.drawLabel(Renderer.clipWidth - 2, 34,
							self_4.handRanks[1] - 102, 24);
					Renderer.pendingLeft = 0;
				}
				PokerTable.drawLabel(2, Renderer.clipHeight - 14 - 29 - 5,
						self_4.handRanks[0] - 102, 36);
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
