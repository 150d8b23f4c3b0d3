/*
 * Runs one table of seven-card stud for four seats. Seat 0 is played from the keys and seats 1 to
 * 3 by chooseAiAction. startRound shuffles and scores every seat's full seven cards up front into
 * finalRank, bestCards and finalPlace; later states only reveal cards, take bets and pay out from
 * those stored results. One studState field drives both paint and handleKey through loading, ante,
 * dealing, up-card choice, betting, last-card peek and results, with 998 and 999 as unanimated
 * betting and dealing after seat 0 folds. Counters shared in keyFlags, cardCount, turnPhase and
 * pot carry progress between frames, and each enter method resets the ones its state reads.
 */
import javax.microedition.lcdui.Graphics;

public final class CardGameScreen extends PokerTable
{
	/**
	 * Ante and fixed bet size in stored money units, set by the constructor to 100 or 10000; every
	 * amount is drawn divided by 10, so 100 appears as 10.
	 */
	private static long betUnit = 0L;
	private long raiseCount; // raises made in the current betting round

	/**
	 * Per-card step along a seat's row or column; drawTable recomputes both before any round is
	 * drawn.
	 */
	private static int cardSpacingX = 19;
	private static int cardSpacingY = 22;
	/**
	 * Four ints per seat: x, y, then the x and y step between successive cards, so seat s starts
	 * at index s << 2. drawTable overwrites every entry, so these starting values are not used for
	 * drawing.
	 */
	private static int[] seatLayout = {62, 250, 19, 0, 0, 80, 0, 22, 26, 0, 19, 9, 202, 36, 0, 22};

	public CardGameScreen()
	{
		studState = -1;
		// Loading screen 5 seats the opponents at step 2 and starts the first round once loading
		// has advanced far enough.
		startLoading(5);
		// selection[1] of 0 gives a unit of 100; any other value gives 10000.
		betUnit = CasinoGame.selection[1] == 0 ? 100 : 10000;
	}

	/**
	 * Ends the previous hand and prepares the next one. It handles the pending result code,
	 * repaints the empty table, deals and scores all seven cards of every seat, orders the seats
	 * and waits in state 22 for the ante key. Every card is scored here, so finalRank, bestCards
	 * and finalPlace are fixed before anything is shown.
	 */
	private void startRound()
	{
		// keyFlags[2] and evalResult start from zero, so the turn counter and seat 0's hand label
		// begin clean.
		keyFlags[2] = 0;
		evalResult = 0;

		// Result code 2 leaves the table: loading screen 10 saves with state 10 and begins loading
		// 2, and no cards are dealt.
		if (resultCode == 2)
		{
			CasinoGame.transition = 0;
			startLoading(10);
			return;
		}

		if (resultCode == 1)
		{
			// Result code 1 refreshes seats 1 to 3: portrait id from the seat's accountId
			// (selection 0: 78 + id - 1, selection 1: 83 + id - 6), then voice, then one save
			// after the loop.
			for (int seat = 1; seat < 4; ++seat)
			{
				if (CasinoGame.selection[1] == 0)
				{
					imageIds[seat] = 78 + hands[seat].accountId - 1;
				} else if (CasinoGame.selection[1] == 1)
				{
					imageIds[seat] = 83 + hands[seat].accountId - 5 - 1;
				}

				updateVoice(seat);
				keyFlags[2] = seat;
			}

			CasinoGame.saveGame();
		} else if (resultCode == 0 && firstHand == 1)
		{
			resultCode = 3;
			keyFlags[2] = Math.abs(Renderer.random.nextInt() % 3) + 1;
			CasinoGame.loadGame();
			firstHand = 0;
			resultCode = 0;
		}

		drawTable();

		// staked collects the ante and every bet and drives the payout in enterShowdown, so it
		// must start from zero for each hand.
		for (int i = 0; i < 4; ++i)
		{
			hands[i].folded = false;
			hands[i].staked = 0L;
			hands[i].turnCount = 0;
		}

		shuffleDeck();

		for (int i = 0; i < 4; ++i)
		{
			// The checks below read sortedCards as seven card values ordered by descending rank,
			// with equal ranks adjacent. A card's rank is value % 13 and its suit value / 13; rank
			// 12 tops every run and also plays below rank 0.
			sortHand(i);

			PlayerHand hand = hands[i];

			// flush and straight flush
			int result = 0;
			// flushSuit first serves as a scratch suit index while counting, then ends as the suit
			// holding five or more cards.
			int flushSuit = 0;
			int[] suited = new int[7];
			int[] suitCounts = new int[4];

			for (int k = 0; k < 4; ++k)
			{
				suitCounts[k] = 0;
			}

			for (int k = 0; k < 7; ++k)
			{
				flushSuit = hand.sortedCards[k] / 13;
				++suitCounts[flushSuit];
			}

			// Only the first suit that reaches five is taken; with seven cards a second suit
			// cannot also reach five.
			for (int k = 0; k < 4; ++k)
			{
				if (suitCounts[k] >= 5)
				{
					result = 108;
					flushSuit = k;
					break;
				}
			}

			int suitedCount = 0;
			// Suited cards are collected in sorted order, and the first five are kept as a plain
			// flush in case no straight flush is found.
			if (result == 108)
			{
				for (int k = 0; k < 7; ++k)
				{
					if (hand.sortedCards[k] / 13 == flushSuit)
					{
						suited[suitedCount] = hand.sortedCards[k];

						if (suitedCount < 5)
						{
							hand.bestCards[suitedCount] = hand.sortedCards[k];
						}

						++suitedCount;
					}
				}

				// Ace-low test: the top suited card is rank 12 and the last four are ranks 0, 1, 2
				// and 3. The final clause sends the hand to the normal search when rank 4 is also
				// held, because the run topped by rank 4 beats the ace-low one. Suited ranks 12,
				// 9, 3, 2, 1, 0 take the ace-low branch.
				if (suited[0] % 13 != 12 || suited[suitCounts[flushSuit] - 1] % 13 != 0 || suited[suitCounts[flushSuit] - 2] % 13 != 1
						|| suited[suitCounts[flushSuit] - 3] % 13 != 2 || suited[suitCounts[flushSuit] - 4] % 13 != 3
						|| suited[suitCounts[flushSuit] - 5] % 13 == 4)
				{
					// Run search on raw values: within one suit, consecutive values are
					// consecutive ranks, so value - 1 == next value means one rank lower. start
					// stops where fewer than five cards remain. Suited values 24, 23, 22, 21, 20,
					// 15 give run 4 at start 0 and keep 24 down to 20.
					for (int start = 0; start < suitCounts[flushSuit] - 4; ++start)
					{
						int run = 0;

						for (int k = 0; k < 4 && suited[start + k] - 1 == suited[start + k + 1]; ++k)
						{
							++run;
						}

						if (run == 4)
						{
							hand.bestCards[0] = suited[start];
							hand.bestCards[1] = suited[start + 1];
							hand.bestCards[2] = suited[start + 2];
							hand.bestCards[3] = suited[start + 3];
							hand.bestCards[4] = suited[start + 4];
							result = 111;
							break;
						}
					}
				} else {
					// ace-low straight flush
					hand.bestCards[0] = suited[0];
					// Rank 12 first, then the four lowest suited cards, which the test above
					// proved are ranks 0 to 3.
					hand.bestCards[1] = suited[suitCounts[flushSuit] - 1];
					hand.bestCards[2] = suited[suitCounts[flushSuit] - 2];
					hand.bestCards[3] = suited[suitCounts[flushSuit] - 3];
					hand.bestCards[4] = suited[suitCounts[flushSuit] - 4];
					result = 111;
				}
			}

			// A straight flush topped by ranks 12 and 11 becomes the top code 112. The ace-low one
			// has rank 0 in slot 1 and stays 111.
			if (result == 111 && hand.bestCards[0] % 13 == 12 && hand.bestCards[1] % 13 == 11)
			{
				result = 112;
			}

			// The labeled block runs only when no suit holds five cards. Each check that succeeds
			// sets result and leaves with break evaluate, so weaker checks are skipped.
			if (result == 0)
			{
				evaluate:
				{
					// four of a kind
					int quads = 0;
					// k stops at 3 because, in seven sorted cards, a rank held four times starts
					// no later than index 3. same counts the card at k and every later card of its
					// rank.
					for (int k = 0; k < 4; ++k)
					{
						int same = 1;
						for (int n = 1; n < 7 - k; ++n)
						{
							if (hand.sortedCards[k] % 13 == hand.sortedCards[k + n] % 13)
							{
								++same;
							}
						}

						if (same != 4)
						{
							continue;
						}

						int filled = 0;
						// Copies the four cards of that rank into bestCards slots 0 to 3.
						for (int n = 0; n < 7; ++n)
						{
							if (hand.sortedCards[k] % 13 == hand.sortedCards[n] % 13)
							{
								hand.bestCards[filled] = hand.sortedCards[n];
								++filled;
							}
						}

						// Kicker: the first card of another rank, which is also the highest one.
						// The first five positions always hold one, because the four equal cards
						// fill at most four of them.
						for (int n = 0; n < 5; ++n)
						{
							if (hand.sortedCards[k] % 13 != hand.sortedCards[n] % 13)
							{
								hand.bestCards[4] = hand.sortedCards[n];
								quads = 110;
								break;
							}
						}
						break;
					}

					if (quads != 0)
					{
						result = quads;
						break evaluate;
					}

					// full house
					int fullHouse = 0;
					// trips scans start positions 0 to 4. same counts the card there and every
					// later match, and only a count of exactly 3 stops the scan. The loop always
					// ends after the first trips found, with or without a pair.
					int trips = 0;
					while (trips < 5)
					{
						int same = 1;
						for (int n = 1; n < 7 - trips; ++n)
						{
							if (hand.sortedCards[trips] % 13 == hand.sortedCards[trips + n] % 13)
							{
								++same;
							}
						}

						if (same != 3)
						{
							++trips;
							continue;
						}

						int filled = 0;
						for (int n = 0; n < 7; ++n)
						{
							if (hand.sortedCards[trips] % 13 == hand.sortedCards[n] % 13)
							{
								hand.bestCards[filled] = hand.sortedCards[n];
								++filled;
							}
						}

						// Pair search over other ranks. For each start n, offset walks the later
						// cards and the first match makes pair 2; a second set of trips also
						// supplies its first two cards. Ranks 9, 9, 9, 5, 5, 2, 0 give bestCards
						// ranks 9, 9, 9, 5, 5 and code 109.
						for (int n = 0; n < 6; ++n)
						{
							if (hand.bestCards[0] % 13 != hand.sortedCards[n] % 13)
							{
								int pair = 1;
								for (int offset = 1; offset < 7 - n; ++offset)
								{
									if (hand.sortedCards[n] % 13 == hand.sortedCards[n + offset] % 13)
									{
										++pair;
									}

									if (pair == 2)
									{
										hand.bestCards[3] = hand.sortedCards[n];
										hand.bestCards[4] = hand.sortedCards[n + offset];
										fullHouse = 109;
										break;
									}
								}

								if (fullHouse != 0)
								{
									break;
								}
							}
						}
						break;
					}

					if (fullHouse != 0)
					{
						result = fullHouse;
						break evaluate;
					}

					// straight: keep the highest card of each rank
					int straight = 0;
					// distinct receives one card per rank in descending rank order. For a pair or
					// trips it keeps the higher value, which is the higher suit index.
					int[] distinct = new int[7];
					int distinctCount = 0;
					// k runs to 5 and peeks at k + 1 and k + 2; at k == 5 the inner loop stops
					// after k + 1, so index 7 is never read. A pair advances k by one extra step
					// and trips by two.
					for (int k = 0; k < 6; ++k)
					{
						int same = 0;
						for (int n = 1; n < 3; ++n)
						{
							if (hand.sortedCards[k] % 13 == hand.sortedCards[k + n] % 13)
							{
								++same;
							}

							if (k == 5)
							{
								break;
							}
						}

						if (same == 1)
						{
							if (hand.sortedCards[k] > hand.sortedCards[k + 1])
							{
								distinct[distinctCount] = hand.sortedCards[k];
							} else {
								distinct[distinctCount] = hand.sortedCards[k + 1];
							}
							++distinctCount;
							++k;
						} else if (same == 2)
						{
							if (hand.sortedCards[k] > hand.sortedCards[k + 1])
							{
								if (hand.sortedCards[k] > hand.sortedCards[k + 2])
								{
									distinct[distinctCount] = hand.sortedCards[k];
								} else {
									distinct[distinctCount] = hand.sortedCards[k + 2];
								}
							} else if (hand.sortedCards[k + 1] > hand.sortedCards[k + 2])
							{
								distinct[distinctCount] = hand.sortedCards[k + 1];
							} else {
								distinct[distinctCount] = hand.sortedCards[k + 2];
							}
							++distinctCount;
							k += 2;
						} else {
							distinct[distinctCount] = hand.sortedCards[k];
							++distinctCount;
						}

						// When k lands on 5, card 6 has not been examined and is appended here.
						// When k moved past 5, the last card already belonged to a group.
						if (k == 5)
						{
							distinct[distinctCount] = hand.sortedCards[k + 1];
							++distinctCount;
						}
					}

					if (distinctCount >= 5)
					{
						// Same ace-low test as for the straight flush, on ranks this time because
						// suits are mixed.
						if (distinct[0] % 13 != 12 || distinct[distinctCount - 1] % 13 != 0 || distinct[distinctCount - 2] % 13 != 1
								|| distinct[distinctCount - 3] % 13 != 2 || distinct[distinctCount - 4] % 13 != 3
								|| distinct[distinctCount - 5] % 13 == 4)
						{
							for (int start = 0; start < distinctCount - 4; ++start)
							{
								int run = 0;
								int n = 0;
								// Each next distinct card must be exactly one rank lower. Distinct
								// ranks 11, 10, 9, 8, 7, 3 find four steps at start 0, copy 11
								// down to 7 and give code 106.
								while (n < 4 && distinct[start + n] % 13 - 1 == distinct[start + n + 1] % 13)
								{
									if (++run != 4)
									{
										++n;
										continue;
									}

									hand.bestCards[0] = distinct[start];
									hand.bestCards[1] = distinct[start + 1];
									hand.bestCards[2] = distinct[start + 2];
									hand.bestCards[3] = distinct[start + 3];
									hand.bestCards[4] = distinct[start + 4];

									// A straight topped by rank 12 gets code 107, so the seat
									// ordering below puts it above other straights by code alone.
									if (hand.bestCards[0] % 13 == 12)
									{
										straight = 107;
									} else {
										straight = 106;
									}
									break;
								}

								if (run == 4)
								{
									break;
								}
							}
						} else {
							// ace-low straight
							hand.bestCards[0] = distinct[0];
							hand.bestCards[1] = distinct[distinctCount - 1];
							hand.bestCards[2] = distinct[distinctCount - 2];
							hand.bestCards[3] = distinct[distinctCount - 3];
							hand.bestCards[4] = distinct[distinctCount - 4];
							straight = 106;
						}
					}

					if (straight != 0)
					{
						result = straight;
						break evaluate;
					}

					// three of a kind
					int threeKind = 0;
					int tripsStart = 0;
					// Three adjacent equal ranks mark trips. Full houses and quads are already
					// excluded, so seven cards can hold only this one group.
					while (tripsStart < 5)
					{
						int same = 0;
						for (int n = 1; n < 3; ++n)
						{
							if (hand.sortedCards[tripsStart] % 13 == hand.sortedCards[tripsStart + n] % 13)
							{
								++same;
							}
						}

						if (same != 2)
						{
							++tripsStart;
							continue;
						}

						hand.bestCards[0] = hand.sortedCards[tripsStart];
						hand.bestCards[1] = hand.sortedCards[tripsStart + 1];
						hand.bestCards[2] = hand.sortedCards[tripsStart + 2];
						threeKind = 105;
						break;
					}

					if (threeKind != 0)
					{
						// Kickers fill slots 3 and 4 with the first two cards of other ranks,
						// which are the two highest.
						int filled = 3;
						for (int n = 0; n < 7; ++n)
						{
							if (hand.sortedCards[tripsStart] % 13 != hand.sortedCards[n] % 13)
							{
								hand.bestCards[filled] = hand.sortedCards[n];
								++filled;
							}

							if (filled == 5)
							{
								break;
							}
						}

						result = threeKind;
						break evaluate;
					}

					// two pair, pair or high card
					int pairs = 0;
					int filled = 0;
					// Adjacent equal ranks are plain pairs here, because trips and quads were
					// handled above. Pairs are copied in order, so with three pairs the two
					// highest are kept and filled stops at 4.
					for (int n = 0; n < 6; ++n)
					{
						if (hand.sortedCards[n] % 13 == hand.sortedCards[n + 1] % 13)
						{
							hand.bestCards[filled++] = hand.sortedCards[n];
							hand.bestCards[filled++] = hand.sortedCards[n + 1];
						}

						if (filled == 4)
						{
							pairs = 104;
							// Two-pair kicker: the first card whose rank matches neither pair.
							for (int target = 0; target < 7; ++target)
							{
								if (hand.bestCards[0] % 13 != hand.sortedCards[target] % 13
										&& hand.bestCards[2] % 13 != hand.sortedCards[target] % 13)
								{
									hand.bestCards[4] = hand.sortedCards[target];
									break;
								}
							}
							break;
						}
					}

					// One pair fills slots 2 to 4 with the three highest other cards; no pair
					// keeps the top five sorted cards.
					if (filled == 2)
					{
						pairs = 103;
						int slot = 2;
						for (int target = 0; target < 7; ++target)
						{
							if (hand.bestCards[0] % 13 != hand.sortedCards[target] % 13)
							{
								hand.bestCards[slot] = hand.sortedCards[target];
								++slot;
							}

							if (slot == 5)
							{
								break;
							}
						}
					} else if (filled == 0)
					{
						pairs = 102;
						for (int target = 0; target < 5; ++target)
						{
							hand.bestCards[target] = hand.sortedCards[target];
						}
					}

					result = pairs;
				}
			}

			// Codes run from 102, no pair, to 112: 103 pair, 104 two pair, 105 trips, 106
			// straight, 107 straight topped by rank 12, 108 flush, 109 full house, 110 four of a
			// kind, 111 straight flush, 112 the straight flush topped by ranks 12 and 11.
			// drawLabel shows a code as code - 102.
			hand.finalRank = result;
		}

		// order the seats by hand strength
		int[] order = new int[4];
		// Insertion sort over the codes, with sortedSeats moved in step. A higher code moves
		// ahead. With equal codes the later seat moves ahead only when compareHands(earlier,
		// later) returns 1.
		int[] sortedSeats = new int[4];

		for (int i = 0; i < 4; ++i)
		{
			order[i] = hands[i].finalRank;
			sortedSeats[i] = i;
		}

		for (int i = 1; i < 4; ++i)
		{
			for (int j = i; j > 0; --j)
			{
				if (order[j] == order[j - 1])
				{
					if (compareHands(sortedSeats[j - 1], sortedSeats[j]) == 1)
					{
						int swapScore = order[j - 1];
						int swapSeat = sortedSeats[j - 1];

						order[j - 1] = order[j];
						sortedSeats[j - 1] = sortedSeats[j];

						order[j] = swapScore;
						sortedSeats[j] = swapSeat;
					}
				} else {
					if (order[j] <= order[j - 1])
					{
						break;
					}

					int swapScore = order[j - 1];
					int swapSeat = sortedSeats[j - 1];

					order[j - 1] = order[j];
					sortedSeats[j - 1] = sortedSeats[j];

					order[j] = swapScore;
					sortedSeats[j] = swapSeat;
				}
			}
		}

		// finalPlace inverts the sorted list: 0 for the strongest seat, 3 for the weakest.
		// enterShowdown and chooseAiAction read it.
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				if (i == sortedSeats[j])
				{
					hands[i].finalPlace = j;
					break;
				}
			}
		}

		// pot stays 0 until the ante key in state 22 sets it to four units.
		infoPanel = 0;
		cardCount = 0;

		pot = 0L;
		winAmount = 0L;

		studState = 22;
	}

	/**
	 * Shows a seat panel over the current state. The state is parked in CasinoGame.pausedState and
	 * restored by state 9's close keys. Paint keeps drawing parked states 23, 24 and 28
	 * underneath, but their counters advance only when studState equals them, so those animations
	 * hold still while the panel is up.
	 */
	private void openSeatPanel()
	{
		CasinoGame.pausedState = studState;
		studState = 9;
	}

	// picks the start and end points of the chip animation for a seat
	private static void pickChipPath(int seat, int slot)
	{
		// Start points lie on the seat's edge, random within clipWidth / 8 or clipHeight / 8 of
		// the centre along that edge. End points land at random in the middle third of the table.
		int startX = Renderer.randomInt(Renderer.halfWidth - Renderer.clipWidth / 8, Renderer.halfWidth + Renderer.clipWidth / 8);
		int startY = Renderer.randomInt(Renderer.halfHeight - Renderer.clipHeight / 8, Renderer.halfHeight + Renderer.clipHeight / 8);

		switch (seat)
		{
			case 0:
				chipStartX[0] = startX;
				chipStartY[0] = Renderer.clipHeight - 14 - 29 - 14;
				break;

			case 1:
				chipStartX[1] = 23;
				chipStartY[1] = startY;
				break;

			case 2:
				chipStartX[2] = startX;
				chipStartY[2] = 29;
				break;

			case 3:
				chipStartX[3] = Renderer.clipWidth - 23 - 14;
				chipStartY[3] = startY - 14;
				break;

			default:
				break;
		}

		// The end point is stored under slot and the start point under seat; both callers pass the
		// same value for the two.
		chipEndX[slot] = Renderer.randomInt(Renderer.clipWidth / 3, (Renderer.clipWidth << 1) / 3 - 14);
		chipEndY[slot] = Renderer.randomInt((Renderer.clipHeight - 14) / 3, (Renderer.clipHeight - 14 << 1) / 3 - 14);
	}

	/**
	 * One frame of the ante. Each seat's chip moves linearly from start to end in sixths, with
	 * keyFlags[0] as the step: start 20, end 80, step 3 gives 20 + 60 * 3 / 6 = 50. After step 5
	 * the chips are drawn through Renderer.mainGraphics, the target the table and dealt cards use,
	 * and dealing begins.
	 */
	private void animateAnte()
	{
		Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

		drawBalances();

		for (int i = 0; i < 4; i++)
		{
			int xPos = chipStartX[i] + (chipEndX[i] - chipStartX[i]) * keyFlags[0] / 6;
			int yPos = chipStartY[i] + (chipEndY[i] - chipStartY[i]) * keyFlags[0] / 6;

			Renderer.drawSpriteClipped(xPos, yPos, 33, 0, 0, 16, 15);
		}

		// Advances only in state 23, so the chips hold still while this is painted under the seat
		// panel.
		if (studState == 23)
		{
			++keyFlags[0];
		}

		if (keyFlags[0] > 5)
		{
			for (int i = 0; i < 4; i++)
			{
				Renderer.drawImageClippedTo(chipEndX[i], chipEndY[i], 33, 0, 0, 16, 15, Renderer.mainGraphics);
			}

			// State 100 is never painted; enterDealing replaces it with 24 straight away.
			studState = 100;
			enterDealing();
		}

		Renderer.pendingLeft = 4;
	}

	/**
	 * keyFlags[0] is the frame within one card's flight, and keyFlags[1] counts the seats served
	 * in the current lap.
	 */
	private void enterDealing()
	{
		keyFlags[0] = 0;
		keyFlags[1] = 0;
		studState = 24;
	}

	/**
	 * Paints the felt through the main graphics: 32-pixel tiles, a centre image, and one outline
	 * per seat after the card spacing is fitted to the clip. Seven cards need six steps, capped at
	 * 22 vertically and 20 horizontally. With clipWidth 176, (176 - 46 - 23) / 6 = 17, so seat 0's
	 * outline is 23 + 6 * 17 + 2 = 127 pixels wide.
	 */
	private static void drawTable()
	{
		Renderer.useMainGraphics();

		for (int x = 0; x < Renderer.clipWidth; x += 32)
		{
			for (int y = 0; y < Renderer.clipHeight; y += 32)
			{
				Renderer.drawSpriteAt(20, x, y, 20);
			}
		}

		Renderer.drawSpriteAt(21, Renderer.halfWidth, (Renderer.clipHeight - 14) / 2, 3);

		cardSpacingY = ((Renderer.clipHeight - 14 - 29) - 28 - 29) / 6;
		if (cardSpacingY > 22)
		{
			cardSpacingY = 22;
		}

		cardSpacingX = (Renderer.clipWidth - 46 - 23) / 6;

		if (cardSpacingX > 20)
		{
			cardSpacingX = 20;
		}

		// Seat 0 runs along the bottom, seat 1 down the left edge from y 43, seat 2 along the top,
		// and seat 3 down the right edge from y 14.
		seatLayout[0] = 34;
		seatLayout[1] = Renderer.clipHeight - 14 - 29;
		seatLayout[2] = cardSpacingX;
		seatLayout[3] = 0;

		seatLayout[4] = 0;
		seatLayout[5] = 43;
		seatLayout[6] = 0;
		seatLayout[7] = cardSpacingY;

		seatLayout[8] = 11;
		seatLayout[9] = 0;
		seatLayout[10] = cardSpacingX;
		seatLayout[11] = 0;

		seatLayout[12] = Renderer.clipWidth - 23;
		seatLayout[13] = 14;
		seatLayout[14] = 0;
		seatLayout[15] = cardSpacingY;

		Renderer.setColorRgb(181, 181, 173);

		for (int j = 0; j < 4; j++)
		{
			// Seats 0 and 2 get a box one card high and seven cards long; seats 1 and 3 get the
			// reverse. Every box sits one pixel outside the cards on each side.
			int base = j << 2;

			if (j != 0 && j != 2)
			{
				Renderer.drawRectOutline(seatLayout[base] - 1, seatLayout[base + 1] - 1, 25, 29 + 6 * seatLayout[base + 3] + 2);
			} else {
				Renderer.drawRectOutline(seatLayout[base] - 1, seatLayout[base + 1] - 1, 23 + 6 * seatLayout[base + 2] + 2, 31);
			}
		}

		Renderer.useAltGraphics();
	}

	// flag bit 2: seat and card are screen coordinates; bit 1: draw the card lowered
	private static void drawTableCard(int seat, int card, int cardValue, int cardFlags, Graphics graphics)
	{
		// Without flag bit 2, seat and card are a seat index and a card position, and the pixel
		// position is the seat origin plus the step times the position. Each suit has its own
		// image, 28 + suit, with one 23-pixel frame per rank; a negative value draws image 32, the
		// card back. Value 40 draws image 31 at frame x 23.
		int posX;
		int posY;

		if ((cardFlags & 2) != 0)
		{
			posX = seat;
			posY = card;
		} else {
			posX = seatLayout[seat << 2];
			posY = seatLayout[(seat << 2) + 1];

			posX += seatLayout[(seat << 2) + 2] * card;
			posY += seatLayout[(seat << 2) + 3] * card;
		}

		if ((cardFlags & 1) != 0)
		{
			posY += 5;
		}

		int imageId = 32;
		int rank = 0;

		if (cardValue >= 0)
		{
			imageId = 28 + cardValue / 13;
			rank = cardValue % 13;
		}

		Renderer.drawImageClippedTo(posX, posY, imageId, 23 * rank, 0, 23, 29, graphics);
	}

	/**
	 * One frame of dealing. The seat served is leadSeat + keyFlags[1], wrapping at 4, and folded
	 * seats are skipped without a frame. Frame 1 draws a card back flying toward the seat; frame 2
	 * draws the card into the seat row and moves on. After four seats, cardCount rises and the
	 * next state is chosen. Positions 0 to 2 and 6 are dealt face down, 3 to 5 face up.
	 */
	private void animateDealing()
	{
		int seat = (leadSeat + keyFlags[1]) % 4;

		if (hands[seat].folded)
		{
			++keyFlags[1];

			if (keyFlags[1] > 3)
			{
				++cardCount;
				keyFlags[1] = 0;

				// cardCount 3 leads to the up-card choice, 4 to 6 to a betting round, and 7 to the
				// last-card peek, or straight to betting when seat 0 has folded.
				if (cardCount == 3)
				{
					enterUpCardChoice();
				} else if (cardCount > 3 && cardCount < 7)
				{
					enterBetting();
				} else if (cardCount == 7)
				{
					if (!hands[0].folded)
					{
						enterLastCardPeek();
					} else {
						enterBetting();
					}
				}
			}
			return;
		}

		// The frame counter moves only in state 24, so the flight holds still under the seat
		// panel.
		if (studState == 24)
		{
			++keyFlags[0];
		}

		if (keyFlags[0] == 2)
		{
			CasinoGame.scheduleSong(119, false);

			// Position 2 is still dealt face down; the up-card choice turns it face up afterwards.
			if (cardCount < 3)
			{
				drawSeatCard(seat, 1);
			} else if (cardCount > 2 && cardCount < 6)
			{
				drawSeatCard(seat, 0);
			} else if (cardCount == 6)
			{
				drawSeatCard(seat, 1);
			}

			Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
			drawBalances();

			++keyFlags[1];
			keyFlags[0] = 0;

			if (keyFlags[1] > 3)
			{
				++cardCount;
				keyFlags[1] = 0;

				// Same transitions as for a skipped folded seat above.
				if (cardCount == 3)
				{
					enterUpCardChoice();
				} else if (cardCount > 3 && cardCount < 7)
				{
					enterBetting();
				} else if (cardCount == 7)
				{
					if (!hands[0].folded)
					{
						enterLastCardPeek();
					} else {
						enterBetting();
					}
				}
			}
		} else if (keyFlags[0] == 1)
		{
			Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
			drawBalances();

			switch (seat)
			{
				case 0:
					// The card back moves from the centre toward seat 0 below, seat 1 to the left,
					// seat 2 above or seat 3 to the right.
					Renderer.drawSpriteAt(32, Renderer.halfWidth + keyFlags[0] * 15, Renderer.halfHeight + keyFlags[0] * 30, 3);
					break;

				case 1:
					Renderer.drawSpriteAt(32, Renderer.halfWidth - keyFlags[0] * 30, Renderer.halfHeight + (keyFlags[0] << 3), 3);
					break;

				case 2:
					Renderer.drawSpriteAt(32, Renderer.halfWidth - keyFlags[0] * 15, Renderer.halfHeight - keyFlags[0] * 30, 3);
					break;

				case 3:
					Renderer.drawSpriteAt(32, Renderer.halfWidth + keyFlags[0] * 30, Renderer.halfHeight - (keyFlags[0] << 3), 3);
					break;

				default:
					break;
			}
		}

		Renderer.pendingLeft = 4;

		// With seat 0 folded, pendingRight is set to 2 for the soft keys drawn at the end of
		// paint; key 11 in state 26 then switches to the unanimated states.
		if (hands[0].folded)
		{
			Renderer.gfx.setColor(255, 255, 255);
			Renderer.pendingRight = 2;
		}
	}

	/**
	 * Draws at position cardCount, so callers that reveal other positions set cardCount first and
	 * step it themselves, as enterShowdown and the last-card peek do. faceDown 0 shows
	 * dealtCards[cardCount]; any other value draws a card back.
	 */
	private void drawSeatCard(int seat, int faceDown)
	{
		int cardValue;

		if (faceDown == 0)
		{
			cardValue = hands[seat].dealtCards[cardCount];
		} else {
			cardValue = -1;
		}

		drawTableCard(seat, cardCount, cardValue, 0, Renderer.mainGraphics);
	}

	/**
	 * Starts the choice of which of the first three cards goes face up, with the middle card
	 * preselected and nothing confirmed yet.
	 */
	private void enterUpCardChoice()
	{
		choice = 1;
		pickConfirmed = 0;
		studState = 25;
	}

	/**
	 * Starts a betting round. It clears the betting flags and ranks the visible cards to set
	 * leadSeat. While seat 0 is still in, it re-evaluates seat 0's hand and repaints its row with
	 * cards outside the hand lowered. Before seven cards the result is evalResult from
	 * evaluateHand; at seven it is the stored finalRank, with cards still matched against
	 * evalCards.
	 */
	private void enterBetting()
	{
		resetBetting();
		rankHands();

		if (!hands[0].folded)
		{
			evaluateHand(0);

			int result;
			if (cardCount < 7)
			{
				result = evalResult;
			} else {
				result = hands[0].finalRank;
			}

			// A hand with no pair lowers nothing, so the row stays as dealt.
			if (result != 102)
			{
				// Clipping the main graphics to seat 0's row limits drawTable's repaint to that
				// row, so the other seats' cards stay on the table.
				Renderer.mainGraphics.setClip(seatLayout[0], seatLayout[1], 23 + seatLayout[2] * 6, 29);

				drawTable();

				// lower the cards that are not part of the hand
				for (int i = 0; i < cardCount; ++i)
				{
					int flag = 0;

					switch (result)
					{
						case 103:
							if (hands[0].dealtCards[i] == hands[0].evalCards[0] || hands[0].dealtCards[i] == hands[0].evalCards[1])
							{
								flag = 1;
							}
							break;

						case 104:
							if (hands[0].dealtCards[i] == hands[0].evalCards[0])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[1])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[2] || hands[0].dealtCards[i] == hands[0].evalCards[3])
							{
								flag = 1;
							}
							break;

						case 105:
							if (hands[0].dealtCards[i] == hands[0].evalCards[0])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[1])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[2])
							{
								flag = 1;
							}
							break;

						case 106:
						case 107:
						case 108:
						case 109:
						case 111:
						case 112:
							if (hands[0].dealtCards[i] == hands[0].evalCards[0])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[1])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[2])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[3])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[4])
							{
								flag = 1;
							}
							break;

						case 110:
							if (hands[0].dealtCards[i] == hands[0].evalCards[0])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[1])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[2])
							{
								flag = 1;
							} else if (hands[0].dealtCards[i] == hands[0].evalCards[3])
							{
								flag = 1;
							}
							break;

						default:
							break;
					}

					// flag 0 means the card belongs to the hand and stays level; otherwise bit 1
					// drops it five pixels. A pair keeps two cards up, trips three, two pair and
					// quads four, and the five-card hands five.
					drawTableCard(0, i, hands[0].dealtCards[i], flag != 0 ? 0 : 1, Renderer.mainGraphics);
				}
			}
		}

		// turnPhase 0 makes paint pick the next seat. keyFlags[2] counts turns taken from
		// leadSeat, and keyFlags[3] is the per-action animation frame.
		turnPhase = 0;
		keyFlags[2] = 0;
		keyFlags[3] = 0;

		studState = 26;
	}

	/**
	 * Shows the action word (string 153 + action) and the amount in display units beside the seat:
	 * near seat 0's row, at the left edge for seat 1, near the top for seat 2, and at the right
	 * edge for seat 3. Amount 2500 with action 2 reads string 155 then $ 250.
	 */
	private static void drawBetLabel(int seatIdx, long amount, int action)
	{
		String label = Strings.text(action + 153) + " $ " + Renderer.formatSigned(amount / 10L);
		int labelW = 10 + Renderer.fontShadow.getStringWidth(label);
		int labelH = 20;

		int labelX = 0;
		int labelY = 0;

		switch (seatIdx)
		{
			case 0:
				labelX = seatLayout[0] + (23 + 6 * seatLayout[2]) / 2;
				labelY = Renderer.clipHeight - 14 - 14;
				break;

			case 1:
				labelX = 10 + labelW / 2;
				labelY = seatLayout[5] + (29 + 6 * seatLayout[7]) / 2;
				break;

			case 2:
				labelX = seatLayout[8] + (23 + 6 * seatLayout[10]) / 2;
				labelY = 14;
				break;

			case 3:
				labelX = Renderer.clipWidth - 10 - labelW / 2;
				labelY = seatLayout[13] + (29 + 6 * seatLayout[15]) / 2;
				break;

			default:
				break;
		}

		Renderer.drawFramedRect(labelX - labelW / 2, labelY - labelH / 2, labelW, labelH, 5, 5, 12632256, 2105376);
		Renderer.fontShadow.drawString(label, labelX, labelY, 3);
	}

	/**
	 * Draws one of six option buttons in a 3-by-2 grid of 40-pixel buttons with one-pixel gaps.
	 * Box 4 sits in column 1, row 1, at x 1 + 1 + 40 = 42 and y 1 + 1 + rowHeight. Colour 14 marks
	 * enabled, 15 disabled, and 16 the blink frames of the selection; the text id is 159 + box.
	 */
	private void drawActionBox(int box, int enabled)
	{
		int rowHeight = ImageCache.getHeight(14);
		int boxX = (Renderer.clipWidth - 124) / 2;
		int boxY = (Renderer.clipHeight - ((rowHeight << 1) + 3)) / 2;

		int col = box % 3;
		int localX = 1 + col + col * 40;

		int row = box / 3;
		int localY = 1 + row + row * rowHeight;

		int colorIdx = enabled == 0 ? 15 : 14;
		// The selection blinks only outside pause state 29, on ticks where bit 2 of animTick is
		// clear. Unselected boxes clear their entry in Renderer.lastIds.
		if (choice == box && studState != 29)
		{
			// blink the selected option
			if ((Renderer.animTick & 4) == 0)
			{
				colorIdx = 16;
			}
		} else {
			Renderer.lastIds[box] = 0;
		}

		Renderer.drawHorizontalTiles(boxX + localX, boxY + localY, 40, colorIdx, 5);
		Renderer.drawScrollingText(Renderer.fontMain, boxX + localX + 4, boxY + localY + rowHeight / 2, 32, box + 159, null, box, 21);
	}

	/**
	 * Applies seat 0's choice to the shared betting state. Actions are 0 check, 1 bet of betUnit,
	 * 2 call of toCall, 3 raise by a quarter of the pot, 4 raise by half, and 5 fold. A fold moves
	 * no money here and is marked after its animation. Every path ends with seat 0 owing nothing
	 * and turnPhase 2, the animation of the action.
	 */
	private void applyPlayerAction(int action)
	{
		if (action == 0)
		{
			// A check closes checking for everyone, opens calling, and stops seat 0 from raising
			// later in this round.
			for (int i = 0; i < 4; ++i)
			{
				hands[i].canCheck = 0;
				hands[i].canCall = 1;
			}

			hands[0].canRaise = 0;
		} else if (action == 1)
		{
			// A bet sets every seat's debt to one unit, and seat 0's own debt is cleared at the
			// end. The stake is capped at the balance.
			for (int i = 0; i < 4; ++i)
			{
				hands[i].canCheck = 0;
				hands[i].canBet = 0;
				hands[i].canCall = 1;
				hands[i].toCall = betUnit;
			}

			long stake = CasinoGame.money[0] < betUnit ? CasinoGame.money[0] : betUnit;
			pot += stake;
			hands[0].staked += stake;

			CasinoGame.money[0] -= stake;
			actionAmount += stake;
		} else if (action == 2)
		{
			hands[0].canRaise = 0;

			// A call larger than the balance takes the whole balance instead.
			if (hands[0].toCall > CasinoGame.money[0])
			{
				pot += CasinoGame.money[0];
				hands[0].staked += CasinoGame.money[0];
				actionAmount += CasinoGame.money[0];
				CasinoGame.money[0] = 0L;
			} else {
				pot += hands[0].toCall;
				CasinoGame.money[0] -= hands[0].toCall;
				hands[0].staked += hands[0].toCall;
				actionAmount += hands[0].toCall;
			}
		} else if (action == 4 || action == 3)
		{
			// A raise first pays the current debt uncapped. Paint disables both raise buttons when
			// toCall exceeds the balance, so this path is reached only when the debt can be paid.
			pot += hands[0].toCall;
			CasinoGame.money[0] -= hands[0].toCall;
			hands[0].staked += hands[0].toCall;
			actionAmount += hands[0].toCall;

			long raise;
			if (action == 4)
			{
				// The raise comes from the pot after the call, rounded down to a multiple of 10
				// and capped at the balance. With pot 1230, a quarter is 307 and becomes 300; half
				// is 615 and becomes 610.
				raise = pot >> 1;
			} else {
				raise = pot >> 2;
			}

			raise /= 10L;
			raise *= 10L;

			if (raise > CasinoGame.money[0])
			{
				raise = CasinoGame.money[0];
				CasinoGame.money[0] = 0L;
			} else {
				CasinoGame.money[0] -= raise;
			}

			pot += raise;
			hands[0].staked += raise;
			actionAmount += raise;

			// Every seat, the raiser included, owes the raise on top of any earlier debt; the
			// raiser's own debt is cleared below.
			for (int i = 0; i < 4; ++i)
			{
				hands[i].canCheck = 0;
				hands[i].canBet = 0;
				hands[i].canCall = 1;
				hands[i].toCall += raise;
			}

			// raiseCount makes style 1 opponents fold instead of calling after more than two
			// raises.
			raiseCount += 1L;
		}

		hands[0].toCall = 0L;
		turnPhase = 2;
	}

	/**
	 * Draws the pot box at the top-left edge and seat 0's balance at the bottom right above its
	 * row, both in display units (stored value / 10).
	 */
	private static void drawBalances()
	{
		String potLabel = "$ " + Renderer.formatSigned(pot / 10L);
		int potWidth = 6 + Renderer.fontShadow.getStringWidth(potLabel);
		int potHeight = 14;

		Renderer.drawFramedRectColors(-1, 29, potWidth, potHeight, 12632256, 2105376);
		Renderer.fontShadow.drawString(potLabel, 2, 29 + (potHeight >> 1), 6);

		String moneyLabel = "$ " + Renderer.formatSigned(CasinoGame.money[0] / 10L);
		int moneyWidth = 6 + Renderer.fontShadow.getStringWidth(moneyLabel);
		int moneyHeight = 14;
		int moneyY = Renderer.clipHeight - 14 - 29 - 14;
		int moneyX = Renderer.clipWidth - moneyWidth + 1;

		Renderer.drawFramedRectColors(moneyX, moneyY, moneyWidth, moneyHeight, 12632256, 2105376);
		Renderer.fontShadow.drawString(moneyLabel, Renderer.clipWidth - 2, moneyY + (moneyHeight >> 1), 10);
	}

	/**
	 * Starts the reveal of the seventh card. keyFlags[3] is the y of the card back covering it, 20
	 * pixels above the centre; keyFlags[2] is a blink counter; keyFlags[1] is the delay after the
	 * player confirms.
	 */
	private void enterLastCardPeek()
	{
		pickConfirmed = 0;
		keyFlags[3] = Renderer.halfHeight - 20;
		keyFlags[1] = 0;
		keyFlags[2] = 0;
		studState = 27;
	}

	/**
	 * Settles the hand. The winner is the non-folded seat with the lowest finalPlace, kept in
	 * keyFlags[0] and leadSeat. A winner with money left collects every other stake. An all-in
	 * winner collects at most its own stake from each seat, and the excess goes back to the
	 * best-placed other seat still in. With two or more seats left, the opponents' cards are
	 * turned face up.
	 */
	private void enterShowdown()
	{
		boolean found = false;
		long shortfall = 0L;

		// the best-ranked seat still in the game wins
		for (int i = 0; i < 4; i++)
		{
			for (int seat = 0; seat < 4; ++seat)
			{
				if (hands[seat].finalPlace == i && !hands[seat].folded)
				{
					found = true;
					keyFlags[0] = seat;
					break;
				}
			}

			if (found)
			{
				break;
			}
		}

		leadSeat = keyFlags[0];
		winAmount = 0L;

		// A balance of zero or less marks the winner as all-in.
		if (CasinoGame.money[hands[keyFlags[0]].accountId] <= 0L)
		{
			// an all-in winner only takes as much from each seat as it put in
			for (int j = 0; j < 4; j++)
			{
				if (j != keyFlags[0])
				{
					// Winner staked 500, others 800, 300 and 200: winAmount is 500 + 300 + 200 =
					// 1000, and shortfall 300 goes to the best-placed other seat still in, if
					// there is one.
					if (hands[j].staked > hands[keyFlags[0]].staked)
					{
						shortfall += hands[j].staked - hands[keyFlags[0]].staked;
						winAmount += hands[keyFlags[0]].staked;
					} else {
						winAmount += hands[j].staked;
					}
				}
			}

			if (shortfall != 0L)
			{
				boolean refunded = false;

				for (int i = 1; i < 4; ++i)
				{
					for (int seat = 0; seat < 4; ++seat)
					{
						if (hands[seat].finalPlace == i && !hands[seat].folded && seat != keyFlags[0])
						{
							CasinoGame.money[hands[seat].accountId] += shortfall;
							refunded = true;
							break;
						}
					}

					if (refunded)
					{
						break;
					}
				}
			}
		} else {
			// Otherwise the winner takes all four stakes minus its own; its own stake is returned
			// separately below.
			winAmount = hands[0].staked + hands[1].staked + hands[2].staked + hands[3].staked - hands[keyFlags[0]].staked;
		}

		keyFlags[4] = 0;

		// keyFlags[4] counts the seats still in. It decides whether opponents' cards are revealed
		// and whether hand names appear on the result panels.
		for (int i = 0; i < 4; ++i)
		{
			if (!hands[i].folded)
			{
				++keyFlags[4];
			}
		}

		// cardCount serves as the drawing position for drawSeatCard and ends at 7.
		for (int seat = 1; seat < 4; ++seat)
		{
			if (!hands[seat].folded && keyFlags[4] >= 2)
			{
				cardCount = 0;

				while (cardCount < 7)
				{
					drawSeatCard(seat, 0);
					++cardCount;
				}
			}
		}

		// keyFlags[1] is the result-screen phase: 0 winner box, 1 seat panels, 2 broke markers. An
		// uncontested hand starts at the panels.
		if (keyFlags[4] >= 2)
		{
			keyFlags[1] = 0;
		} else {
			keyFlags[1] = 1;
		}

		// The winner is paid its winnings plus its own stake back.
		CasinoGame.money[hands[keyFlags[0]].accountId] += winAmount;
		CasinoGame.money[hands[keyFlags[0]].accountId] += hands[keyFlags[0]].staked;

		if (keyFlags[0] == 0)
		{
			CasinoGame.scheduleSong(139, false);
		} else {
			CasinoGame.scheduleSong(140, false);
		}

		keyFlags[2] = 0;
		studState = 28;
	}

	/**
	 * Draws a seat's result panel: a frame image, the portrait (row 24 for the winner, 48 for
	 * others), a ribbon grown in 8-pixel tiles to fit the amount, and the hand name for seats that
	 * stayed in a contested hand. Seats 0 and 1 grow rightward from x, seats 2 and 3 leftward. The
	 * amount reads + winnings for the winner and - stake for others.
	 */
	private void drawPlayerPanel(int x, int y, int seat)
	{
		long winnings = keyFlags[0] == seat ? winAmount : hands[seat].staked;

		String label = (keyFlags[0] == seat ? "+" : "-") + Renderer.formatSigned(winnings / 10L) + " $";
		int labelW = Renderer.fontShadow.getStringWidth(label);

		int accentId = keyFlags[0] == seat ? 74 : 73;

		boolean isLeft = (seat == 0 || seat == 1);

		int cardX = x;
		// The end piece covers the first 8 pixels of text, and tiles are added until the rest is
		// covered: a 30-pixel label leaves 22, which takes three tiles.
		labelW -= 8;

		if (isLeft)
		{
			Renderer.drawSpriteClipped(cardX, y, accentId, 0, 0, 33, 31);
			Renderer.drawSpriteClipped(x + 2, y + 4, imageIds[seat], 0, (keyFlags[0] == seat ? 1 : 2) * 24, 23, 24);

			cardX += 33;

			int w = 0;
			while (w < labelW)
			{
				Renderer.drawSpriteClipped(cardX, y + 14, accentId, 9, 32, 8, 17);
				cardX += 8;
				w += 8;
			}

			Renderer.drawSpriteClipped(cardX, y + 14, accentId, 18, 32, 8, 17);

			Renderer.fontShadow.drawString(label, x + 28, y + 28, 36);

			if (!hands[seat].folded && keyFlags[4] >= 2)
			{
				drawLabel(31, y + 1, hands[seat].finalRank - 102, 20);
			}
		} else {
			cardX -= 33;

			Renderer.drawSpriteClipped(cardX, y, accentId, 34, 0, 33, 31);
			Renderer.drawSpriteClipped(cardX + 8, y + 4, imageIds[seat], 0, (keyFlags[0] == seat ? 1 : 2) * 24, 23, 24);

			cardX -= 8;

			int w = 0;
			while (w < labelW)
			{
				Renderer.drawSpriteClipped(cardX, y + 14, accentId, 9, 32, 8, 17);
				cardX -= 8;
				w += 8;
			}

			Renderer.drawSpriteClipped(cardX, y + 14, accentId, 0, 32, 8, 17);

			Renderer.fontShadow.drawString(label, x - 28, y + 28, 40);

			if (!hands[seat].folded && keyFlags[4] >= 2)
			{
				drawLabel(Renderer.clipWidth - 31, y + 1, hands[seat].finalRank - 102, 24);
			}
		}
	}

	/**
	 * Per-frame result display, with keyFlags[2] counting frames in the phase held in keyFlags[1].
	 * Phase 0 waits ten frames, then boxes the winner's portrait, hand name and five best cards at
	 * offsets i * 23 / 2 (0, 11, 23, 34, 46). Phase 1 shows all four seat panels, after ten frames
	 * if only the winner was left. Phase 2 plays a sound at frame 1 and marks each seat with no
	 * money, changing sprite row from frame 4.
	 */
	private void drawResultScreen()
	{
		Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

		if (keyFlags[1] == 0)
		{
			if (keyFlags[2] >= 10)
			{
				int boxH = 80;
				int boxY = (Renderer.clipHeight - 14 - boxH) / 2;

				drawFramedBox(Renderer.halfWidth - 60, boxY, 120, boxH, 4);
				boxY += 7;

				drawFramedBox(Renderer.halfWidth + 60 - 7 - 23 - 6, boxY, 28, 29, 3);
				Renderer.drawSpriteClipped(Renderer.halfWidth + 60 - 7 - 23 - 3, boxY + 3, imageIds[keyFlags[0]], 0, 24, 23, 24);

				drawLabel(Renderer.halfWidth - 60 + 42, boxY + 15, hands[keyFlags[0]].finalRank - 102, 3);

				for (int i = 0; i < 5; ++i)
				{
					int cardX = Renderer.halfWidth - 34 + i * 23 / 2;
					int cardY = boxY + 24 + 6 + 7;
					drawCard(hands[keyFlags[0]].bestCards[i], cardX, cardY);
				}
			}

			++keyFlags[2];
		} else if (keyFlags[1] == 1)
		{
			if (keyFlags[4] != 1 || keyFlags[2] >= 10)
			{
				// Four 31-pixel panels share the height: gap = (clipHeight - 14 - 124) / 3, so
				// clipHeight 208 gives 23.
				int gap = (Renderer.clipHeight - 14 - 124) / 3;

				drawPlayerPanel(0, Renderer.clipHeight - 14 - 31, 0);
				drawPlayerPanel(0, gap + 31, 1);
				drawPlayerPanel(Renderer.clipWidth, 0, 2);
				drawPlayerPanel(Renderer.clipWidth, Renderer.clipHeight - 14 - 31 - gap - 31, 3);
			} else {
				++keyFlags[2];
			}
		} else if (keyFlags[1] == 2)
		{
			if (keyFlags[2] == 1)
			{
				CasinoGame.scheduleSong(131, false);
			}

			int spriteY = 0;
			if (keyFlags[2] >= 4)
			{
				spriteY = 32;
			}

			// These offsets centre the 53-by-32 sprite across a seat's card row or column.
			int panelX = (23 + 6 * seatLayout[2] - 53) / 2;
			int panelY = (29 + 6 * seatLayout[7] - 32) / 2;

			if (CasinoGame.money[hands[0].accountId] <= 0L)
			{
				Renderer.drawSpriteClipped(seatLayout[0] + panelX, Renderer.clipHeight - 14 - 32 - 3, 11, 0, spriteY, 53, 32);
			}

			if (CasinoGame.money[hands[1].accountId] <= 0L)
			{
				Renderer.drawSpriteClipped(3, seatLayout[5] + panelY, 11, 0, spriteY, 53, 32);
			}

			if (CasinoGame.money[hands[2].accountId] <= 0L)
			{
				Renderer.drawSpriteClipped(seatLayout[8] + panelX, 3, 11, 0, spriteY, 53, 32);
			}

			if (CasinoGame.money[hands[3].accountId] <= 0L)
			{
				Renderer.drawSpriteClipped(Renderer.clipWidth - 53 - 3, seatLayout[13] + panelY, 11, 0, spriteY, 53, 32);
			}

			++keyFlags[2];
		}

		Renderer.pendingLeft = 0;
		Renderer.pendingRight = -1;
	}

	/**
	 * Ranks the face-up cards each seat shows, held in the first 2, 3 or 4 entries of cards at
	 * cardCount 4, 5 and 6 or 7, and sets leadSeat to the best showing. It also reorders those
	 * entries so a pair or trips comes first, letting the pick methods settle ties from fixed
	 * slots. handRanks uses the finalRank codes 102 to 110.
	 */
	private void rankHands()
	{
		for (int i = 0; i < 4; ++i)
		{
			handRanks[i] = 102;
		}

		switch (cardCount)
		{
			case 3:
				// With one up card, the highest rank leads and the higher value breaks a rank tie;
				// seats 0-1 and 2-3 are compared, then the two winners.
				leadSeat = pickHigherCard(pickHigherCard(0, 1, 0), pickHigherCard(2, 3, 0), 0);
				return;

			case 4:
				// A pair puts its higher value first; otherwise the higher rank goes first. No
				// seat can have folded yet, because betting first opens at four cards.
				for (int j = 0; j < 4; ++j)
				{
					if (hands[j].cards[0] % 13 == hands[j].cards[1] % 13)
					{
						handRanks[j] = 103;

						if (hands[j].cards[0] < hands[j].cards[1])
						{
							int temp = hands[j].cards[1];
							hands[j].cards[1] = hands[j].cards[0];
							hands[j].cards[0] = temp;
						}
					} else if (hands[j].cards[0] % 13 < hands[j].cards[1] % 13)
					{
						int temp = hands[j].cards[0];
						hands[j].cards[0] = hands[j].cards[1];
						hands[j].cards[1] = temp;
					}
				}

				leadSeat = pickBetterHand(pickBetterHand(0, 1), pickBetterHand(2, 3));
				return;

			case 5:
			{
				for (int j = 0; j < 4; ++j)
				{
					// Insertion sort of the three up cards by descending rank.
					for (int i = 1; i < 3; ++i)
					{
						for (int k = i; k > 0 && hands[j].cards[k] % 13 > hands[j].cards[k - 1] % 13; --k)
						{
							int temp = hands[j].cards[k - 1];
							hands[j].cards[k - 1] = hands[j].cards[k];
							hands[j].cards[k] = temp;
						}
					}
				}

				for (int j = 0; j < 4; ++j)
				{
					int same = 0;

					for (int k = 1; k < 3; ++k)
					{
						if (hands[j].cards[0] % 13 == hands[j].cards[k] % 13)
						{
							++same;
						}
					}

					// After sorting, a pair sits in slots 0-1, or in slots 1-2, where swapping
					// slots 0 and 2 brings it to the front: ranks 9, 5, 5 become 5, 5, 9.
					if (same == 2)
					{
						handRanks[j] = 105;
					} else if (same == 1)
					{
						handRanks[j] = 103;
					} else if (hands[j].cards[1] % 13 == hands[j].cards[2] % 13)
					{
						handRanks[j] = 103;

						int temp = hands[j].cards[2];
						hands[j].cards[2] = hands[j].cards[0];
						hands[j].cards[0] = temp;
					}
				}

				// Folded seats are passed over in the bracket: each half yields its only active
				// seat or the better of its two.
				if (hands[0].folded && hands[1].folded)
				{
					leadSeat = pickBetterHandKind(2, 3);
					return;
				}

				int firstWinner;
				if (!hands[0].folded && hands[1].folded)
				{
					firstWinner = 0;
				} else if (hands[0].folded && !hands[1].folded)
				{
					firstWinner = 1;
				} else {
					firstWinner = pickBetterHandKind(0, 1);
				}

				if (hands[2].folded && hands[3].folded)
				{
					leadSeat = firstWinner;
					return;
				}

				int secondWinner;
				if (!hands[2].folded && hands[3].folded)
				{
					secondWinner = 2;
				} else if (hands[2].folded && !hands[3].folded)
				{
					secondWinner = 3;
				} else {
					secondWinner = pickBetterHandKind(2, 3);
				}

				leadSeat = pickBetterHandKind(firstWinner, secondWinner);
				return;
			}

			// Four up cards are sorted by descending rank. The seventh card is dealt face down, so
			// at 7 the same four are ranked again without sorting.
			case 6:
				for (int j = 0; j < 4; ++j)
				{
					for (int i = 1; i < 4; ++i)
					{
						for (int k = i; k > 0 && hands[j].cards[k] % 13 > hands[j].cards[k - 1] % 13; --k)
						{
							int temp = hands[j].cards[k - 1];
							hands[j].cards[k - 1] = hands[j].cards[k];
							hands[j].cards[k] = temp;
						}
					}
				}
				// falls through: the sorted cards are ranked like the final ones

			case 7:
			{
				for (int i = 0; i < 4; ++i)
				{
					int same = 0;

					for (int k = 1; k < 4; ++k)
					{
						if (hands[i].cards[0] % 13 == hands[i].cards[k] % 13)
						{
							++same;
						}
					}

					// After sorting, slot 0 matching all three others is four of a kind, and
					// matching two is trips in slots 0-2. Trips in slots 1-3 are swapped with slot
					// 0 to lead: 9, 5, 5, 5 becomes 5, 5, 5, 9.
					if (same == 3)
					{
						handRanks[i] = 110;
					} else if (same == 2)
					{
						handRanks[i] = 105;
					} else if (same == 0 && hands[i].cards[1] % 13 == hands[i].cards[2] % 13
							&& hands[i].cards[1] % 13 == hands[i].cards[3] % 13)
					{
						handRanks[i] = 105;

						int temp = hands[i].cards[0];
						hands[i].cards[0] = hands[i].cards[3];
						hands[i].cards[3] = temp;
					}
				}

				for (int i = 0; i < 4; ++i)
				{
					if (handRanks[i] < 105)
					{
						// Pairs are moved to the front. 0-1 plus 2-3 is two pair, with the higher
						// value first in the top pair. A pair in 1-2 is brought forward by
						// swapping slots 0 and 2. A pair in 2-3 alone swaps the two halves: 9, 7,
						// 4, 4 becomes 4, 4, 9, 7.
						if (hands[i].cards[0] % 13 == hands[i].cards[1] % 13 && hands[i].cards[2] % 13 == hands[i].cards[3] % 13)
						{
							handRanks[i] = 104;

							if (hands[i].cards[0] < hands[i].cards[1])
							{
								int temp = hands[i].cards[0];
								hands[i].cards[0] = hands[i].cards[1];
								hands[i].cards[1] = temp;
							}
						} else if (hands[i].cards[0] % 13 == hands[i].cards[1] % 13)
						{
							handRanks[i] = 103;
						} else if (hands[i].cards[1] % 13 == hands[i].cards[2] % 13)
						{
							handRanks[i] = 103;

							int temp = hands[i].cards[0];
							hands[i].cards[0] = hands[i].cards[2];
							hands[i].cards[2] = temp;
						} else if (hands[i].cards[2] % 13 == hands[i].cards[3] % 13)
						{
							handRanks[i] = 103;

							int temp = hands[i].cards[0];
							int temp2 = hands[i].cards[1];
							hands[i].cards[0] = hands[i].cards[2];
							hands[i].cards[1] = hands[i].cards[3];
							hands[i].cards[2] = temp;
							hands[i].cards[3] = temp2;
						}
					}
				}

				if (hands[0].folded && hands[1].folded)
				{
					leadSeat = pickWinnerByRank(2, 3);
					return;
				}

				int firstWinner;
				if (!hands[0].folded && hands[1].folded)
				{
					firstWinner = 0;
				} else if (hands[0].folded && !hands[1].folded)
				{
					firstWinner = 1;
				} else {
					firstWinner = pickWinnerByRank(0, 1);
				}

				if (hands[2].folded && hands[3].folded)
				{
					leadSeat = firstWinner;
					return;
				}

				int secondWinner;
				if (!hands[2].folded && hands[3].folded)
				{
					secondWinner = 2;
				} else if (hands[2].folded && !hands[3].folded)
				{
					secondWinner = 3;
				} else {
					secondWinner = pickWinnerByRank(2, 3);
				}

				leadSeat = pickWinnerByRank(firstWinner, secondWinner);
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Compares one slot of two seats by rank, then by raw value when the ranks tie. Two different
	 * cards never tie, so the comparison always decides.
	 */
	private int pickHigherCard(int seat1, int seat2, int cardSlot)
	{
		int winner;

		if (hands[seat1].cards[cardSlot] % 13 == hands[seat2].cards[cardSlot] % 13)
		{
			winner = hands[seat1].cards[cardSlot] > hands[seat2].cards[cardSlot] ? seat1 : seat2;
		} else {
			winner = hands[seat1].cards[cardSlot] % 13 > hands[seat2].cards[cardSlot] % 13 ? seat1 : seat2;
		}

		return winner;
	}

	/**
	 * Two-card comparison: a higher code wins. Equal pairs compare the pair rank, then slot 0's
	 * value. Equal high cards compare slot 0's rank, slot 1's rank, then slot 0's value.
	 */
	private int pickBetterHand(int seat1, int seat2)
	{
		int winner = 0;

		if (handRanks[seat1] == handRanks[seat2])
		{
			if (handRanks[seat1] == 103)
			{
				winner = hands[seat1].cards[0] % 13 == hands[seat2].cards[0] % 13 ? (hands[seat1].cards[0] > hands[seat2].cards[0] ? seat1 : seat2) : (hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2);
			} else
			{
				winner = hands[seat1].cards[0] % 13 == hands[seat2].cards[0] % 13 ? (hands[seat1].cards[1] % 13 == hands[seat2].cards[1] % 13 ? (hands[seat1].cards[0] > hands[seat2].cards[0] ? seat1 : seat2) : (hands[seat1].cards[1] % 13 > hands[seat2].cards[1] % 13 ? seat1 : seat2)) : (hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2);
			}
		} else {
			winner = handRanks[seat1] > handRanks[seat2] ? seat1 : seat2;
		}

		return winner;
	}

	/**
	 * Three-card comparison: a higher code wins. Two trips never share a rank in one deck, so slot
	 * 0 alone decides them. Pairs compare the pair rank, then the kicker in slot 2 through
	 * pickHigherCard. High cards go through the loop below.
	 */
	private int pickBetterHandKind(int seat1, int seat2)
	{
		int winner = -1;

		if (handRanks[seat1] == handRanks[seat2])
		{
			if (handRanks[seat1] == 105)
			{
				winner = hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2;
			} else
			{
				if (handRanks[seat1] != 103)
				{
					// first differing rank decides, the suit of the top card breaks a full tie
					for (int k = 0; k < 3; ++k)
					{
						if (hands[seat1].cards[k] % 13 == hands[seat2].cards[k] % 13)
						{
							continue;
						}

						winner = hands[seat1].cards[k] % 13 > hands[seat2].cards[k] % 13 ? seat1 : seat2;
						break;
					}

					if (winner == -1)
					{
						winner = hands[seat1].cards[0] > hands[seat2].cards[0] ? seat1 : seat2;
					}

					return winner;
				}

				winner = hands[seat1].cards[0] % 13 == hands[seat2].cards[0] % 13 ? pickHigherCard(seat1, seat2, 2) : (hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2);
			}
		} else {
			winner = handRanks[seat1] > handRanks[seat2] ? seat1 : seat2;
		}

		return winner;
	}

	/**
	 * Four-card comparison: quads and trips by their group rank. Two pair compares the top pair,
	 * then the second pair in slot 2, then slot 0's value. One pair compares the pair rank, then
	 * slots 2 and 3, then slot 2's value. High cards are compared slot by slot.
	 */
	private int pickWinnerByRank(int seat1, int seat2)
	{
		int winner = -1;

		if (handRanks[seat1] == handRanks[seat2])
		{
			if (handRanks[seat1] == 110)
			{
				winner = hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2;
			} else if (handRanks[seat1] == 105)
			{
				winner = hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2;
			} else if (handRanks[seat1] == 104)
			{
				winner = hands[seat1].cards[0] % 13 == hands[seat2].cards[0] % 13 ? (hands[seat1].cards[2] % 13 == hands[seat2].cards[2] % 13 ? (hands[seat1].cards[0] > hands[seat2].cards[0] ? seat1 : seat2) : (hands[seat1].cards[2] % 13 > hands[seat2].cards[2] % 13 ? seat1 : seat2)) : (hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2);
			} else if (handRanks[seat1] == 103)
			{
				winner = hands[seat1].cards[0] % 13 == hands[seat2].cards[0] % 13 ? (hands[seat1].cards[2] % 13 == hands[seat2].cards[2] % 13 ? (hands[seat1].cards[3] % 13 == hands[seat2].cards[3] % 13 ? (hands[seat1].cards[2] > hands[seat2].cards[2] ? seat1 : seat2) : (hands[seat1].cards[3] % 13 > hands[seat2].cards[3] % 13 ? seat1 : seat2)) : (hands[seat1].cards[2] % 13 > hands[seat2].cards[2] % 13 ? seat1 : seat2)) : (hands[seat1].cards[0] % 13 > hands[seat2].cards[0] % 13 ? seat1 : seat2);
			} else
			{
				for (int k = 0; k < 4; ++k)
				{
					if (hands[seat1].cards[k] % 13 == hands[seat2].cards[k] % 13)
					{
						continue;
					}

					winner = hands[seat1].cards[k] % 13 > hands[seat2].cards[k] % 13 ? seat1 : seat2;
					break;
				}

				if (winner == -1)
				{
					winner = hands[seat1].cards[0] > hands[seat2].cards[0] ? seat1 : seat2;
				}

				return winner;
			}
		} else {
			winner = handRanks[seat1] > handRanks[seat2] ? seat1 : seat2;
		}

		return winner;
	}

	/**
	 * Opens a betting round: every seat may check, bet or raise, nobody owes anything and turn
	 * counts restart. Paint's open-round test reads a turn count of 0 as a seat still to act.
	 */
	private void resetBetting()
	{
		for (int i = 0; i < 4; i++)
		{
			hands[i].canBet = 1;
			hands[i].canRaise = 1;
			hands[i].canCheck = 1;
			hands[i].canCall = 0;
			hands[i].turnCount = 0;

			hands[i].toCall = 0L;
		}

		raiseCount = 0L;
	}

	/**
	 * Picks and applies an opponent's action. On the seat's first turn of each round it picks a
	 * style (strategy) from its final seven-card code, the visible handRanks of all seats and
	 * random draws. Each turn then maps that style and the seat's current permissions to an
	 * action. Money moves as in applyPlayerAction, and the code is returned for the animation and
	 * sound.
	 */
	private int chooseAiAction(int seat)
	{
		int action = -1;

		++hands[seat].turnCount;
		// Raising is shut on a seat's third turn in any round, and already on its second turn when
		// four cards are out.
		if (hands[seat].turnCount == 3)
		{
			hands[seat].canRaise = 0;
		}

		if (cardCount == 4 && hands[seat].turnCount == 2)
		{
			hands[seat].canRaise = 0;
		}

		// choose a playing style on the first turn of each round
		if (hands[seat].turnCount == 1)
		{
			switch (cardCount)
			{
				// Four cards: style 4 one time in three, otherwise style 3.
				case 4:
				{
					int rand = Math.abs(Renderer.random.nextInt() % 3);
					if (rand == 0)
					{
						hands[seat].strategy = 4;
					} else {
						hands[seat].strategy = 3;
					}
					break;
				}

				case 5:
				{
					// threeKindCount counts opponents, folded or not, whose three up cards are
					// trips; a count above zero overrides the style chosen next.
					int threeKindCount = 0;

					for (int i = 0; i < 4; i++)
					{
						if (handRanks[i] == 105 && i != seat)
						{
							++threeKindCount;
						}
					}

					// Below two pair, a showing pair gives style 3; otherwise a draw of 0, 1 or 2
					// gives style 2, 3 or 1.
					if (hands[seat].finalRank < 104)
					{
						int rand = Math.abs(Renderer.random.nextInt() % 3);

						if (handRanks[seat] == 103)
						{
							hands[seat].strategy = 3;
						} else if (rand != 0)
						{
							if (rand == 1)
							{
								hands[seat].strategy = 3;
							} else
							{
								hands[seat].strategy = 1;
							}
						} else
						{
							hands[seat].strategy = 2;
						}
					} else if (hands[seat].finalRank < 108)
					{
						// Two pair up to the straight topped by rank 12: a showing pair gives
						// style 4; otherwise a 0..6 draw decides. With selection[1] 0, 6 gives 4,
						// 3..5 give 3, 1..2 give 2 and 0 gives 1; on other tables, 4..6 give 4,
						// 1..3 give 3 and 0 gives 1.
						if (handRanks[seat] == 103)
						{
							hands[seat].strategy = 4;
						} else {
							int rand = Math.abs(Renderer.random.nextInt() % 7);
							if (CasinoGame.selection[1] == 0)
							{
								if (rand > 5)
								{
									hands[seat].strategy = 4;
								} else if (rand > 2)
								{
									hands[seat].strategy = 3;
								} else if (rand <= 0)
								{
									hands[seat].strategy = 1;
								} else
								{
									hands[seat].strategy = 2;
								}
							} else if (rand > 3)
							{
								hands[seat].strategy = 4;
							} else if (rand >= 1)
							{
								hands[seat].strategy = 3;
							} else if (rand != 1)
							{
								hands[seat].strategy = 1;
							} else
							{
								hands[seat].strategy = 2;
							}
						}
					} else {
						// Flush or better: a draw of 4..6 gives style 4, 1..3 gives 3, and 0 gives
						// 2.
						int rand = Math.abs(Renderer.random.nextInt() % 7);
						if (rand > 3)
						{
							hands[seat].strategy = 4;
						} else if (rand > 0)
						{
							hands[seat].strategy = 3;
						} else {
							hands[seat].strategy = 2;
						}
					}

					// Facing showing trips, a seat holding trips or better picks style 1 one time
					// in four, else 2; weaker seats pick style 0 one time in four, else 1.
					if (threeKindCount > 0)
					{
						if (hands[seat].finalRank >= 105)
						{
							int rand = Math.abs(Renderer.random.nextInt() % 4);
							if (rand == 0)
							{
								hands[seat].strategy = 1;
							} else {
								hands[seat].strategy = 2;
							}
						} else {
							int rand = Math.abs(Renderer.random.nextInt() % 4);
							if (rand == 0)
							{
								hands[seat].strategy = 0;
							} else {
								hands[seat].strategy = 1;
							}
						}
					}
					break;
				}

				case 6:
				{
					// stronger counts active opponents whose showing code beats this seat's final
					// code, or equals it with a higher top showing rank than this seat's best
					// card. equal counts every active opponent with an equal showing code.
					int stronger = 0;
					int equal = 0;

					for (int i = 0; i < 4; i++)
					{
						if (!hands[i].folded && handRanks[i] >= hands[seat].finalRank && i != seat)
						{
							if (handRanks[i] == hands[seat].finalRank)
							{
								if (hands[i].cards[0] % 13 > hands[seat].bestCards[0] % 13)
								{
									++stronger;
								}

								++equal;
							} else {
								++stronger;
							}
						}
					}

					// When outshown, straights or better play style 3, two pair or trips style 2,
					// and lower hands style 1 when the counters match; otherwise a one-in-four
					// draw gives 1, else 0.
					if (stronger > 0)
					{
						if (hands[seat].finalRank >= 106)
						{
							hands[seat].strategy = 3;
							break;
						}

						if (hands[seat].finalRank >= 104)
						{
							hands[seat].strategy = 2;
							break;
						}

						if (stronger == equal)
						{
							hands[seat].strategy = 1;
							break;
						}

						int rand = Math.abs(Renderer.random.nextInt() % 4);
						if (rand == 0)
						{
							hands[seat].strategy = 1;
						} else {
							hands[seat].strategy = 0;
						}
						break;
					}

					// When not outshown, a pair plays style 2, and no pair plays 2 one time in
					// four, else 1. Higher hands draw 0..4: 3 or 4 give style 4, 1 or 2 give 3,
					// and 0 gives 6.
					if (hands[seat].finalRank == 103)
					{
						hands[seat].strategy = 2;
						break;
					}

					if (hands[seat].finalRank == 102)
					{
						int rand = Math.abs(Renderer.random.nextInt() % 4);
						if (rand == 0)
						{
							hands[seat].strategy = 2;
						} else {
							hands[seat].strategy = 1;
						}
						break;
					}

					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand > 2)
					{
						hands[seat].strategy = 4;
					} else if (rand > 0)
					{
						hands[seat].strategy = 3;
					} else
					{
						hands[seat].strategy = 6;
					}
					break;
				}

				case 7:
				{
					// stronger counts active opponents whose four up cards beat this seat's final
					// code, or tie it with a higher top rank than this seat's best card.
					int stronger = 0;

					for (int i = 0; i < 4; i++)
					{
						if (!hands[i].folded && handRanks[i] >= hands[seat].finalRank && i != seat
								&& (handRanks[i] != hands[seat].finalRank || hands[i].cards[0] % 13 > hands[seat].bestCards[0] % 13))
						{
							++stronger;
						}
					}

					// Each successful branch below leaves the switch with break. A seat that is
					// outshown, or holds no pair and misses its one-in-four draw, falls through to
					// style 0.
					if (stronger < 1)
					{
						if (hands[seat].finalRank >= 108)
						{
							int rand = Math.abs(Renderer.random.nextInt() % 3);
							if (rand == 0)
							{
								hands[seat].strategy = 6;
							} else {
								hands[seat].strategy = 4;
							}
							break;
						}

						if (hands[seat].finalRank >= 105)
						{
							// Codes 105 to 107 with finalPlace 1, the second-best seat at the
							// table, draw style 4 or 3 evenly; otherwise style 4, 3 or 2 by
							// thirds.
							if (hands[seat].finalPlace == 1)
							{
								int rand = Math.abs(Renderer.random.nextInt() % 2);
								if (rand == 1)
								{
									hands[seat].strategy = 4;
								} else {
									hands[seat].strategy = 3;
								}
								break;
							}

							int rand = Math.abs(Renderer.random.nextInt() % 3);
							if (rand == 0)
							{
								hands[seat].strategy = 4;
							} else if (rand == 1)
							{
								hands[seat].strategy = 3;
							} else {
								hands[seat].strategy = 2;
							}
							break;
						}

						if (hands[seat].finalRank == 104)
						{
							// Two pair with a top pair above rank 9 draws style 4, 3 or 2; lower
							// two pair draws 3, 2 or 1.
							if (hands[seat].bestCards[0] % 13 > 9)
							{
								int rand = Math.abs(Renderer.random.nextInt() % 3);
								if (rand == 0)
								{
									hands[seat].strategy = 4;
								} else if (rand == 1)
								{
									hands[seat].strategy = 3;
								} else {
									hands[seat].strategy = 2;
								}
								break;
							}

							int rand = Math.abs(Renderer.random.nextInt() % 3);
							if (rand == 0)
							{
								hands[seat].strategy = 3;
							} else if (rand == 1)
							{
								hands[seat].strategy = 2;
							} else {
								hands[seat].strategy = 1;
							}
							break;
						}

						if (hands[seat].finalRank == 103)
						{
							int rand = Math.abs(Renderer.random.nextInt() % 4);
							if (rand == 0)
							{
								hands[seat].strategy = 2;
							} else {
								hands[seat].strategy = 1;
							}
							break;
						}

						int rand = Math.abs(Renderer.random.nextInt() % 4);
						if (rand == 0)
						{
							hands[seat].strategy = 1;
							break;
						}
					}

					hands[seat].strategy = 0;
					break;
				}

				default:
					break;
			}
		}

		// pick the action for this turn from the style
		switch (hands[seat].strategy)
		{
			// Style 0: when free to check, it folds one time in five, checks on 3 or 4, and bets
			// on 1 or 2. When it cannot check but may bet, it bets one time in four, folds one in
			// four and calls otherwise. Facing a bet it folds.
			case 0:
				if (hands[seat].canCheck == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand == 0)
					{
						action = 5;
						break;
					}

					if (rand > 2)
					{
						action = 0;
						break;
					}

					// A balance of zero or less swaps any action that needs money for its
					// fallback: check when checking is open, call otherwise.
					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 1;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 4);
					if (rand == 0)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 1;
						break;
					}

					if (rand <= 1)
					{
						action = 5;
						break;
					}

					action = 2;
					break;
				}

				action = 5;
				break;

			// Style 1: checks three times in five and bets otherwise. When it may bet but not
			// check, it bets two times in five and calls otherwise. After a bet or raise it calls
			// while raiseCount is at most 2, then folds.
			case 1:
				if (hands[seat].canCheck == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand > 1)
					{
						action = 0;
						break;
					}

					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 1;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand <= 1)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 1;
						break;
					}

					action = 2;
					break;
				}

				if (raiseCount > 2L)
				{
					action = 5;
					break;
				}

				action = 2;
				break;

			// Style 2: when free to check, it raises a quarter two times in five, checks one in
			// five and bets two in five. When it may bet, it raises a quarter two in five, bets
			// one in five and calls otherwise. After a bet it calls, raising a quarter one time in
			// five when allowed and the debt is below its balance.
			case 2:
			{
				if (hands[seat].canCheck == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand < 2)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 3;
						break;
					}

					if (rand < 3)
					{
						action = 0;
						break;
					}

					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 1;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand < 2)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 3;
						break;
					}

					if (rand < 3)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 1;
						break;
					}

					action = 2;
					break;
				}

				int rand = Math.abs(Renderer.random.nextInt() % 5);
				if (hands[seat].canRaise == 1)
				{
					if (rand == 4)
					{
						action = hands[seat].toCall >= CasinoGame.money[hands[seat].accountId] ? 2 : 3;
						break;
					}

					action = 2;
					break;
				}

				action = 2;
				break;
			}

			// Style 3: three times in five a quarter-pot raise, one time a half-pot raise, and one
			// time a bet, or a call when betting is shut. When raising is shut or the debt exceeds
			// the balance, it calls.
			case 3:
				if (hands[seat].canCheck == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand == 0)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 1;
						break;
					}

					if (rand == 1)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 4;
						break;
					}

					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 3;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand == 0)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 1;
						break;
					}

					if (rand == 1)
					{
						action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 4;
						break;
					}

					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 3;
					break;
				}

				if (hands[seat].canRaise == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 5);
					if (rand != 0)
					{
						if (rand == 1)
						{
							action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 4;
							break;
						}

						action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 3;
						break;
					}

					action = 2;
					break;
				}

				action = 2;
				break;

			// Style 4 pushes: a half-pot raise when checking is open, a quarter-pot raise when
			// only betting is, and after a bet a quarter one time in three, otherwise half.
			case 4:
				if (hands[seat].canCheck == 1)
				{
					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 4;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 3;
					break;
				}

				if (hands[seat].canRaise == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 3);
					if (rand == 0)
					{
						action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 3;
						break;
					}

					action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 4;
					break;
				}

				action = 2;
				break;

			// Style 6 bets out while betting is open, then raises like style 4 once facing a bet.
			case 6:
				if (hands[seat].canCheck == 1)
				{
					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 0 : 1;
					break;
				}

				if (hands[seat].canBet == 1)
				{
					action = 0L >= CasinoGame.money[hands[seat].accountId] ? 2 : 1;
					break;
				}

				if (hands[seat].canRaise == 1)
				{
					int rand = Math.abs(Renderer.random.nextInt() % 3);
					if (rand == 0)
					{
						action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 3;
						break;
					}

					action = hands[seat].toCall > CasinoGame.money[hands[seat].accountId] ? 2 : 4;
					break;
				}

				action = 2;
				break;

			default:
				break;
		}

		// Same bookkeeping as applyPlayerAction, except a check shuts the checker's own raise and
		// a call shuts both its bet and its raise for the round.
		if (action == 0)
		{
			for (int i = 0; i < 4; i++)
			{
				hands[i].canCheck = 0;
				hands[i].canCall = 1;
			}

			hands[seat].canRaise = 0;
		} else if (action == 1)
		{
			for (int i = 0; i < 4; i++)
			{
				hands[i].canCheck = 0;
				hands[i].canBet = 0;
				hands[i].canCall = 1;
				hands[i].toCall = betUnit;
			}

			// The stake is capped at the balance, and a short balance is emptied.
			long stake = CasinoGame.money[hands[seat].accountId] < betUnit ? CasinoGame.money[hands[seat].accountId] : betUnit;
			pot += stake;
			hands[seat].staked += stake;
			actionAmount = stake;

			if (CasinoGame.money[hands[seat].accountId] < betUnit)
			{
				CasinoGame.money[hands[seat].accountId] = 0L;
			} else
			{
				CasinoGame.money[hands[seat].accountId] -= betUnit;
			}
		} else if (action == 2)
		{
			hands[seat].canBet = 0;
			hands[seat].canRaise = 0;

			if (hands[seat].toCall > CasinoGame.money[hands[seat].accountId])
			{
				pot += CasinoGame.money[hands[seat].accountId];
				hands[seat].staked += CasinoGame.money[hands[seat].accountId];
				actionAmount += CasinoGame.money[hands[seat].accountId];
				CasinoGame.money[hands[seat].accountId] = 0L;
			} else {
				pot += hands[seat].toCall;
				CasinoGame.money[hands[seat].accountId] -= hands[seat].toCall;
				hands[seat].staked += hands[seat].toCall;
				actionAmount += hands[seat].toCall;
			}
		} else if (action == 4 || action == 3)
		{
			pot += hands[seat].toCall;
			CasinoGame.money[hands[seat].accountId] -= hands[seat].toCall;
			hands[seat].staked += hands[seat].toCall;
			actionAmount += hands[seat].toCall;

			long raise;

			if (action == 4)
			{
				raise = pot >> 1;
			} else {
				raise = pot >> 2;
			}

			// Same rounding as for seat 0: the pot after the call, quartered or halved, cut to a
			// multiple of 10 and capped at the balance.
			raise /= 10L;
			raise *= 10L;

			if (raise > CasinoGame.money[hands[seat].accountId])
			{
				raise = CasinoGame.money[hands[seat].accountId];
				CasinoGame.money[hands[seat].accountId] = 0L;
			} else {
				CasinoGame.money[hands[seat].accountId] -= raise;
			}

			pot += raise;
			hands[seat].staked += raise;

			actionAmount += raise;
			for (int i = 0; i < 4; i++)
			{
				hands[i].canCheck = 0;
				hands[i].canBet = 0;
				hands[i].canCall = 1;
				hands[i].toCall += raise;
			}

			raiseCount += 1L;
		}

		// The actor owes nothing after acting, including the debt a bet or raise just set for
		// every seat.
		hands[seat].toCall = 0L;
		return action;
	}

	/**
	 * Shown while the hand runs without animation. The bar fills 23 pixels per card past the
	 * third, so cardCount 5 shows 46 of 92.
	 */
	private static void drawPleaseWait()
	{
		String label = Strings.text(232);

		int panelW = 10 + Renderer.fontShadow.getStringWidth(label);
		int panelH = 22;

		Renderer.drawFramedRect(Renderer.halfWidth - panelW / 2, Renderer.halfHeight - panelH / 2, panelW, panelH, 10, 10, 9436928, 0);
		Renderer.fontShadow.drawString(label, Renderer.halfWidth, Renderer.halfHeight, 3);

		Renderer.fillRectColor(Renderer.halfWidth - 47, Renderer.halfHeight + 14, 92, 6, 0);
		Renderer.fillRectColor(Renderer.halfWidth - 46, Renderer.halfHeight + 15, (cardCount - 3) * 23, 4, 9436928);

		Renderer.pendingCenter = 4;
	}

	/**
	 * Draws one frame of the current studState and advances its counters. States 26, 998 and 999
	 * also run betting and dealing logic here, and every frame ends with the soft keys.
	 */
	public final void paint()
	{
		switch (studState)
		{
			case -1:
			{
				switch (loadingScreen)
				{
					case 5:
						// Loading step 2 seats the opponents and sets their portrait ids: floor 0
						// uses 78 + accountId - 1, other floors 83 + accountId - 6. Slots 4 and 6
						// get images 18 and 19.
						if (loadingStep == 2)
						{
							pickOpponents();
							imageIds[0] = 56;

							if (CasinoGame.floor == 0)
							{
								for (int i = 1; i < 4; ++i)
								{
									imageIds[i] = 78 + hands[i].accountId - 1;
								}
							} else {
								for (int i = 1; i < 4; ++i)
								{
									imageIds[i] = 83 + hands[i].accountId - 5 - 1;
								}
							}

							imageIds[4] = 18;
							imageIds[6] = 19;
							break;
						}

						// From step 4, once more than five ticks have passed and selection[1] is 0
						// or 1, broke seats are replaced and the first hand starts, which leaves
						// state -1.
						if (loadingStep > 3 && CasinoGame.stateTicks > 5 && CasinoGame.selection[1] < 2)
						{
							replaceBrokeSeats();
							firstHand = 1;
							startRound();
						}
						break;

					case 10:
						// Loading screen 10 leaves the table at its first step: state 10 is saved
						// and loading 2 begins.
						if (loadingStep == 1)
						{
							CasinoGame.state = 10;
							CasinoGame.saveGame();
							CasinoGame.beginLoading(2);
						}
						break;

					default:
						break;
				}

				++loadingStep;
				CasinoGame.drawLoadingBar(++CasinoGame.stateTicks);
				break;
			}

			case 9:
			{
				// The panel state keeps the parked animation painting underneath; other parked
				// states show only the panel.
				switch (CasinoGame.pausedState)
				{
					case 23:
						animateAnte();
						break;

					case 24:
						animateDealing();
						break;

					case 28:
						drawResultScreen();
						break;

					default:
						break;
				}
				drawSeatInfo();
				break;
			}

			case 22:
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

				Renderer.pendingLeft = 0;
				Renderer.pendingRight = -1;

				// The title box and seat info appear only while no result code is pending.
				if (resultCode == 0)
				{
					PokerTable.drawTitleBox();
					if (infoPanel != 0)
					{
						drawSeatInfo();
					}
				}
				break;
			}

			case 23:
				animateAnte();
				break;

			case 24:
				animateDealing();
				break;

			// Up-card choice: the three first cards sit 33 pixels apart, and the chosen one is
			// framed in yellow and red.
			case 25:
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				drawBalances();

				int boxX = (Renderer.clipWidth - 109) / 2;
				int boxY = (Renderer.clipHeight - 49 - 14) / 2;

				drawFramedBox(boxX, boxY, 109, 49, 4);

				drawCard(hands[0].dealtCards[0], boxX + 10, boxY + 10);
				drawCard(hands[0].dealtCards[1], boxX + 23 + 20, boxY + 10);
				drawCard(hands[0].dealtCards[2], boxX + 46 + 30, boxY + 10);

				Renderer.drawRectOutlineColor(boxX + 10 - 2 + 33 * choice, boxY + 10 - 2, 26, 32, 16776960);
				Renderer.drawRectOutlineColor(boxX + 10 - 1 + 33 * choice, boxY + 10 - 1, 24, 30, 16711680);

				Renderer.pendingLeft = 0;
				Renderer.pendingRight = -1;
				break;
			}

			case 26:
			{
				int activeCount = 0;
				int bettingOpen = 0;

				// Picks the next turn after each completed action. turnSeat steps around from
				// leadSeat. The round stays open while two or more seats are in and one of them
				// owes money or has not acted yet.
				if (turnPhase == 0)
				{
					turnSeat = (leadSeat + keyFlags[2]) % 4;

					for (int seat = 0; seat < 4; ++seat)
					{
						if (!hands[seat].folded)
						{
							if (hands[seat].toCall != 0L || hands[seat].turnCount == 0)
							{
								bettingOpen = 1;
							}

							++activeCount;
						}
					}

					if (activeCount < 2)
					{
						bettingOpen = 0;
					}

					if (bettingOpen == 0)
					{
						// betting round is over
						turnPhase = 10;
						// Seven cards end the hand at the showdown and three folds end it early;
						// otherwise the next card is dealt.
						if (cardCount == 7)
						{
							enterShowdown();
						} else {
							int foldedCount = 0;

							for (int seat = 0; seat < 4; ++seat)
							{
								if (hands[seat].folded)
								{
									++foldedCount;
								}
							}

							if (foldedCount == 3)
							{
								enterShowdown();
							} else {
								enterDealing();
							}
						}
					} else {
						// A folded seat is skipped: turnPhase stays 0 and keyFlags[2] still
						// advances, so the next frame tries the following seat.
						if (!hands[turnSeat].folded)
						{
							actionAmount = 0L;

							if (turnSeat == 0)
							{
								// Seat 0 loses both raise buttons and the bet when it cannot cover
								// its debt or has nothing left, and the turn limits match
								// chooseAiAction. The preselected button is the half-pot raise,
								// else call, else fold. actionEnabled mirrors the flags for left
								// and right navigation.
								if (hands[0].toCall > CasinoGame.money[0])
								{
									hands[0].canRaise = 0;
									hands[0].canBet = 0;
								}

								if (CasinoGame.money[0] == 0L)
								{
									hands[0].canRaise = 0;
									hands[0].canBet = 0;
								}

								++hands[0].turnCount;

								if (cardCount == 4 && hands[0].turnCount == 2)
								{
									hands[0].canRaise = 0;
								}

								if (hands[0].turnCount == 3)
								{
									hands[0].canRaise = 0;
								}

								if (hands[0].canRaise == 1)
								{
									choice = 1;
								} else if (hands[0].canCall == 1) {
									choice = 2;
								} else {
									choice = 5;
								}

								actionEnabled[0] = hands[0].canRaise;
								actionEnabled[1] = hands[0].canRaise;
								actionEnabled[2] = hands[0].canCall;
								actionEnabled[3] = hands[0].canBet;
								actionEnabled[4] = hands[0].canCheck;
								actionEnabled[5] = 1;

								keyFlags[3] = 0;
								turnPhase = 1;
							} else {
								// Opponents decide at once; turnPhase 2 then animates the chip and
								// label.
								lastAction = chooseAiAction(turnSeat);
								turnPhase = 2;
								keyFlags[3] = 0;
							}
						}

						++keyFlags[2];
					}
				}

				if (turnPhase != 10)
				{
					Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
					drawBalances();

					Renderer.pendingLeft = 4;

					if (!hands[0].folded)
					{
						// Seat 0's hand label, in the lower-left corner: the partial evaluation
						// before seven cards, the final code after.
						int labelKind = cardCount < 7 ? evalResult : hands[0].finalRank;
						drawLabel(5, Renderer.clipHeight - 14 - 9, labelKind - 102, 6);
					}

					if (turnPhase == 1)
					{
						int rowHeight = ImageCache.getHeight(14);
						// 124 pixels hold three 40-pixel buttons with their gaps; the frame
						// extends 4 pixels beyond the buttons on each side.
						int boxX = -4 + (Renderer.clipWidth - 124) / 2;
						int boxY = -4 + (Renderer.clipHeight - ((rowHeight << 1) + 3)) / 2;

						drawFramedBox(boxX, boxY, Renderer.clipWidth - boxX * 2, Renderer.clipHeight - boxY * 2, 4);

						drawActionBox(0, hands[0].canRaise);
						drawActionBox(1, hands[0].canRaise);
						drawActionBox(2, hands[0].canCall);
						drawActionBox(3, hands[0].canBet);
						drawActionBox(4, hands[0].canCheck);
						drawActionBox(5, 1);

						Renderer.pendingLeft = 0;
					} else if (turnPhase == 2) {
						if (studState == 26)
						{
							++keyFlags[3];
						}

						if (keyFlags[3] == 1)
						{
							// Chip sprite row by amount in stored units: below 2000 row 0, below
							// 50000 row 1, below 700000 row 2, below 10000000 row 3, else row 4.
							// An amount of 2500 gives row 1.
							if (actionAmount < 2000L)
							{
								chipSize = 0;
							} else if (actionAmount < 50000L)
							{
								chipSize = 1;
							} else if (actionAmount < 700000L)
							{
								chipSize = 2;
							} else if (actionAmount < 10000000L)
							{
								chipSize = 3;
							} else {
								chipSize = 4;
							}

							// Sound id is 103 + action for seat 0. Opponents with voice 1 add 6;
							// others add 44 for seats 1 and 3 and 38 for seat 2.
							switch (turnSeat)
							{
								case 0:
									CasinoGame.scheduleSong(103 + lastAction, false);
									break;

								case 1:
								{
									if (hands[1].voice == 1)
									{
										CasinoGame.scheduleSong(103 + lastAction + 6, false);
									} else {
										CasinoGame.scheduleSong(103 + lastAction + 44, false);
									}
									break;
								}

								case 2:
								{
									if (hands[2].voice == 1)
									{
										CasinoGame.scheduleSong(103 + lastAction + 6, false);
									} else {
										CasinoGame.scheduleSong(103 + lastAction + 38, false);
									}
									break;
								}

								case 3:
								{
									if (hands[3].voice == 1)
									{
										CasinoGame.scheduleSong(103 + lastAction + 6, false);
									} else {
										CasinoGame.scheduleSong(103 + lastAction + 44, false);
									}
									break;
								}

								default:
									break;
							}

							pickChipPath(turnSeat, turnSeat);

							// A fold turns the seat's dealt cards face down on the table at once;
							// the folded flag itself is set only after frame 8.
							if (lastAction == 5)
							{
								for (int i = 0; i < cardCount; ++i)
								{
									drawTableCard(turnSeat, i, -1, 0, Renderer.mainGraphics);
								}
							}
						}

						// Frames 1 to 4 show the label and move the chip a sixth of the way per
						// frame. Frame 5 draws the chip at its end on both the frame and the main
						// graphics. After frame 8 the next turn is picked.
						if (keyFlags[3] < 5)
						{
							switch (turnSeat)
							{
								case 0:
									drawBetLabel(0, actionAmount, lastAction);
									break;

								case 1:
									drawBetLabel(1, actionAmount, lastAction);
									break;

								case 2:
									drawBetLabel(2, actionAmount, lastAction);
									break;

								case 3:
									drawBetLabel(3, actionAmount, lastAction);
									break;

								default:
									break;
							}

							if (actionAmount != 0L)
							{
								Renderer.drawSpriteClipped(chipStartX[turnSeat] + (chipEndX[turnSeat] - chipStartX[turnSeat]) * keyFlags[3] / 6, chipStartY[turnSeat] + (chipEndY[turnSeat] - chipStartY[turnSeat]) * keyFlags[3] / 6, 33, 0, 15 * chipSize, 16, 15);
							}
						} else if (keyFlags[3] == 5 && actionAmount != 0L)
						{
							Renderer.drawSpriteClipped(chipEndX[turnSeat], chipEndY[turnSeat], 33, 0, 15 * chipSize, 16, 15);
							Renderer.drawImageClippedTo(chipEndX[turnSeat], chipEndY[turnSeat], 33, 0, 15 * chipSize, 16, 15, Renderer.mainGraphics);
						}

						if (keyFlags[3] > 8)
						{
							if (lastAction == 5)
							{
								hands[turnSeat].folded = true;
							}

							turnPhase = 0;
						}
					}

					if (hands[0].folded)
					{
						Renderer.gfx.setColor(255, 255, 255);
						Renderer.pendingRight = 2;
					}
				}
				break;
			}

			case 27:
			{
				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);
				drawBalances();

				// Peek: the seventh card face up at the centre with a card back over it at y
				// keyFlags[3]; confirming moves the back down 20 pixels to uncover it. Seven
				// frames after confirming, the card is drawn face up at position 6 of seat 0's row
				// and the last betting round opens.
				drawTableCard(Renderer.halfWidth - 11, Renderer.halfHeight - 20, hands[0].dealtCards[6], 2, Renderer.gfx);
				drawTableCard(Renderer.halfWidth - 11, keyFlags[3], -1, 2, Renderer.gfx);

				Renderer.drawSpriteAt(51, Renderer.halfWidth, Renderer.halfHeight - 35, 17);

				Renderer.drawSpriteClipped(Renderer.halfWidth + 21, Renderer.halfHeight - 5, 13, 0, 0, 25, 27);

				// Odd frames overlay the second half of image 13, so the two halves alternate.
				if (keyFlags[2] % 2 == 1)
				{
					Renderer.drawSpriteClipped(Renderer.halfWidth + 21, Renderer.halfHeight - 5, 13, 25, 0, 25, 27);
				}

				if (studState == 27)
				{
					keyFlags[2]++;
				}

				if (pickConfirmed == 1)
				{
					if (studState == 27)
					{
						keyFlags[1]++;
					}

					if (keyFlags[1] > 6)
					{
						// drawSeatCard draws at cardCount, so cardCount is 6 for the last position
						// and then becomes 7 for the round.
						cardCount = 6;
						drawSeatCard(0, 0);
						cardCount = 7;
						studState = 100;
						enterBetting();
					}
				}

				Renderer.pendingRight = -1;
				break;
			}

			case 28:
				drawResultScreen();
				break;

			case 29:
				CasinoGame.drawMenu();
				break;

			// the player has folded: the remaining turns are played without animation
			case 998:
			{
				// Each frame completes the previous action at once, since keyFlags[3] is forced to
				// 1: a fold hides that seat's cards and is marked. The frame then picks the next
				// seat with the same open-round test as state 26. Between rounds it moves to 999
				// instead of animated dealing.
				int bettingOpen = 0;
				int activeCount = 0;

				keyFlags[3] = 1;

				if (lastAction == 5)
				{
					// drawSeatCard draws at position cardCount, so cardCount steps up from 0 and
					// ends back at the saved count.
					int savedCount = cardCount;
					cardCount = 0;

					while (cardCount < savedCount)
					{
						drawSeatCard(turnSeat, 1);
						++cardCount;
					}
				}

				if (keyFlags[3] == 1)
				{
					if (lastAction == 5)
					{
						hands[turnSeat].folded = true;
					}

					turnPhase = 0;
				}

				if (turnPhase == 0)
				{
					turnSeat = (leadSeat + keyFlags[2]) % 4;

					for (int seat = 0; seat < 4; ++seat)
					{
						if (!hands[seat].folded)
						{
							if (hands[seat].toCall != 0L || hands[seat].turnCount == 0)
							{
								bettingOpen = 1;
							}

							++activeCount;
						}
					}

					if (activeCount < 2)
					{
						bettingOpen = 0;
					}

					if (bettingOpen == 0)
					{
						turnPhase = 10;
						if (cardCount >= 7)
						{
							enterShowdown();
						} else {
							int foldedCount = 0;

							for (int seat = 0; seat < 4; ++seat)
							{
								if (hands[seat].folded)
								{
									++foldedCount;
								}
							}

							if (foldedCount == 3)
							{
								enterShowdown();
							} else {
								keyFlags[0] = 0;
								keyFlags[1] = 0;
								studState = 999;
							}
						}
					} else {
						if (!hands[turnSeat].folded)
						{
							actionAmount = 0L;

							if (turnSeat == 0)
							{
								if (hands[0].toCall > CasinoGame.money[0])
								{
									hands[0].canRaise = 0;
									hands[0].canBet = 0;
								}

								if (CasinoGame.money[0] == 0L)
								{
									hands[0].canRaise = 0;
									hands[0].canBet = 0;
								}

								++hands[0].turnCount;

								if (cardCount == 4 && hands[0].turnCount == 2)
								{
									hands[0].canRaise = 0;
								}

								if (hands[0].turnCount == 3)
								{
									hands[0].canRaise = 0;
								}

								if (hands[0].canRaise == 1)
								{
									choice = 1;
								} else if (hands[0].canCall == 1) {
									choice = 2;
								} else {
									choice = 5;
								}

								actionEnabled[0] = hands[0].canRaise;
								actionEnabled[1] = hands[0].canRaise;
								actionEnabled[2] = hands[0].canCall;
								actionEnabled[3] = hands[0].canBet;
								actionEnabled[4] = hands[0].canCheck;
								actionEnabled[5] = 1;

								keyFlags[3] = 0;
								turnPhase = 1;
							} else {
								lastAction = chooseAiAction(turnSeat);
								turnPhase = 2;
								keyFlags[3] = 0;
							}
						}

						++keyFlags[2];
					}
				}

				drawPleaseWait();
				break;
			}

			// dealing without animation while the player is out
			case 999:
			{
				// Deals without drawing cards: each unfolded seat takes one frame, folded seats
				// none, and four seats make a lap. Counts 4 to 6 open a betting round in 998
				// without seat 0's evaluation, and reaching seven goes straight to the showdown.
				int seat = (leadSeat + keyFlags[1]) % 4;

				Renderer.gfx.drawImage(CasinoGame.backBuffer, 0, 0, 20);

				if (hands[seat].folded)
				{
					++keyFlags[1];

					if (keyFlags[1] > 3)
					{
						++cardCount;
						keyFlags[1] = 0;

						if (cardCount > 3 && cardCount < 7)
						{
							resetBetting();
							rankHands();
							turnPhase = 0;
							keyFlags[2] = 0;
							keyFlags[3] = 0;
							studState = 998;
						} else if (cardCount >= 7)
						{
							enterShowdown();
						}
					}
				} else {
					if (studState == 999)
					{
						++keyFlags[0];
					}

					if (keyFlags[0] == 1)
					{
						++keyFlags[1];
						keyFlags[0] = 0;

						if (keyFlags[1] > 3)
						{
							++cardCount;
							keyFlags[1] = 0;

							if (cardCount > 3 && cardCount < 7)
							{
								resetBetting();
								rankHands();
								turnPhase = 0;
								keyFlags[2] = 0;
								keyFlags[3] = 0;
								studState = 998;
							} else if (cardCount >= 7)
							{
								enterShowdown();
							}
						}
					}
				}

				drawPleaseWait();
				break;
			}

			default:
				break;
		}

		Renderer.drawSoftKeys();
	}

	/**
	 * Routes a key code by studState. Key 11 opens the pause menu from the states that set
	 * pauseAllowed (22 with no panel, 23, 25, 27, 28) and parks the state in
	 * CasinoGame.pausedState. State 29 passes keys to the menu and restores the parked state on
	 * resume.
	 */
	public final void handleKey(int key)
	{
		boolean pauseAllowed = false;

		switch (studState)
		{
			case 9:
				// Keys 5, 11 and 12 close the panel and resume the parked state; keys 13 to 16
				// switch to panels 12, 10, 11 and 13.
				switch (key)
				{
					case 5:
					case 11:
					case 12:
						studState = CasinoGame.pausedState;
						infoPanel = 0;
						break;

					case 13:
						infoPanel = 12;
						break;

					case 14:
						infoPanel = 10;
						break;

					case 15:
						infoPanel = 11;
						break;

					case 16:
						infoPanel = 13;
						break;

					default:
						break;
				}
				break;

			case 22:
			{
				if (key == 11 && infoPanel == 0)
				{
					pauseAllowed = true;
				}

				if (resultCode == 0)
				{
					switch (key)
					{
						case 5:
						case 10:
						case 12:
							// The ante: each seat's stake rises by one unit and its balance falls
							// by one unit, and the pot becomes four units; state 23 then animates
							// the four chips.
							if (infoPanel == 0)
							{
								studState = 100;

								keyFlags[0] = 0;

								// every seat pays the ante
								for (int i = 0; i < 4; i++)
								{
									pickChipPath(i, i);

									hands[i].staked += betUnit;
									CasinoGame.money[hands[i].accountId] -= betUnit;
								}

								pot = betUnit << 2;
								studState = 23;
							}
							break;

						case 11:
							infoPanel = 0;
							break;

						case 13:
							infoPanel = 12;
							break;

						case 14:
							infoPanel = 10;
							break;

						case 15:
							infoPanel = 11;
							break;

						case 16:
							infoPanel = 13;
							break;

						// Key 18 opens the exchange and records the state to return to.
						case 18:
							exchangeState = studState;
							CasinoGame.openExchange();
							break;

						default:
							break;
					}
					break;
				}

				// With result code 1 or 3, keys 11 and 12 clear it so the title box appears.
				if (resultCode != 1 && resultCode != 3)
				{
					break;
				}

				switch (key)
				{
					case 11:
					case 12:
						firstHand = 0;
						resultCode = 0;
						break;

					default:
						break;
				}
				break;
			}

			// During the ante animation, keys 13 to 16 open the seat panels.
			case 23:
				switch (key)
				{
					case 13:
						infoPanel = 12;
						openSeatPanel();
						break;

					case 14:
						infoPanel = 10;
						openSeatPanel();
						break;

					case 15:
						infoPanel = 11;
						openSeatPanel();
						break;

					case 16:
						infoPanel = 13;
						openSeatPanel();
						break;

					default:
						break;
				}

				pauseAllowed = true;
				break;

			case 25:
				if (pickConfirmed != 1)
				{
					switch (key)
					{
						// Left and right cycle the pick through 0 to 2, wrapping at each end.
						case 4:
						case 15:
							CasinoGame.scheduleSong(116, false);
							--choice;

							if (choice < 0)
							{
								choice = 2;
							}
							break;

						case 5:
						case 10:
						case 12:
							CasinoGame.scheduleSong(117, false);

							pickConfirmed = 1;

							// the chosen card becomes the first face-up card (dealtCards[2])
							if (choice == 0)
							{
								// The other two cards keep their order in slots 0 and 1: picks 0,
								// 1 and 2 turn a, b, c into b, c, a, then a, c, b, then a, b, c.
								// cards[0] holds the chosen card as seat 0's first up card.
								hands[0].cards[0] = hands[0].dealtCards[0];
								hands[0].dealtCards[0] = hands[0].dealtCards[1];
								hands[0].dealtCards[1] = hands[0].dealtCards[2];
								hands[0].dealtCards[2] = hands[0].cards[0];
							} else if (choice == 1)
							{
								hands[0].cards[0] = hands[0].dealtCards[1];
								hands[0].dealtCards[1] = hands[0].dealtCards[2];
								hands[0].dealtCards[2] = hands[0].cards[0];
							} else {
								hands[0].cards[0] = hands[0].dealtCards[2];
							}

							// Seat 0's two down cards are redrawn face up in their new order.
							// Position 2 is then dealt face up for all four seats with cardCount
							// at 2, and cardCount 3 lets rankHands choose who is dealt first.
							drawTableCard(0, 0, hands[0].dealtCards[0], 0, Renderer.mainGraphics);
							drawTableCard(0, 1, hands[0].dealtCards[1], 0, Renderer.mainGraphics);
							cardCount = 2;

							for (int k = 0; k < 4; ++k)
							{
								drawSeatCard(k, 0);
							}

							cardCount = 3;
							rankHands();
							enterDealing();
							break;

						case 6:
						case 16:
							CasinoGame.scheduleSong(116, false);
							++choice;

							if (choice > 2)
							{
								choice = 0;
							}
							break;

						default:
							break;
					}
				}

				pauseAllowed = true;
				break;

			case 26:
				switch (key)
				{
					case 5:
					case 10:
					case 12:
						if (turnPhase == 1)
						{
							// Buttons map to actions: 0 quarter raise (3), 1 half raise (4), 2
							// call, 3 bet (1), 4 check (0), 5 fold. lastAction is set first so the
							// animation and sound can use it.
							switch (choice)
							{
								case 0:
									lastAction = 3;
									applyPlayerAction(3);
									break;

								case 1:
									lastAction = 4;
									applyPlayerAction(4);
									break;

								case 2:
									lastAction = 2;
									applyPlayerAction(2);
									break;

								case 3:
									lastAction = 1;
									applyPlayerAction(1);
									break;

								case 4:
									lastAction = 0;
									applyPlayerAction(0);
									break;

								case 5:
									lastAction = 5;
									applyPlayerAction(5);
									break;

								default:
									break;
							}
						}
						break;

					case 11:
						// Once seat 0 has folded, key 11 switches to state 998. resetBetting
						// clears debts and turn counts, so the current round restarts there from
						// leadSeat.
						if (hands[0].folded)
						{
							resetBetting();

							turnPhase = 0;
							keyFlags[2] = 0;
							keyFlags[3] = 0;

							studState = 998;
						}
						break;

					case 13:
						if (turnPhase == 1)
						{
							// Up moves from the bottom row to the button above when it is enabled:
							// 3 to 0 and 4 to 1 need a raise, 5 to 2 needs a call. Outside seat
							// 0's turn the key opens panel 12.
							CasinoGame.scheduleSong(116, false);

							if (choice == 3)
							{
								if (hands[0].canRaise == 1)
								{
									choice = 0;
								}
								break;
							}

							if (choice == 4)
							{
								if (hands[0].canRaise == 1)
								{
									choice = 1;
								}
								break;
							}

							if (choice == 5 && hands[0].canCall == 1)
							{
								choice = 2;
							}
							break;
						}

						infoPanel = 12;
						openSeatPanel();
						break;

					case 14:
						if (turnPhase == 1)
						{
							// Down mirrors up: 0 to 3 needs a bet, 1 to 4 needs a check, and 2 to
							// 5 always works.
							CasinoGame.scheduleSong(116, false);

							if (choice == 0)
							{
								if (hands[0].canBet == 1)
								{
									choice = 3;
								}
								break;
							}

							if (choice == 1)
							{
								if (hands[0].canCheck == 1)
								{
									choice = 4;
								}
								break;
							}

							if (choice == 2)
							{
								choice = 5;
							}
							break;
						}

						infoPanel = 10;
						openSeatPanel();
						break;

					case 15:
						if (turnPhase == 1)
						{
							CasinoGame.scheduleSong(116, false);

							// move to the previous available option
							for (int j = 0; j < 6; ++j)
							{
								// At most six steps are taken. Fold is always enabled, so the
								// search always stops on a button.
								--choice;

								if (choice < 0)
								{
									choice = 5;
								}

								if (actionEnabled[choice] == 1)
								{
									break;
								}
							}
							break;
						}

						infoPanel = 11;
						openSeatPanel();
						break;

					case 16:
						if (turnPhase == 1)
						{
							CasinoGame.scheduleSong(116, false);

							// move to the next available option
							for (int j = 0; j < 6; ++j)
							{
								++choice;

								if (choice > 5)
								{
									choice = 0;
								}

								if (actionEnabled[choice] == 1)
								{
									break;
								}
							}
							break;
						}

						infoPanel = 13;
						openSeatPanel();
						break;

					default:
						break;
				}
				break;

			case 27:
				if (pickConfirmed != 1)
				{
					switch (key)
					{
						case 5:
						case 10:
						case 12:
						case 14:
							// Moves the covering card back to halfHeight, 20 pixels down, and
							// starts the delay counted in paint.
							keyFlags[3] = Renderer.halfHeight;
							pickConfirmed = 1;
							break;

						default:
							break;
					}
				}

				pauseAllowed = true;
				break;

			case 28:
			{
				switch (key)
				{
					case 2:
					case 13:
						infoPanel = 12;
						openSeatPanel();
						break;

					case 4:
					case 15:
						infoPanel = 11;
						openSeatPanel();
						break;

					case 5:
					case 10:
					case 12:
						// Confirm steps through the result phases: winner box to panels, then to
						// the broke markers if any seat's balance is zero or less; from the
						// markers only after frame 6. Starting the next hand replaces broke seats
						// and stops the song first.
						if (keyFlags[1] == 0)
						{
							keyFlags[2] = 0;
							keyFlags[1] = 1;
							break;
						}

						if (keyFlags[1] == 1)
						{
							// keyFlags[4] of 0 with fewer than 8 frames jumps the frame counter to
							// 8.
							if (keyFlags[4] == 0 && keyFlags[2] < 8)
							{
								keyFlags[2] = 8;
								break;
							}

							int broke = 0;

							for (int i = 0; i < 4; ++i)
							{
								if (CasinoGame.money[hands[i].accountId] <= 0L)
								{
									broke = 1;
								}
							}

							if (broke == 1)
							{
								keyFlags[2] = 0;
								keyFlags[1] = 2;
								break;
							}

							studState = 100;
							replaceBrokeSeats();
							CasinoGame.cancelSong();
							startRound();
							break;
						}

						if (keyFlags[1] == 2 && keyFlags[2] > 6)
						{
							studState = 100;
							replaceBrokeSeats();
							CasinoGame.cancelSong();
							startRound();
						}
						break;

					case 6:
					case 16:
						infoPanel = 13;
						openSeatPanel();
						break;

					case 8:
					case 14:
						infoPanel = 10;
						openSeatPanel();
						break;

					default:
						break;
				}

				pauseAllowed = true;
				break;
			}

			case 29:
				CasinoGame.menuKeyPressed(key);
				if (Renderer.resumeRequested)
				{
					CasinoGame.pauseMenuOpen = 0;
					studState = CasinoGame.pausedState;
				}
				break;

			default:
				break;
		}

		// The state is parked after openPauseMenu runs, and state 29's resume restores it.
		if (pauseAllowed && key == 11)
		{
			openPauseMenu();
			CasinoGame.pausedState = studState;
			studState = 29;
		}
	}

	/**
	 * Enters the loading state for screen 5 (table setup) or 10 (leaving the table) and restarts
	 * the step and tick counters that paint advances.
	 */
	public final void startLoading(int screen)
	{
		loadingScreen = screen;
		loadingStep = 0;
		CasinoGame.stateTicks = 0;
		studState = -1;
	}
}
