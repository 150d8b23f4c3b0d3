/**
 * Runs a single-zero roulette table on top of the PokerTable base. The constructor starts loading,
 * and paint() calls startRound() once loading reaches step 2. startRound() clears the bets, picks
 * the winning slot in advance and switches to table state 70. In that state, keyFlags[1] drives
 * one round: 0 intro message, 1 betting (handleKey moves the CasinoGame.selection cursor and
 * stacks chips), 2 spinning reels until the preset result shows, 3 settling payouts, 4 showing the
 * result, 5 a "no bet" message. The table image is drawn into a back buffer only when needsRedraw
 * is set. The cursor highlight, the reel panel and the sliding money bar are drawn over it every
 * frame.
 */
final public class Roulette
    extends PokerTable {

	/**
	 * Thirty-seven pockets in wheel sequence; the reel indexes in wheelPositions point into this
	 * array and wrap from 36 back to 0.
	 */
	private int[] wheelOrder = new int[] {
	    0, 32, 15, 19, 4, 21, 2, 25, 17,
	    34, 6, 27, 13, 36, 11, 30, 8, 23,
	    10, 5, 24, 16, 33, 1, 20, 14, 31,
	    9, 22, 18, 29, 7, 28, 12, 35, 3, 26
	};
	/**
	 * Red numbers, checked by membership for the red payout and the reel colouring. The table
	 * drawing loop reads only the first 18 entries, while the reel loop and the payout loop read
	 * all of them.
	 */
	private int[] redSlots = new int[] {
	    1, 3, 5, 7, 9,
	    12, 14, 16, 18,
	    19, 21, 23, 25, 27,
	    30, 32, 34, 36, 38
	}, blackSlots = new int[] {
	    2, 4, 6, 8, 10, 11, 13,
	    15, 17, 20, 22, 24, 26,
	    28, 29, 31, 33, 35, 37
	};

	/**
	 * Holds the result shown in the reel panel during state 4. On the first round, startRound
	 * seeds it with a random slot.
	 */
	private int lastResult;
	/**
	 * Five reel indices into wheelOrder. They start as 0..4 and advance together, so the reels
	 * always show consecutive wheel pockets.
	 */
	private int[] wheelPositions = new int[5];
	/**
	 * Row l of tableLayout holds the numbers 3l+1 to 3l+3, so row 5 is {16,17,18}. insideBets
	 * mirrors the grid in rows 0-11, with row 12 holding the three column bets. outsideBets uses
	 * column 0 rows 1-6 (low, even, black, red, odd, high), column 1 rows 1-3 (dozens) and cell
	 * [0][2] for zero. Each cell counts chips, not money.
	 */
	private int winnings, tableLayout[][] = {
	        {
	            1, 2, 3}
	        , {
	            4, 5, 6}
	        , {
	            7, 8, 9}
	        , {
	            10, 11, 12}
	        , {
	            13, 14, 15}
	        , {
	            16, 17, 18}
	        , {
	            19, 20, 21}
	        , {
	            22, 23, 24}
	        , {
	            25, 26, 27}
	        , {
	            28, 29, 30}
	        , {
	            31, 32, 33}
	        , {
	            34, 35, 36}
	    },
	    insideBets[][] = new int[13][3],
	    outsideBets[][] = new int[7][3];
	/**
	 * Flags whether the first chip of a round has gone on the outside area (index 0) or the number
	 * grid (index 1). Only indices 0 and 1 are used, and both are cleared when the spin starts.
	 */
	private int[] betPlaced = new int[5];
	/**
	 * Records the row and column of the first outside bet of a round; it is zeroed when the spin
	 * starts.
	 */
	private int[][] lastBet = new int[2][2];

	/**
	 * started makes the first-call setup in startRound run once per instance. chipOnTable must be
	 * 1 before the spin key is accepted. unitBet is the money value of one chip.
	 */
	private int spinResult, started = 0, unitBet, chipOnTable = 0;
	/**
	 * Shared flag that forces the whole table to be redrawn into the back buffer. It is set when
	 * the scroll changes, on round start and on construction.
	 */
	private static boolean needsRedraw;
	/**
	 * Scroll offsets applied to the table anchor so the highlighted area stays inside the clip;
	 * computeScroll owns them.
	 */
	private static int tableScrollX = 0, tableScrollY = 0;

	/**
	 * Money-bar slide animation: animState 1 grows, 2 holds, 3 shrinks, 0 idle. barPercent is the
	 * visible width as a percentage, and animTicks counts frames in the hold phase.
	 */
	private static int animState, barPercent, animTicks;

	/**
	 * Starts in loading state -1 and places the cursor on row 1, column 0, the first outside box.
	 * A chip is worth 100000 on floor 0 and 1000000 on any other floor.
	 */
	public Roulette() {
		rouletteState = -1;
		startLoading(3);
		CasinoGame.selection[2] = 1;
		CasinoGame.selection[0] = 0;
		unitBet = (CasinoGame.floor == 0) ? 100000 : 1000000;

		needsRedraw = true;
	}


	/**
	 * Handles one key press. In the pause state (29) keys go to the shared menu; in the table
	 * state (70) keys move the cursor, place chips, start the spin or advance messages, depending
	 * on keyFlags[1]. Cursor layout: selection[0] is the column (0 outside boxes, 1 dozen boxes,
	 * 2-4 number columns) and selection[2] is the row (0 zero box, 1-12 number rows, 13 column
	 * bets).
	 */
	public final void handleKey(final int key) {

		switch (rouletteState) {
			case 29:
				CasinoGame.menuKeyPressed(key);
				// Leaving the pause menu restores the table state that was saved when it opened.
				if (Renderer.resumeRequested) {
					CasinoGame.pauseMenuOpen = 0;
					rouletteState = CasinoGame.pausedState;
				}
				return;

			case 70:
				switch (key) {
					case 1:
						// The spin starts only with at least one chip on the table. It resets the
						// reels to 0..4 so every spin starts from the same reel alignment; without
						// a chip it shows the state-5 message instead.
						if (keyFlags[1] == 1 && chipOnTable == 1) {
							CasinoGame.scheduleSong(134, false);
							keyFlags[1] = 2;
							for (int i = 0; i < 2; i++) {
								for (int j = 0; j < 2; j++) {
									lastBet[i][j] = 0;
								}
								betPlaced[i] = 0;
							}
							for (int i = 0; i < 5; i++) {
								wheelPositions[i] = i;
							}
							chipOnTable = 0;
							return;
						}
						else if (keyFlags[1] == 1) {
							keyFlags[1] = 5;
						}
						break;

					// Up. From the top of the outside column or the dozen column the cursor wraps
					// to that column's bottom box (row 6 or 3). From row 1 of the grid it moves to
					// the zero box. Otherwise the row decreases, and row 0 wraps to row 13.
					case 2:
					case 13:
						if (keyFlags[1] == 1) {
							if (CasinoGame.selection[2] == 1 && CasinoGame.selection[0] == 0) {
								CasinoGame.selection[2] = 6;
								CasinoGame.selection[0] = 0;
								return;
							}
							if (CasinoGame.selection[2] == 1 && CasinoGame.selection[0] == 1) {
								CasinoGame.selection[2] = 3;
								CasinoGame.selection[0] = 1;
								return;
							}
							if (CasinoGame.selection[2] == 1 && CasinoGame.selection[0] < 5) {
								CasinoGame.selection[2] = 0;
								CasinoGame.selection[0] = 2;
								return;
							}

							if (--CasinoGame.selection[2] < 0) {
								CasinoGame.selection[2] = 13;
								return;
							}
						}
						break;

					// Left. Each dozen box spans two outside boxes and four grid rows, so moves
					// between these areas remap the row. For example, grid row 7 maps to dozen row
					// 2, and dozen row 3 maps to outside row 5.
					case 4:
					case 15:
						if (keyFlags[1] == 1) {
							if (CasinoGame.selection[2] == 0 && CasinoGame.selection[0] > 1) {
								CasinoGame.selection[2] = 1;
								CasinoGame.selection[0] = 1;
								return;
							}
							if (CasinoGame.selection[2] > 0 && CasinoGame.selection[0] == 1) {
								if (CasinoGame.selection[2] == 1) {
									CasinoGame.selection[0] = 0;
									CasinoGame.selection[2] = 1;
									return;
								}
								else if (CasinoGame.selection[2] == 2) {
									CasinoGame.selection[0] = 0;
									CasinoGame.selection[2] = 3;
									return;
								}
								else if (CasinoGame.selection[2] == 3) {
									CasinoGame.selection[0] = 0;
									CasinoGame.selection[2] = 5;
									return;
								}
								break;
							}

							if (CasinoGame.selection[0] == 2) {
								if (CasinoGame.selection[2] < 5) {
									CasinoGame.selection[2] = 1;
									CasinoGame.selection[0] = 1;
									return;
								}
								else if (CasinoGame.selection[2] > 4 && CasinoGame.selection[2] < 9) {
									CasinoGame.selection[2] = 2;
									CasinoGame.selection[0] = 1;
									return;
								}
								CasinoGame.selection[2] = 3;
								CasinoGame.selection[0] = 1;
								return;
							}
							// Moving left from column 0 wraps to column 4, mapping outside rows
							// 1-2, 3-4 and 5-6 onto grid rows 1, 5 and 9.
							if (--CasinoGame.selection[0] < 0) {
								if (CasinoGame.selection[2] == 1 || CasinoGame.selection[2] == 2) {
									CasinoGame.selection[2] = 1;
								}
								else if (CasinoGame.selection[2] == 3 || CasinoGame.selection[2] == 4) {
									CasinoGame.selection[2] = 5;
								}
								else if (CasinoGame.selection[2] == 5 || CasinoGame.selection[2] == 6) {
									CasinoGame.selection[2] = 9;
								}
								CasinoGame.selection[0] = 4;
								return;
							}
						}
						break;

					// Right. It uses the inverse of the left-key mapping: outside rows 1-2 go to
					// dozen 1, dozen 2 goes to grid row 5, and so on. The zero box jumps to row
					// 13, column 2.
					case 6:
					case 16:
						if (keyFlags[1] == 1) {
							if (CasinoGame.selection[2] == 0 && CasinoGame.selection[0] > 1) {
								CasinoGame.selection[2] = 13;
								CasinoGame.selection[0] = 2;
								return;
							}
							if (CasinoGame.selection[2] == 13 && CasinoGame.selection[0] == 5) {
								CasinoGame.selection[2] = 1;
								CasinoGame.selection[0] = 0;
								return;
							}
							if (CasinoGame.selection[2] > 0 && CasinoGame.selection[0] == 0) {
								if (CasinoGame.selection[2] == 1 || CasinoGame.selection[2] == 2) {
									CasinoGame.selection[0] = 1;
									CasinoGame.selection[2] = 1;
									return;
								}
								if (CasinoGame.selection[2] == 3 || CasinoGame.selection[2] == 4) {
									CasinoGame.selection[0] = 1;
									CasinoGame.selection[2] = 2;
									return;
								}
								if (CasinoGame.selection[2] == 5 || CasinoGame.selection[2] == 6) {
									CasinoGame.selection[0] = 1;
									CasinoGame.selection[2] = 3;
									return;
								}
								break;
							}

							if (CasinoGame.selection[0] == 1) {
								if (CasinoGame.selection[2] == 1) {
									CasinoGame.selection[2] = 1;
									CasinoGame.selection[0] = 2;
									return;
								}
								else if (CasinoGame.selection[2] == 2) {
									CasinoGame.selection[2] = 5;
									CasinoGame.selection[0] = 2;
									return;
								}
								CasinoGame.selection[2] = 9;
								CasinoGame.selection[0] = 2;
								return;
							}
							// Moving right past column 4 wraps to column 0, mapping grid rows 1-4,
							// 5-8 and 9-13 to outside rows 1, 3 and 5.
							if (++CasinoGame.selection[0] > 4) {
								if (CasinoGame.selection[2] < 5) {
									CasinoGame.selection[2] = 1;
								}
								else if (CasinoGame.selection[2] > 4 && CasinoGame.selection[2] < 9) {
									CasinoGame.selection[2] = 3;
								}
								else {
									CasinoGame.selection[2] = 5;
								}
								CasinoGame.selection[0] = 0;
								return;
							}
						}
						break;

					// The pause menu opens only in the intro and betting states, so a spin or a
					// payout is never interrupted.
					case 11:
						if (keyFlags[1] == 0 || keyFlags[1] == 1) {
							PokerTable.openPauseMenu();
							CasinoGame.pausedState = rouletteState;
							rouletteState = 29;
						}
						break;

					case 5:
					case 10:
					case 12:
						// The confirm keys act according to the round state: they close the no-bet
						// message, step through the intro or leave flow, place a chip, or start a
						// new round.
						switch (keyFlags[1]) {
							case 5:
								keyFlags[1] = 1;
								break;

							case 0:
								// keyFlags[0] is 1 when startRound found money under 1000000. The
								// first press moves it to 2, and the second press saves the game
								// and leaves the table. If money is zero or less, CasinoGame.phase
								// is also set to 2.
								if (keyFlags[0] == 1) {
									keyFlags[0] = 2;
								}

								else if (keyFlags[0] == 2) {
									CasinoGame.transition = 0;
									CasinoGame.state = 10;
									CasinoGame.saveGame();
									CasinoGame.pauseMenuOpen = 0;
									CasinoGame.beginLoading(2);
									if (CasinoGame.money[0] <= 0) {
										CasinoGame.phase = 2;
									}
								}
								else if (keyFlags[1] == 0) {
									keyFlags[1] = 1;
									break;
								}
								break;

							case 1:
								// No chip can be placed when the balance is below one chip's
								// value.
								if (CasinoGame.money[0] < unitBet) {
									break;
								}
								// Number grid: column 2-4 and row 1-12 map to
								// insideBets[row-1][column-2], so row 1, column 3 is
								// tableLayout[0][1], the number 2. After the first grid chip, a
								// cell stops at 8 chips and money is only taken when the count
								// actually rose.
								if (CasinoGame.selection[0] > 1 && CasinoGame.selection[2] > 0) {
									chipOnTable = 1;
									if (betPlaced[1] == 0) {

										betPlaced[1] = 1;
										PokerTable.chipStartX[0] = CasinoGame.selection[0] - 2;
										PokerTable.chipStartY[0] = CasinoGame.selection[2] - 1;
										// The first grid chip of the round is added without the
										// 8-chip cap check.
										insideBets[PokerTable.chipStartY[0]][PokerTable.chipStartX[0]]++;

										CasinoGame.money[0] -= unitBet;
									}
									else {

										PokerTable.chipStartX[0] = CasinoGame.selection[0] - 2;
										PokerTable.chipStartY[0] = CasinoGame.selection[2] - 1;
										if (++insideBets[PokerTable.chipStartY[0]][PokerTable.chipStartX[0]] > 8) {
											insideBets[PokerTable.chipStartY[0]][PokerTable.chipStartX[0]] = 8;
										}
										else {
											CasinoGame.money[0] -= unitBet;
										}
									}
									// Redraws the chip stacks into the back buffer and starts the
									// money-bar slide so the new balance is shown.
									drawBets();
									animState = 1;
									break;
								}

								// Zero box: the cursor is row 0, column 2, so the chip lands in
								// outsideBets[0][2], which settlement pays at 34 times.
								if (CasinoGame.selection[0] == 2 &&
								        CasinoGame.selection[2] == 0) {
									chipOnTable = 1;
									if (betPlaced[1] == 0) {
										if (++outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] > 8) {
											outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] = 8;
										}
										else {
											CasinoGame.money[0] -= unitBet;
										}
									}
									else {
										if (++outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] > 8) {
											outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] = 8;
										}
										else {
											CasinoGame.money[0] -= unitBet;
										}
									}
									drawBets();
									animState = 1;
									break;
								}

								// Outside boxes in columns 0 and 1: the first such chip skips the
								// cap and remembers its cell in lastBet. Later chips stop at 8 per
								// cell.
								if (CasinoGame.selection[0] < 2 && CasinoGame.selection[2] > 0) {
									chipOnTable = 1;
									if (betPlaced[0] == 0) {
										if (CasinoGame.selection[0] == 0 && CasinoGame.selection[2] > 0) {
											betPlaced[0] = 1;
											lastBet[0][0] = CasinoGame.selection[2];
											lastBet[0][1] = CasinoGame.selection[0];
											outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]]++;
										}
										else if (CasinoGame.selection[0] == 1 && CasinoGame.selection[2] > 0) {
											betPlaced[0] = 1;
											lastBet[0][0] = CasinoGame.selection[2];
											lastBet[0][1] = CasinoGame.selection[0];
											outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]]++;
										}
										else if (CasinoGame.selection[2] == 13 && CasinoGame.selection[0] > 1) {
											betPlaced[0] = 1;
											lastBet[0][0] = 12;
											lastBet[0][1] = CasinoGame.selection[0];
											insideBets[12][CasinoGame.selection[0] - 2]++;
										}
										CasinoGame.money[0] -= unitBet;
									}
									else {
										if (CasinoGame.selection[0] == 0 && CasinoGame.selection[2] > 0) {
											if (++outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] > 8) {
												outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] = 8;
											}
											else {
												CasinoGame.money[0] -= unitBet;
											}
										}
										else if (CasinoGame.selection[0] == 1 && CasinoGame.selection[2] > 0) {
											if (++outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] > 8) {
												outsideBets[CasinoGame.selection[2]][CasinoGame.selection[0]] = 8;
											}
											else {
												CasinoGame.money[0] -= unitBet;
											}
										}
										else if (CasinoGame.selection[2] == 13 && CasinoGame.selection[0] > 1) {
											if (++outsideBets[12][CasinoGame.selection[0] - 2] > 8) {
												insideBets[12][CasinoGame.selection[0] - 2] = 8;
											}
											else {
												CasinoGame.money[0] -= unitBet;
											}
										}
									}
									drawBets();
									animState = 1;
									break;
								}
								break;

							// A new round can start only after the result state has played its
							// song once; that sets keyFlags[2] to 1 on the first result frame.
							// Winnings are cleared first because settlement adds to them.
							case 4:
								if (keyFlags[2] == 1) {
									winnings = 0;
									keyFlags[2] = 0;
									startRound();
								}
								break;
						}
						break;

					case 8:
					case 14:
						if (keyFlags[1] == 1) {
							if (CasinoGame.selection[2] > 5 && CasinoGame.selection[0] == 0) {
								CasinoGame.selection[2] = 1;
								CasinoGame.selection[0] = 0;
								return;
							}
							if (CasinoGame.selection[2] == 3 && CasinoGame.selection[0] == 1) {
								CasinoGame.selection[2] = 1;
								CasinoGame.selection[0] = 1;
								return;
							}
							if (CasinoGame.selection[2] == 13 && CasinoGame.selection[0] < 5) {
								CasinoGame.selection[2] = 0;
								CasinoGame.selection[0] = 2;
								return;
							}
							if (++CasinoGame.selection[2] > 13) {
								CasinoGame.selection[2] = 0;
								return;
							}
						}
						break;
				}
				return;
		}
	}



	/**
	 * Draws one frame and also advances the timed parts of the round: the loading step, reel
	 * spinning, settlement over four frames, and the money-bar animation. Painting is therefore
	 * part of the game logic, and skipping frames would slow the round.
	 */
	public final void paint() {

		switch (rouletteState) {
			case -1:
				PokerTable.updateLoading();
				// Loading runs frame by frame; when it reaches step 2 the round is set up and the
				// state becomes 70.
				if (PokerTable.loadingStep == 2) {
					startRound();
				}
				return;

			case 29:
				CasinoGame.drawMenu();
				return;

			case 70:
				int anchorX, anchorY;
				// Both scroll axes are updated first, so a cursor move that scrolls the table sets
				// needsRedraw before the check below.
				computeScroll(true);
				computeScroll(false);

				// The static table (felt, grid, labels, numbers and chips) is drawn into the back
				// buffer through the main graphics, only when something changed.
				if (needsRedraw) {
					anchorX = Renderer.halfWidth - computeScroll(true);
					anchorY = Renderer.halfHeight - computeScroll(false);

					Renderer.useMainGraphics();

					Renderer.setColorRgb(15, 93, 11);
					Renderer.fillRect(0, 0, Renderer.clipWidth, Renderer.clipHeight);

					Renderer.setColorRgb(166, 208, 162);

					// Vertical lines separate the outside column, the dozen column and the three
					// number columns. Horizontal lines fall every 48 px for dozens, at +24 px for
					// outside box splits, and every 12 px for the 13 number and column-bet rows.
					Renderer.mainGraphics.drawLine(anchorX - 79, anchorY - 78, anchorX - 79, anchorY + 59);
					Renderer.mainGraphics.drawLine(anchorX - 79 + 18, anchorY - 81, anchorX - 79 + 18, anchorY + 62);
					for (int i1 = 0; i1 < 4; i1++) {
						Renderer.mainGraphics.drawLine(anchorX - 79 + i1 * 19 + 36, anchorY - 81,
						    anchorX - 79 + i1 * 19 + 36, anchorY + 62 + 12);
					}
					for (int i1 = 0; i1 < 4; i1++) {
						Renderer.mainGraphics.drawLine(anchorX - 79, anchorY - 81 + i1 * 48, anchorX + 14,
						    anchorY - 81 + i1 * 48);
						if (i1 < 3) {
							Renderer.mainGraphics.
							    drawLine(anchorX - 79, anchorY - 57 + i1 * 48, anchorX - 43 - 18,
							    anchorY - 57 + i1 * 48);
						}
					}
					for (int i1 = 0; i1 < 14; i1++) {
						Renderer.mainGraphics.
						    drawLine(anchorX - 38 - 5, anchorY - 81 + i1 * 12, anchorX + 14,
						    anchorY - 81 + i1 * 12);
					}
					// Paints over the two outer corners with felt colour and draws diagonals,
					// giving the outside column chamfered ends.
					Renderer.setColorRgb(15, 93, 11);
					Renderer.fillRect(anchorX - 79, anchorY - 81, 4, 4);
					Renderer.fillRect(anchorX - 79, anchorY + 62, 4, 4);

					Renderer.setColorRgb(166, 208, 162);

					Renderer.mainGraphics.drawLine(anchorX - 79 + 4, anchorY - 81, anchorX - 79, anchorY - 81 + 4);
					Renderer.mainGraphics.
					    drawLine(anchorX - 79, anchorY + 62 - 3, anchorX - 79 + 4,
					    anchorY + 62 + 4 - 3);

					// The clip keeps only the top strip of the ellipse, forming the arched zero
					// box; the clip is then widened back around the table.
					Renderer.setClipRect(anchorX - 43, anchorY - 96, 59, 14);
					Renderer.mainGraphics.drawArc(anchorX - 43, anchorY - 96, 57, 30, 0, 360);
					Renderer.setClipRect(anchorX - 88, anchorY - 101, anchorX + 88, anchorY + 101);
					Renderer.mainGraphics.
					    drawLine(anchorX - 43, anchorY - 96 + 13, anchorX - 43, anchorY - 96 + 15);
					Renderer.mainGraphics.
					    drawLine(anchorX - 43 + 57, anchorY - 96 + 13, anchorX - 43 + 57,
					    anchorY - 96 + 15);
					Renderer.mainGraphics.drawArc(anchorX - 23, anchorY - 94, 14, 11, 0, 360);
					// Each dozen box gets a curved inner edge from an ellipse clipped to a 10 px
					// wide strip, plus short lines closing its top and bottom.
					for (int i1 = 0; i1 < 3; i1++) {
						Renderer.setClipRect(anchorX - 54, anchorY - 79 + i1 * 48, 10, 44);
						Renderer.mainGraphics.drawArc(anchorX - 55 - 10, anchorY - 78 + i1 * 48, 20, 42, 0, 360);

						Renderer.resetClip();
						Renderer.mainGraphics.
						    drawLine(anchorX - 54 - 6, anchorY - 79 + i1 * 48, anchorX - 55,
						    anchorY - 79 + i1 * 48);
						Renderer.mainGraphics.
						    drawLine(anchorX - 54 - 6, anchorY - 79 + 44 + i1 * 48, anchorX - 55,
						    anchorY - 79 + 44 + i1 * 48);
					}
					Renderer.resetClip();
					// A dark circle and a red circle mark the black and red boxes, outside rows 3
					// and 4 at 24 px per box.
					Renderer.setColorRgb(4, 27, 3);
					Renderer.mainGraphics.fillArc(anchorX - 77, anchorY - 28, 14, 14, 0, 360);
					Renderer.setColorRgb(166, 208, 162);
					Renderer.mainGraphics.drawArc(anchorX - 77, anchorY - 28, 14, 14, 0, 360);
					Renderer.mainGraphics.drawArc(anchorX - 74, anchorY - 25, 8, 8, 0, 360);
					Renderer.setColorRgb(203, 30, 14);
					Renderer.mainGraphics.fillArc(anchorX - 77, anchorY - 4, 14, 14, 0, 360);
					Renderer.setColorRgb(166, 208, 162);
					Renderer.mainGraphics.drawArc(anchorX - 77, anchorY - 4, 14, 14, 0, 360);
					Renderer.mainGraphics.drawArc(anchorX - 74, anchorY - 1, 8, 8, 0, 360);

					for (int l = 0; l < 12; l++) {
						for (int i1 = 0; i1 < 3; i1++) {
							Renderer.setColorRgb(4, 24, 3);
							Renderer.mainGraphics.
							    fillArc(anchorX - 38 - 2 + i1 * 19,
							    anchorY - 75 - 5 + l * 12, 14, 10, 0, 360);
							Renderer.setColorRgb(25, 56, 33);
							Renderer.mainGraphics.
							    drawArc(anchorX - 38 - 2 + i1 * 19,
							    anchorY - 75 - 5 + l * 12, 14, 10, 0, 360);
							// Numbers found in the first 18 redSlots entries are repainted red
							// over the dark default oval.
							for (int i2 = 0; i2 < 18; i2++) {
								if (redSlots[i2] == tableLayout[l][i1]) {
									Renderer.setColorRgb(213, 26, 15);
									Renderer.mainGraphics.
									    fillArc(anchorX - 38 - 2 + i1 * 19,
									    anchorY - 75 - 5 + l * 12, 14, 10, 0, 360);
									Renderer.setColorRgb(136, 65, 33);
									Renderer.mainGraphics.
									    drawArc(anchorX - 38 - 2 + i1 * 19,
									    anchorY - 75 - 5 + l * 12, 14, 10, 0, 360);
								}
							}
						}
					}

					// Label strips for the outside and dozen boxes are cut from two sprite images
					// with clip rectangles, using a different source offset for each box.
					Renderer.setClipRect(anchorX - 73, anchorY - 77, 7, 18);
					Renderer.drawSpriteAt(PokerTable.imageIds[0], anchorX - 73, anchorY - 77, 20);
					Renderer.setClipRect(anchorX - 73, anchorY - 77 + 24, 7, 16);
					Renderer.drawSpriteAt(PokerTable.imageIds[0], anchorX - 73, anchorY - 77 + 4, 20);
					Renderer.setClipRect(anchorX - 73, anchorY + 22, 7, 11);
					Renderer.drawSpriteAt(PokerTable.imageIds[0], anchorX - 73, anchorY + 22 - 38, 20);
					Renderer.setClipRect(anchorX - 73, anchorY + 40, 7, 23);
					Renderer.drawSpriteAt(PokerTable.imageIds[0], anchorX - 73, anchorY + 22 - 38 + 6, 20);
					Renderer.setClipRect(anchorX - 58, anchorY - 70, 7, 25);
					Renderer.drawSpriteAt(PokerTable.imageIds[1], anchorX - 58, anchorY - 70, 20);
					Renderer.setClipRect(anchorX - 58, anchorY - 24, 7, 30);
					Renderer.drawSpriteAt(PokerTable.imageIds[1], anchorX - 58, anchorY - 21 - 30, 20);
					Renderer.setClipRect(anchorX - 58, anchorY + 26, 7, 30);
					Renderer.drawSpriteAt(PokerTable.imageIds[1], anchorX - 58, anchorY + 26 - 59, 20);
					Renderer.resetClip();
					for (int l = 0; l < 3; l++) {
						Renderer.drawSpriteAt(PokerTable.imageIds[2], anchorX - 40 + l * 19, anchorY + 67, 20);
					}

					// Two-digit numbers start 2 px further right than single digits.
					for (int l = 0; l < 12; l++) {
						for (int i1 = 0; i1 < 3; i1++) {
							if (tableLayout[l][i1] < 10) {
								drawSmallNumber(tableLayout[l][i1], anchorX - 55 + i1 * 19 + 24,
								    anchorY + 55 + l * 12 - 132, 3, 5, PokerTable.imageIds[3]);
							}
							else {
								drawSmallNumber(tableLayout[l][i1],
								    anchorX - 55 + i1 * 19 + 26, anchorY + 55 + l * 12 - 132, 3, 5,
								    PokerTable.imageIds[3]);
							}
						}
					}
					drawSmallNumber(0L, anchorX - 14, anchorY - 91, 3, 5, PokerTable.imageIds[3]);
					drawBets();

					Renderer.useAltGraphics();
					needsRedraw = false;
				}

				// The cached table is copied to the screen every frame, and the live overlays are
				// drawn on top.
				Renderer.gfx.drawImage(CasinoGame.backBuffer, Renderer.halfWidth, Renderer.halfHeight, 3);

				Renderer.pendingCenter = 4;

				anchorX = Renderer.halfWidth - computeScroll(true);
				anchorY = Renderer.halfHeight - computeScroll(false);
				if (keyFlags[1] == 1) {
					Renderer.pendingLeft = 17;
					Renderer.pendingRight = -1;

					// The highlight is yellow when blinkPhase is 1 and red when it is 0. The
					// rectangle geometry matches the one used in computeScroll, so the scroll
					// keeps exactly this shape visible.
					Renderer.setColorRgb(255, 255 * CasinoGame.blinkPhase, 0);
					if (CasinoGame.selection[0] > 1 && CasinoGame.selection[2] > 0 && CasinoGame.selection[0] < 5) {
						Renderer.gfx.drawRect(anchorX - 27 + (CasinoGame.selection[0] - 2) * 19 - 15,
						    anchorY - 81 + (CasinoGame.selection[2] - 1) * 12, 18, 11);
					}
					else if (CasinoGame.selection[2] == 0 && CasinoGame.selection[0] > 1 &&
					        CasinoGame.selection[0] < 5) {
						Renderer.gfx.setClip(anchorX - 43, anchorY - 96, 59, 14);
						Renderer.gfx.drawArc(anchorX - 43, anchorY - 96, 57, 30, 0, 360);

						Renderer.resetClip();
						Renderer.gfx.
						    drawLine(anchorX - 43, anchorY - 96 + 13, anchorX - 43, anchorY - 96 + 15);
						Renderer.gfx.
						    drawLine(anchorX - 43 + 57, anchorY - 96 + 13, anchorX - 43 + 57,
						    anchorY - 96 + 15);
						Renderer.gfx.
						    drawLine(anchorX - 43, anchorY - 96 + 15, anchorX - 43 + 57, anchorY - 96 + 15);
					}
					else if (CasinoGame.selection[0] == 0 && CasinoGame.selection[2] > 0 &&
					        CasinoGame.selection[0] < 5) {
						Renderer.gfx.drawRect(anchorX - 79, anchorY - 81 + (CasinoGame.selection[2] - 1) * 24,
						    18, 24);
					}
					else if (CasinoGame.selection[0] == 1 && CasinoGame.selection[2] > 0 &&
					        CasinoGame.selection[0] < 5) {
						Renderer.gfx.drawRect(anchorX - 61, anchorY - 81 + (CasinoGame.selection[2] - 1) * 48,
						    18, 48);
						Renderer.gfx.setClip(anchorX - 54, anchorY - 79 + (CasinoGame.selection[2] - 1) * 48, 10, 44);
						Renderer.gfx.drawArc(anchorX - 65, anchorY - 78 + (CasinoGame.selection[2] - 1) * 48, 20, 42, 0, 360);

						Renderer.resetClip();
						Renderer.gfx.
						    drawLine(anchorX - 54 - 6, anchorY - 79 + (CasinoGame.selection[2] - 1) * 48,
						    anchorX - 55, anchorY - 79 + (CasinoGame.selection[2] - 1) * 48);
						Renderer.gfx.drawLine(anchorX - 54 - 6, anchorY - 79 + 44 + (CasinoGame.selection[2] - 1) * 48,
						    anchorX - 55, anchorY - 79 + 44 + (CasinoGame.selection[2] - 1) * 48);
					}
					Renderer.drawSpriteAligned(7 + CasinoGame.blinkPhase, anchorX + 31, anchorY + 60 - 25, 3);
				}
				else if (keyFlags[1] == 2) {
					// The spin runs at least 6 frames, then stops on the first frame where reel 1
					// shows the preset spinResult. This check runs before the reels advance
					// further down, so the state changes before the reels move again and reel 1
					// keeps the result. Since the reels cycle all 37 pockets, the stop comes
					// within 37 more frames.
					if (++keyFlags[4] > 5 && wheelOrder[wheelPositions[1]] == spinResult) {
						keyFlags[4] = 0;
						keyFlags[1] = 3;
						keyFlags[2] = 0;
					}
				}
				else if (keyFlags[1] == 3) {
					// Settlement takes one frame per stage: grid and column bets, outside column
					// 0, dozens, then zero.
					switch (keyFlags[3]) {
						case 0:
							for (int i1 = 0; i1 < 3; i1++) {
								for (int i2 = 0; i2 < 12; i2++) {
									// Column bets pay 3 chips per chip and straight numbers 17.
									// Example: 2 chips on 17 (tableLayout[5][1]) with result 17
									// add 34. Each column has one row matching the result, so a
									// column bet is counted at most once.
									if (insideBets[12][i1] > 0) {
										if (tableLayout[i2][i1] == spinResult) {
											winnings += insideBets[12][i1] * 3;
										}
									}
									if (insideBets[i2][i1] > 0 &&
									        tableLayout[i2][i1] == spinResult) {
										winnings += insideBets[i2][i1] * 17;
									}
								}
							}
							keyFlags[3]++;
							break;

						case 1:
							// These boxes pay 2 chips per chip. Low and even exclude zero
							// explicitly, odd excludes it because 0 % 2 is 0, and black and red
							// test membership in the slot lists.
							for (int i1 = 1; i1 < 7; i1++) {
								if (outsideBets[i1][0] > 0) {
									switch (i1) {
										case 1:
											if (spinResult > 0 && spinResult < 19) {
												winnings += outsideBets[1][0] << 1;
											}
											break;

										case 2:

											if (spinResult > 0 && spinResult % 2 == 0) {
												winnings += outsideBets[2][0] << 1;
											}
											break;

										case 3:

											for (int i2 = 0; i2 < blackSlots.length; i2++) {
												if (blackSlots[i2] == spinResult) {
												winnings += outsideBets[3][0] << 1;
													break;
												}
											}
											break;

										case 4:

											for (int i2 = 0; i2 < redSlots.length; i2++) {
												if (redSlots[i2] == spinResult) {
													winnings += outsideBets[4][0] << 1;
													break;
												}
											}
											break;

										case 5:

											if (spinResult % 2 == 1) {
												winnings += outsideBets[5][0] << 1;
											}
											break;

										case 6:

											if (spinResult > 18 && spinResult < 37) {
												winnings += outsideBets[6][0] << 1;
											}
											break;
									}
								}
							}
							keyFlags[3]++;
							break;

						case 2:

							// Dozen boxes pay 3 chips per chip for 1-12, 13-24 and 25-36.
							for (int i1 = 1; i1 < 7; i1++) {
								if (outsideBets[i1][1] > 0) {
									switch (i1) {
										case 1:

											if (spinResult > 0 && spinResult < 13) {
												winnings += outsideBets[1][
												    1] * 3;
											}
											break;

										case 2:

											if (spinResult > 12 && spinResult < 25) {
												winnings += outsideBets[2][
												    1] * 3;

											}
											break;

										case 3:

											if (spinResult > 24 && spinResult < 37) {
												winnings += outsideBets[3][
												    1] * 3;
											}
											break;
									}
								}
							}
							keyFlags[3]++;
							break;

						case 3:
							if (spinResult == 0) {
								winnings += outsideBets[0][2] * 34;
							}
							keyFlags[3]++;
							break;
					}

					// After the last stage, the winnings in chips are converted to money at
					// unitBet each. Stakes were taken when the chips were placed, so a losing
					// round adds nothing. The payout counters are reset and the result state
					// begins.
					if (keyFlags[3] > 3) {
						animState = 1;
						CasinoGame.money[0] += (winnings * unitBet);
						keyFlags[5] = Math.abs(Renderer.random.nextInt() % 4);
						keyFlags[1] = 4;
						keyFlags[2] = keyFlags[3] = 0;
					}
				}
				else if (keyFlags[1] == 4) {
					lastResult = spinResult;
				}

				Renderer.resetClip();

				if (keyFlags[1] == 5) {
					PokerTable.drawMessageBox(233, 1, 38);
					Renderer.pendingLeft = 0;
				}

				anchorX = Renderer.halfWidth - computeScroll(true);

				anchorY = Renderer.halfHeight - computeScroll(false);

				// Result panel: a top row of five 12 px reel cells with dividers, and two
				// separators further down.
				Renderer.drawFramedRectColors(anchorX + 21, anchorY - 80, 61, 97, 0xfdebad, 0x161616);
				Renderer.setColorRgb(253, 235, 173);
				for (int j1 = 1; j1 < 5; j1++) {
					Renderer.gfx. drawLine(anchorX + 21 + j1 * 12, anchorY - 80, anchorX + 21 + j1 * 12,
										  anchorY - 80 + 31);
				}
				Renderer.gfx.drawLine(anchorX + 21, anchorY - 80 + 16, anchorX + 21 + 60, anchorY - 80 + 16);
				Renderer.gfx.drawLine(anchorX + 21, anchorY - 80 + 32, anchorX + 21 + 60, anchorY - 80 + 32);
				Renderer.gfx.drawLine(anchorX + 21, anchorY - 80 + 54, anchorX + 21 + 60, anchorY - 80 + 54);
				// All five reels step one pocket per spinning frame, wrapping 36 to 0.
				if (keyFlags[1] == 2) {
					if (++wheelPositions[0] > 36) {
						wheelPositions[0] = 0;
					}
					if (++wheelPositions[1] > 36) {
						wheelPositions[1] = 0;
					}
					if (++wheelPositions[2] > 36) {
						wheelPositions[2] = 0;
					}
					if (++wheelPositions[3] > 36) {
						wheelPositions[3] = 0;
					}
					if (++wheelPositions[4] > 36) {
						wheelPositions[4] = 0;
					}
				}
				for (int k = 0; k < 5; k++) {
					for (int l = 0; l < 19; l++) {
						// A reel cell is filled red for red numbers and green for zero; other
						// numbers keep the panel background.
						if (redSlots[l] == wheelOrder[wheelPositions[k]]) {
							Renderer.fillRectColor(anchorX + 22 + k * 11 + k, anchorY - 79, 11, 15,
							                0xff0000);
						} else if (wheelOrder[wheelPositions[k]] == 0) {
							Renderer.fillRectColor(anchorX + 22 + k * 11 + k, anchorY - 79, 11, 15,
							                0x00ff00);
						}

					}
					drawSmallNumber(wheelOrder[wheelPositions[k]], anchorX + 30 + k * 12, anchorY - 74, 3,
					                5, PokerTable.imageIds[3]);
				}
				// Cycles through three sprite frames as reel 0 moves.
				Renderer.drawSpriteAt(70 + wheelPositions[0] % 3, anchorX + 22, anchorY - 24, 20);
				if (keyFlags[1] == 4) {
					lastResult = spinResult;
					Renderer.drawOutlinedString(String.valueOf(lastResult), anchorX + 46, anchorY - 43, 20);
				}
				// The intro message depends on keyFlags[0]: the normal prompt, or the two steps of
				// the low-balance leave flow.
				if (keyFlags[1] == 0) {
					Renderer.pendingLeft = 0;
					if (keyFlags[0] == 0) {
						PokerTable.drawMessageBox(234, 1, 38);
					}
					else if (keyFlags[0] == 1) {
						PokerTable.drawMessageBox(235, 0, 38);
					}
					else if (keyFlags[0] == 2) {
						PokerTable.drawMessageBox(236, 0, 38);
					}
				}
				else if (keyFlags[1] == 3) {
					// During settlement a marker sprite steps 12 px left each frame.
					if (++keyFlags[2] > 4) {
						keyFlags[2] = 0;
						CasinoGame.cancelSong();
					}
					else {
						Renderer.drawSpriteAt(17, anchorX + 75 - keyFlags[2] * 12, anchorY - 71 + 12, 20);
					}
				}
				else if (keyFlags[1] == 4) {
					Renderer.pendingLeft = 0;
					// The win or loss song is scheduled on the first result frame only;
					// keyFlags[2] then blocks repeats and enables the new-round key.
					if (winnings > 0) {
						if (keyFlags[2] == 0) {
							CasinoGame.scheduleSong(139, false);
							keyFlags[2]++;
						}
					}
					else if (keyFlags[2] == 0) {
						CasinoGame.scheduleSong(140, false);
						keyFlags[2]++;
					}
					Renderer.drawSpriteAt(17, anchorX + 36, anchorY - 71 + 12, 20);
					// The amount is shown divided by 10, like the balance. For example, 17 chips
					// at unitBet 100000 credit 1700000 and display 170000.
					final int textBottom = CasinoGame.drawDialog(Strings.text(237) + "$ " +
					                 Renderer.formatSigned(winnings * unitBet / 10), 120, 10, -2);
					Renderer.drawStyledText(Renderer.fontHeader, (winnings > 0) ? 284 : 283, anchorX,
					                 textBottom - 20, 0);
				}

				switch (animState) {
					case 1:
						// The bar grows in 25% steps over 4 frames, holds for about 21 frames,
						// then shrinks at the same rate.
						if ( (barPercent += 25) >= 100) {
							barPercent = 100;
							animTicks = 0;
							animState = 2;
						}
						break;

					case 2:
						if (animTicks++ > 20) {
							animState = 3;
						}
						break;

					case 3:
						if ( (barPercent -= 25) <= 0) {
							animState = 0;
						}
						break;

					default:
						break;
				}

				// On screens wider or taller than 200 px the balance bar stays fully open.
				if (Renderer.clipWidth > 200 || Renderer.clipHeight > 200) {
					barPercent = 100;
				}
				if (barPercent > 0) {
					final String s = "$ " + Renderer.formatSigned(CasinoGame.money[0] / 10);
					final int sWidth = 6 + Renderer.fontShadow.getStringWidth(s);
					final int y = (Renderer.clipHeight) - 14 - 14 - 2;
					// The bar reveals a share of the text width from the right edge; for example,
					// a 50 px width at 25% shows 12 px.
					final int barPixelWidth = ( (sWidth * barPercent) / 100);

					Renderer.drawFramedRectColors( (Renderer.clipWidth) - barPixelWidth + 1, y, barPixelWidth,
					    14, 0xc0c0c0, 0x202020);
					Renderer.fontShadow.
					    drawString(s, (Renderer.clipWidth) - barPixelWidth + 4, y + 7, 6);
				}
		}
	}

	/**
	 * Prepares a round: it clears all chip counts and draws spinResult now, so the outcome is
	 * fixed before any bet is placed. It returns to the intro state and flags the table for
	 * redraw.
	 */
	private void startRound() {
		needsRedraw = true;
		keyFlags[1] = 0;
		// Runs only on the first call: it seeds lastResult with a random slot and then sets the
		// reels to 0..4.
		if (started == 0) {
			lastResult = wheelPositions[0] = randomSlot();
			for (int i = 0; i < wheelPositions.length; i += 1) {
				wheelPositions[i] = i;
			}
			started = 1;
		}
		for (int i = 0; i < 13; i += 1) {
			for (int j = 0; j < 3; j += 1) {
				insideBets[i][j] = 0;
			}
		}
		for (int i = 0; i < 7; i += 1) {
			for (int j = 0; j < 3; j += 1) {
				outsideBets[i][j] = 0;
			}
		}
		spinResult = randomSlot();

		// A balance below 1000000 sets keyFlags[0], which turns the intro into the leave-table
		// prompt.
		if (CasinoGame.money[0] < 1000000) {
			keyFlags[0] = 1;
		}
		rouletteState = 70;
	}

	// Returns the scroll offset that keeps the highlighted bet area on screen.
	private int computeScroll(final boolean horizontal) {
		// With no branch matched, the rectangle stays at zero size at the origin.
		int out = 0, x = 0, y = 0, w = 0, h = 0;
		// Scrolling follows the cursor only while betting. In any other state the offsets snap
		// back to zero, and a redraw is forced once.
		if (keyFlags[1] == 1) {
			if (CasinoGame.selection[0] > 1 && CasinoGame.selection[2] > 0 && CasinoGame.selection[0] < 5) {
				x = Renderer.halfWidth - 27 + (CasinoGame.selection[0] - 2) * 19 - 15;
				y = Renderer.halfHeight - 81 + (CasinoGame.selection[2] - 1) * 12;
				w = 18;
				h = 11;
			}
			else if (CasinoGame.selection[2] == 0 && CasinoGame.selection[0] > 1 &&
			        CasinoGame.selection[0] < 5) {
				x = Renderer.halfWidth - 43;
				y = Renderer.halfHeight - 96;
				w = 59;
				h = 14;
			}
			else if (CasinoGame.selection[0] == 0 && CasinoGame.selection[2] > 0 &&
			        CasinoGame.selection[0] < 5) {
				x = Renderer.halfWidth - 79;
				y = Renderer.halfHeight - 81 + (CasinoGame.selection[2] - 1) * 24;
				w = 18;
				h = 24;
			}
			else if (CasinoGame.selection[0] == 1 && CasinoGame.selection[2] > 0 &&
			        CasinoGame.selection[0] < 5) {
				x = Renderer.halfWidth - 61;

				y = Renderer.halfHeight - 81 + (CasinoGame.selection[2] - 1) * 48;
				w = 18;
				h = 48;
			}

			// The scroll shifts just enough to bring the rectangle's near edge into view, or its
			// far edge inside the clip. Example: x 200, width 18, clip width 176, scroll 0 gives
			// delta 200; 218 >= 176, so scroll becomes 43 and the right edge lands at 175.
			if (horizontal) {
				int delta;
				if ( (delta = (x - tableScrollX)) < 0) {
					tableScrollX += delta;
					needsRedraw = true;
				}
				if ( (delta + w) >= Renderer.clipWidth) {
					tableScrollX -= ( (Renderer.clipWidth) - delta - w - 1);
					needsRedraw = true;
				}
				out = tableScrollX;
			}
			else {
				int delta;
				if ( (delta = (y - tableScrollY)) < 0) {
					tableScrollY += delta;
					needsRedraw = true;
				}
				// The bottom 14 px are kept clear, presumably for the soft-key area, so the
				// rectangle must end above clipHeight - 14.
				if ( (delta + h) >= (Renderer.clipHeight) - 14) {
					tableScrollY -= ( (Renderer.clipHeight) - 14 - delta - h - 1);
					needsRedraw = true;
				}
				out = tableScrollY;
			}
		}
		else if (tableScrollX != 0 || tableScrollY != 0) {
			tableScrollX = tableScrollY = 0;
			needsRedraw = true;
		}
		return out;
	}

	// Draws the stacked chips of all placed bets onto the back buffer.
	private void drawBets() {
		// Uses the current scroll so chip stacks line up with the grid drawn in the same
		// back-buffer pass.
		final int anchorX = Renderer.halfWidth - computeScroll(true);
		final int anchorY = Renderer.halfHeight - computeScroll(false);
		Renderer.useMainGraphics();

		for (int i = 0; i < 13; i++) {
			for (int j = 0; j < 3; j++) {
				// Each extra chip in a cell is drawn 2 px higher, so an 8-chip stack rises 14 px
				// above the first.
				for (int q = 0; q < insideBets[i][j]; q++) {
					Renderer.drawSpriteClipped(anchorX - 40 + j * 19,
					                          anchorY - 81 + i * 12 - (q << 1), 33,
					                          0, 0, 16, 15);
				}
			}
		}
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 3; j++) {
				for (int q = 0; q < outsideBets[i][j]; q++) {
					// Column 2 holds only the zero bet, and every row of it is drawn at the zero
					// box. Column 0 boxes are spaced 23 px apart and column 1 boxes 49 px apart.
					if (j > 1) {
						Renderer.drawSpriteClipped(anchorX - 22,
						                          anchorY - 96 - (q << 1), 33, 0, 0, 16,
						                          15);
					}
					if (j == 0) {
						Renderer.drawSpriteClipped(anchorX - 69 - 9,
						                          anchorY - 71 + i * 23 - 25 - (q << 1),
						                          33, 0, 0, 16, 15);
					}
					if (j == 1) {
						Renderer.drawSpriteClipped(anchorX - 52 - 9,
						                          anchorY - 71 - 17 + i * 49 - 25 - (q << 1),
						                          33, 0, 0, 16, 15);
					}
				}
			}
		}
		// Restores the alternate graphics target that paint expects for the per-frame overlays.
		Renderer.useAltGraphics();
	}

	/**
	 * Returns a slot from 0 to 36. The remainder keeps the value's magnitude under 37, so Math.abs
	 * cannot overflow.
	 */
	private static int randomSlot() {
		return Math.abs(Renderer.random.nextInt() % 37);
	}

}
