/*
 * Keeps a 5x5 grid of cards whose five columns and five rows are each scored as a poker hand, and
 * runs the drag-and-swap play, round timer, score display and achievement submissions around that
 * grid. A move goes through selectTile, then dragTile until it reports a drop on a target, then
 * commitSwap until both sprites settle and the two cards trade cells, then applyMove, which
 * rescores the board and starts the pulse animation that tick advances. Scoring is
 * recomputeScores, which fills lineScores through evaluateLine and marks the cards of each hand,
 * followed by updateScore, which sums scoreTable entries times lineMultiplier. The simulating flag
 * is set by prepareBoard and cleared once a board is dealt or loaded, so scoring in updateScore
 * stays silent and submits nothing for trial or restored layouts. setLayout must have set the
 * static cell size and origin before the touch hit tests mean anything.
 */
package com.sellevia.pokerswap;

import android.content.SharedPreferences;

public final class SwapBoard
{
	/**
	 * Indexed [row][col]. The cells are created on the first prepareBoard call, and commitSwap
	 * exchanges the Card objects between two cells rather than copying their contents.
	 */
	private Card board[][] = new Card[5][5];
	// Whether a piece is being dragged.
	private boolean pieceSelected;
	// Whether a swap target is highlighted or
	// still animating into place.
	private boolean targetSelected;
	
	/**
	 * Cell the dragged card was lifted from, set by selectTile and read when the swap is committed
	 * and scored.
	 */
	private int selectedCol, selectedRow;
	/**
	 * Cell currently hovered or dropped on, set by dragTile; commitSwap, applyMove and the score
	 * bursts read it, so it must belong to the latest move.
	 */
	private int targetCol, targetRow;
	/**
	 * Copy of the lifted card that follows the finger; created by prepareBoard, so it is null
	 * until the first round is dealt.
	 */
	private Card dragSprite;
	/**
	 * Copy of the target card that slides back to the selected cell during a swap, while the real
	 * target card stays hidden.
	 */
	private Card targetSprite;
	// Coordinates of where we touched the piece.
	private int dragOffsetX, dragOffsetY;
	/**
	 * Sum over all ten lines, rebuilt from lineScores by updateScore; it is not saved, because a
	 * restored board is rescored.
	 */
	private int score;
	/**
	 * Reset for a freshly dealt round and saved with the board; updateScore grants the one-move
	 * achievements when it equals 1.
	 */
	private int moveCount;
	// Frame counter of the board fly-in.
	private int animFrame;
	// Hand of each column (0-4) and row (5-9).
	private int lineScores[] = new int[10];
	/**
	 * Shown score, which updateScoreDisplay moves toward score a step at a time.
	 */
	private Tween scoreText;
	// Ranks of the line being evaluated, highest first.
	private int lineRanks[] = new int[5];
	// Board layout.
	private static int originX, originY, cellWidth, cellHeight, baseCellWidth,
	// Screen width and height.
	screenWidth, screenHeight;
	// Scoring table.
	private static final int scoreTable[] = new int[] {
		0, 200, 500, 700, 1000, 1200, 1500, 3000, 6000
	};
	// Current round.
	private int roundNumber;
	/**
	 * Set by endRound or by the timer running out in updateScoreDisplay, and cleared by
	 * startRound.
	 */
	private boolean roundOver;
	// Whether we're animating or not.
	private boolean animating;
	/**
	 * Rokon clock time after which tick moves the pulse to its next step; updatePulse sets it 30
	 * units ahead.
	 */
	private long pulseEndTime;
	/**
	 * Step of the swap pulse, 0 to 7 while animating; tick sets it to -1 when the pulse ends.
	 */
	private int pulseStep;
	// Which axis flips first in the pulse animation.
	private boolean flipHorizontal;
	// Set while trial layouts are scored, so no
	// effects or achievements are triggered.
	private boolean simulating;
	/**
	 * Counts of special tiles dealt this round, read from the pattern tables at the round's index
	 * and passed to spawnTiles as kinds 1 to 4.
	 */
	private int lockedCount, mysteryCount, stoneCount, multiplierCount;
	// Special tiles to place in each round.
	private int lockedPattern[] = new int[] {
		0, 0, 0, 0, 1, 0, 0, 0, 1, 0,
		1, 0, 1, 1, 0, 2, 1, 0, 1, 1
	};
	private int mysteryPattern[] = new int[] {
		0, 0, 0, 1, 0, 1, 0, 1, 0, 1,
		1, 1, 0, 1, 2, 1, 1, 1, 1, 2
	};
	private int stonePattern[] = new int[] {
		0, 0, 1, 0, 0, 1, 1, 0, 1, 0,
		0, 1, 1, 1, 1, 0, 2, 1, 1, 1
	};
	private int multiplierPattern[] = new int[] {
		0, 1, 0, 1, 0, 1, 0, 1, 1, 1,
		1, 1, 2, 1, 1, 2, 2, 2, 2, 2
	};
	/**
	 * Seconds by which extraTimeLeft drops after each extra-time tile is placed; a zero entry
	 * means no such tiles in that round.
	 */
	private int bonusPattern[] = new int[] {
		0, 0, 20, 20, 20, 20, 20, 15, 15, 15,
		15, 15, 15, 15, 15, 10, 10, 10, 10, 10
	};
	/**
	 * usedExtraTime counts extra-time cards scored this round. extraTimeLeft is the
	 * remaining-seconds threshold below which applyMove may place one, and -1 disables placing.
	 * With a 90 s limit and a step of 20, the first tile may appear below 60 s left and the next
	 * below 40 s.
	 */
	private int usedExtraTime, extraTimeLeft;
	/**
	 * effectX and effectY hold the screen position of the last extra-time card scored, used as the
	 * start of its highlight.
	 */
	private int bonusCount, effectX, effectY;
	private Tween timerText;
	// Elapsed round time, when the timer started and
	// when the target score was reached.
	private long elapsedTime, timerStart, bonusStartTime;
	// Time limit given for each round.
	private int roundTimeLimit, secondsLeft;
	// Line scores before the move, for the score bursts.
	private int targetScoreA, targetScoreB;
	/**
	 * Pre-move values of the selected card's column and row, taken in recomputeScores and compared
	 * after the rescore to size the score bursts.
	 */
	private int selectedScoreA, selectedScoreB;
	/**
	 * Goal score, used only in mode 2; it stays 0 in other modes.
	 */
	private int targetScore;	private Tween targetText;
	/**
	 * True while an extra-time card (kind 5) sits on the board, which keeps applyMove from placing
	 * a second one.
	 */
	private boolean hasSpecial;
	/**
	 * Special cards of kinds 1, 2 and 4 in the line markLine last walked; evaluateLine reads
	 * typeTwoCount right after marking.
	 */
	private int typeOneCount, typeTwoCount, typeFourCount;
	/**
	 * Counts the calls during which the shown score trails the real one; its bit 1 alternates the
	 * text style every two calls.
	 */
	private int scoreStep;
	/**
	 * One burst text per line touched by a swap: 0 target column, 1 target row, 2 selected column,
	 * 3 selected row.
	 */
	private Tween sparkles[] = new Tween[4];
	/**
	 * Set when an extra-time card scores, and blocks placing a new one until tick sees
	 * Card.isHighlightIdle return false.
	 */
	private boolean bonusPending;
	
	/**
	 * Stores the cell size and the board's top-left corner in screen pixels. It also copies the
	 * screen size, which animateBoardIn uses as the point cards fly in from.
	 */
	public static
	void setLayout(final int cellW, final int cellH, final int x, final int y) {
		cellWidth = cellW;
		cellHeight = cellH;
		baseCellWidth = cellWidth;
		originX = x;
		originY = y;
		screenWidth = AndroidPokerSwap.screenWidth;
		screenHeight = AndroidPokerSwap.screenHeight;
	}
	
	/**
	 * Creates the score, timer, goal and burst texts. The cards themselves do not exist until
	 * prepareBoard runs for the first round.
	 */
	public 
	SwapBoard() {
		Card.initLayout();
		scoreText = new Tween(7, false, false);
		scoreText.setPosition(-78, -216, 1);
		timerText = new Tween(6, false, true);
		timerText.setPosition(0, -222, 1);
		targetText = new Tween(6, false, false);
		targetText.setPosition(78, -216, 1);
		for (int p = 0; p < 4; p++) sparkles[p] = new Tween(6, true, false);
	}
	
	/**
	 * Marks the cards of a line whose rank is byRank or byRankB, or every card when byRank is -1,
	 * walking five cells from (x,y) by (du,dv). The type counts are reset per line so the
	 * achievement checks after the loop see only this line.
	 */
	private void 
	markLine(final int byRank, final int byRankB, final int x, final int y, final int du, final int dv) {
		int col = x, row = y;
		// Reset for every line walked, so the counts, and the pair achievements after the loop,
		// cover this line only.
		typeOneCount = typeTwoCount = typeFourCount = 0;
		for (int i = 0; i < 5; i ++) {
			final Card current = board[row][col];
			final int rank = current.getRank();
			if (byRank == -1 || rank == byRank
					|| byRankB != -1 && rank == byRankB) {
				// A non-zero du means a row is being walked, so the card gets a row mark;
				// otherwise it gets a column mark.
				if (du != 0) current.markRow();
				else current.markColumn();
				// Scoring an extra-time card turns it into a plain card, so it pays out only once.
				// This branch runs whether or not simulating is set.
				if (current.getKind() == 5) {
					effectX = current.getScreenX();
					effectY = current.getScreenY();
					bonusPending = true;
					// Extra-time tile scored: highlight it and add 15 seconds.
					Card.setHighlightEnabled(true);
					Card.updateHighlight(effectX, effectY, AndroidPokerSwap.halfScreenWidth, AndroidPokerSwap.halfScreenHeight - 222);
					roundTimeLimit += 15;
					current.setKind(0);
					hasSpecial = false;
					usedExtraTime++;
					// Tiers are cumulative: 2 used grants 28, 4 adds 29, and 6 or more adds 30.
					if (usedExtraTime >= 6) {
						GameController.submitAchievement(28);
						GameController.submitAchievement(29);
						GameController.submitAchievement(30);
					} else if (usedExtraTime >= 4) {
						GameController.submitAchievement(28);
						GameController.submitAchievement(29);
					} else if (usedExtraTime >= 2) {
						GameController.submitAchievement(28);
					}
					Sounds.play(Sounds.extraTime, 1);
				} else if (current.getKind() == 1) {
					typeOneCount ++;
					// recomputeScores walks every column before any row, so this crossing test can
					// only pass while a row is walked. It fires for a card already marked by its
					// column that is now marked by its row too.
					if (!simulating
							&& (du != 0 && current.isColumnMarked() || du == 0 && current.isRowMarked())
							&& AndroidPokerSwap.licensingEnabled)
						GameController.submitAchievement(36);
				} else if (current.getKind() == 2) {
					typeTwoCount ++;
					if (!simulating
							&& (du != 0 && current.isColumnMarked() || du == 0 && current.isRowMarked())
							&& AndroidPokerSwap.licensingEnabled)
						GameController.submitAchievement(37);
				} else if (current.getKind() == 4) {
					typeFourCount ++;
					if (!simulating
							&& (du != 0 && current.isColumnMarked() || du == 0 && current.isRowMarked())
							&& AndroidPokerSwap.licensingEnabled)
						GameController.submitAchievement(38);
				}
			}
			col += du;
			row += dv;
		}
		// Two or more special cards of the same kind inside one walked line grant the matching
		// achievement.
		if (!simulating) {
			if (typeOneCount >= 2) GameController.submitAchievement(31);
			if (typeTwoCount >= 2) GameController.submitAchievement(32);
			if (typeFourCount >= 2) GameController.submitAchievement(33);
		}
	}
	
	/**
	 * Returns false only when a saved board string is present but not 75 characters long, or when
	 * one of its card codes fails to load. restoreState then deals a fresh board.
	 */
	private boolean 
	startRound(final String boardState) {
		GameController.syncAchievements(false);
		animFrame = 0;
		roundOver = false;
		bonusStartTime = -1;
		for (int i = 0; i < 4; i ++) sparkles[i].setHidden(true);
		// Prepare the increments of the timer.
		if (GameController.instance.getMode() == 2) {
			// Mode 2 goal grows 500 per round: round 0 needs 1000 and round 4 needs 3000.
			targetScore = roundNumber * 500 + 1000;
			targetText.setValue(targetScore, 0);
			// Mission time grows with the round.
			roundTimeLimit = roundNumber*5+45;
		} else {
			targetScore = 0;
			targetText.setHidden(true);
			roundTimeLimit = 90;
		}
		Card.setHighlightEnabled(false);
		
		int count = 0;
		hasSpecial = false;
		Card.stopHighlight();
		// Are we loading?
		if (boardState != null) {
			// Restored rounds take the remaining time from the saved elapsed milliseconds, e.g. 90
			// s limit and 30500 ms elapsed leave 60; each extra-time card used adds its 15 s back.
			roundTimeLimit += usedExtraTime * 15;
			secondsLeft = roundTimeLimit - (int)(elapsedTime / 1000);
			boolean failed = false;
			// 75 characters is 25 cards of three characters each, in the row-by-row order
			// saveState writes them.
			if (boardState != null && boardState.length() == 75) {
				// prepareBoard also sets simulating, so the rescore below neither records pre-move
				// scores nor submits achievements or plays sounds.
				prepareBoard();
				for (int yy = 0; yy < 5; yy ++) {
					for (int xx = 0; xx < 5; xx ++) {
						// Three characters per card.
						final String code = boardState.substring(count, count+3);
						if (!board[yy][xx].loadFromCode(code, xx, yy)) {
							failed = true;
							break;
						}
						if (board[yy][xx].getKind() == 5) hasSpecial = true;
						count += 3;
					}
					if (failed) break;
				}
			} else failed = true;
			if (failed) return false;
			// The saved score is not stored; it is rebuilt here from the restored cards.
			recomputeScores();
			updateScore();
			resetTiles();
			simulating = false;
			scoreText.setValue(score, 0);
		} else {
			scoreText.setValue(0, 0);
			// Not timing right now.
			timerStart = -1;
			secondsLeft = roundTimeLimit;
			moveCount = 0;
			// How many tiles of a given kind to place on the board.
			int patternIndex = roundNumber;
			if (patternIndex >= 20) {
				// Past the table: pick one of the last five rounds.
				patternIndex = 20 - (((GameUtils.nextRandom() & 255) % 5) + 1);
			}
			lockedCount = lockedPattern[patternIndex];
			mysteryCount = mysteryPattern[patternIndex];
			stoneCount = stonePattern[patternIndex];
			multiplierCount = multiplierPattern[patternIndex];
			bonusCount = bonusPattern[patternIndex];
			// For example, a 90 s round lets extra-time tiles appear once fewer than 60 s are
			// left.
			if (bonusCount > 0) extraTimeLeft = roundTimeLimit * 2 / 3;
			else extraTimeLeft = -1;
			usedExtraTime = 0;
			// The starting layout must score below this.
			final int maxStartScore = Math.max(targetScore / 4, 800);
			// Whole deals are retried, specials first and then plain cards in every remaining
			// cell, until the starting total is under the cap.
			while (true) {
				prepareBoard();
				spawnTiles(1, lockedCount);
				spawnTiles(2, mysteryCount);
				spawnTiles(3, stoneCount);
				spawnTiles(4, multiplierCount);
				spawnTiles(0, -1);
				recomputeScores();
				updateScore();
				resetTiles();
				// Deal again while the fresh board already scores too much.
				if (score < maxStartScore) break;
			}
			simulating = false;
		}
		// Mode 3 has no timer.
		if (GameController.instance.getMode() != 3) {
			// Style 3 is the normal timer font; updateScoreDisplay switches to style 2 to blink
			// the last ten seconds.
			timerText.setValue(secondsLeft, 3);
		}
		// Any drag left from the previous round is dropped, and both sprites are hidden.
		pieceSelected = false;
		targetSelected = false;
		dragSprite.setActive(false);
		targetSprite.setActive(false);
		Sounds.clearQueue();
		return true;
	}
	
	/**
	 * Walks five cells from (col,row) by (du,dv), returns the hand as an index into scoreTable,
	 * and marks the scoring cards through markLine. The codes are 0 nothing, 1 pair, 2 two pair, 3
	 * three of a kind, 4 straight, 5 flush, 6 full house, 7 four of a kind, 8 straight flush.
	 */
	private int 
	evaluateLine(final int col, final int row, final int du, final int dv) {
		int color = board[row][col].getSuit();
		// The row or column's uniform color
		boolean uniformColor;
		// The row or column's rank value uniformity
		boolean uniformRank;
		// Check color.
		int y = row, x = col, i;
		i = 1;
		uniformColor = true; 	// May be changed.
		// Flush test: every later card must share the first card's suit.
		while (i < 5) {
			x += du;
			y += dv;
			if (board[y][x].getSuit() != color) {
				uniformColor = false;
				break;
			}
			i ++;
		}
		// Check rank.
		for (i = 0; i < 5; i ++) lineRanks[i] = -1000;
		uniformRank = true;
		// Sorted insertion, highest rank first.
		x = col;
		y = row;
		// Insertion keeps ranks highest first, and equal ranks go after the ones already there.
		// For example, ranks 5, 9, 5 build [9], then [9,5], then [9,5,5].
		for (i = 0; i < 5; i ++) {
			final int insertRank = board[y][x].getRank();
			int j = 0;
			while (j < 5) {
				final int ledger = lineRanks[j];
				// No more ranks.
				if (ledger == -1000) {
					lineRanks[j] = insertRank;
					break;
				}
				if (insertRank > ledger) {
					int k = 4;
					while (k > j) {
						lineRanks[k] = lineRanks[k-1];
						k --;
					}
					lineRanks[j] = insertRank;
					break;
				}
				j ++;
			}
			x += du;
			y += dv;
		}
		// A stone's rank is -100 and sorts last, so a line holding a stone is never a straight.
		if (lineRanks[4] == -100) uniformRank = false;
		int c = 1;
		// Check for a straight.
		while (uniformRank && c < 5) {
			if (lineRanks[c] != lineRanks[c-1] - 1) {
				// An ace may also lead a five-high straight.
				if (c != 1 || lineRanks[c-1] != 12 || lineRanks[c] != 3)
					uniformRank = false;
			}
			c ++;
		}
		int rowScore = 0;
		if (!uniformColor) {
			if (!uniformRank) {
				// No flush or straight, look for sets and pairs.
				int j = 0;
				// Scans runs of equal ranks in the sorted list. If no run is longer than one, the
				// loop ends with rowScore 0.
				do {
					final int run = countRun(j);
					if (run == 4) {
						// Four of a kind.
						markLine(lineRanks[j], -1, col, row, du, dv);
						rowScore = 7;
						if (!simulating) {
							GameController.submitAchievement(1);
							if (typeTwoCount > 0) GameController.submitAchievement(34);
						}
						break;
					}
					if (run == 3) {
						final int tripleRank = lineRanks[j];
						// Check for full house.
						if (j == 0) {
							if (countRun(3) == 2) {
								markLine(-1, -1, col, row, du, dv);
								rowScore = 6;
								if (!simulating) GameController.submitAchievement(0);
							} else {
								// Just triples.
								markLine(tripleRank, -1, col, row, du, dv);
								rowScore = 3;
							}
						} else {
							markLine(tripleRank, -1, col, row, du, dv);
							rowScore = 3;
						}
						break;
					}
					if (run == 2) {
						final int pairRank = lineRanks[j];
						// Skip past the pair.
						j += run;
						// A pair starting at index 2 or 3 leaves at most one card after it, so it
						// is a single pair.
						if (j > 3) {
							markLine(pairRank, -1, col, row, du, dv);
							rowScore = 1;
							break;
						}
						// Check to see if we have two pair.
						if (j == 2) {
							final int nextRun = countRun(2);
							if (nextRun == 3) {
								// Pair and three of a kind.
								markLine(-1, -1, col, row, du, dv);
								rowScore = 6;
								if (!simulating) GameController.submitAchievement(0);
							} else if (nextRun == 2) {
								// Two pairs.
								markLine(pairRank, lineRanks[2], col, row, du, dv);
								rowScore = 2;
							}
							else if (countRun(3) == 2) {
								// Two pairs with a single card between.
								markLine(pairRank, lineRanks[3], col, row, du, dv);
								rowScore = 2;
							}
							else {
								// Just one pair.
								markLine(pairRank, -1, col, row, du, dv);
								rowScore = 1;
							}
						} else {
							// J is three.
							if (countRun(3) == 2) {
								markLine(pairRank, lineRanks[3], col, row, du, dv);
								rowScore = 2;
							} else {
								markLine(pairRank, -1, col, row, du, dv);
								rowScore = 1;
							}
						}
						break;
					}
					j ++;
				} while (j < 4);
			} else {
				// Straight.
				markLine(-1, -1, col, row, du, dv);
				rowScore = 4;
			}
		} else {
			if (uniformRank) {
				// Straight flush.
				markLine(-1, -1, col, row, du, dv);
				if (!simulating) {
					GameController.submitAchievement(2);
					if (typeTwoCount > 0) GameController.submitAchievement(35);
				}
				rowScore = 8;
			} else {
				// Flush.
				markLine(-1, -1, col, row, du, dv);
				rowScore = 5;
			}
		}
		return rowScore;
	}
	
	/**
	 * Half-open range, so a touch on the right edge pixel, at originX + 5 * cellWidth, falls
	 * outside the board.
	 */
	private static 
	boolean isInBoardX(final int x) {
		return x >= originX && x < originX + cellWidth * 5;
	}
	
	private static 
	boolean isInBoardAt(final int x, final int y) {
		return isInBoardX(x) && isInBoardY(y);
	}
	
	/**
	 * kind is the tile type to deal; a negative count fills every empty cell, otherwise exactly
	 * that many random empty cells are filled.
	 */
	private void 
	spawnTiles(final int kind, final int count) {
		// Used to fill the cells left over after the special tiles are dealt.
		if (count < 0) {
			// Fill every empty spot.
			for (int y = 0; y < 5; y ++) {
				for (int x = 0; x < 5; x ++) {
					if (board[y][x].isEmpty()) board[y][x].deal(kind, true, x, y);
				}
			}
			return;
		}
		int n = 0;
		// Draws random cells until count empty ones have been hit, so count must not exceed the
		// number of empty cells. For example, a byte of 137 gives cell 12, so x 2 and y 2.
		while (n < count) {
			int cell = GameUtils.nextRandom() & 255;
			cell %= 25;
			int x = cell % 5;
			int y = cell / 5;
			if (board[y][x].isEmpty()) {
				// Empty spot.
				board[y][x].deal(kind, true, x, y);
				n ++;
			}
		}
	}
	
	/**
	 * Shows the change of one line at the swapped cell's position, with style 2 for losses and 1
	 * for gains. It slides by (2 - col) cells across, so col 4 moves two cells back. The second
	 * slide amount is negative for gains and doubled for even burst indexes, the columns.
	 */
	private void 
	animateScoreBurst(final int border, final int amount, final int col, final int row) {
		final Tween piece = sparkles[border];
		final int flag = amount < 0 ? 2 : 1;
		piece.setPosition(Card.columnX(col), Card.rowY(row), 0);
		piece.setValue(amount, flag);
		final int diff = 2 - col;
		final int slide = amount >= 0 ? -baseCellWidth : baseCellWidth;
		piece.slide(diff * baseCellWidth, (border & 1) == 0 ? slide * 2 : slide);
	}
	
	private static 
	boolean isInBoardY(final int y) {
		return y >= originY && y < originY + cellHeight * 5;
	}
	
	/**
	 * Length of the run of equal ranks in lineRanks starting at startPoint; for example,
	 * [9,5,5,5,2] gives 3 from index 1. Index 4 or higher counts as a lone card.
	 */
	private int 
	countRun(final int startPoint) {
		if (startPoint >= 4) return 1;
		// Stones hold rank -100, so two or more stones in a line never count as a pair.
		if (lineRanks[startPoint] == -100) return 1;
		int count = 1;
		final int val = lineRanks[startPoint];
		int p = startPoint + 1;
		while (p < 5 && lineRanks[p] == val) {
			count ++;
			p ++;
		}
		return count;
	}
	
	private int 
	lineMultiplier(final int line) {
		int val;
		if (line < 5) {
			val = 1;
			for (int i = 0; i < 5; i ++) {
				if (board[i][line].isColumnMarked()) {
					if (board[i][line].getKind() == 4)
						val *= 2;
				}
			}
		} else {
			// Horizontal row.
			val = 1;
			for (int i = 0; i < 5; i ++) {
				if (board[line-5][i].isRowMarked()) {
					if (board[line-5][i].getKind() == 4)
						val *= 2;
				}
			}
		}
		return val;
	}
	
	private void 
	recomputeScores() {
		// These reads use the previous lineScores and the previous marks, so they must come before
		// the marks are cleared below. When both cells share a column or row, the values are
		// reused rather than taken twice.
		if (!simulating) {
			// Record the line scores of the swapped
			// cards before they change.
			selectedScoreA = scoreTable[lineScores[selectedCol]] * lineMultiplier(selectedCol);
			selectedScoreB = scoreTable[lineScores[selectedRow + 5]] * lineMultiplier(selectedRow + 5);
			if (targetCol != selectedCol) targetScoreA = scoreTable[lineScores[targetCol]] * lineMultiplier(targetCol);
			else targetScoreA = selectedScoreA;
			if (targetRow != selectedRow) targetScoreB = scoreTable[lineScores[targetRow + 5]] * lineMultiplier(targetRow + 5);
			else targetScoreB = selectedScoreB;
		}
		for (int y = 0; y < 5; y ++) {
			for (int x = 0; x < 5; x ++) board[y][x].clearMarks();
		}
		// Columns.
		for (int k = 0; k < 5; k ++) {
			lineScores[k] = evaluateLine(k, 0, 0, 1);
		}
		for (int k = 0; k < 5; k ++) {
			// Rows.
			lineScores[k + 5] = evaluateLine(0, k, 1, 0);
		}
		
	}
	
	private void 
	resetTiles() {
		for (int i = 0; i < 5; i ++) {
			for (int j = 0; j < 5; j ++) {
				board[i][j].resetFlip();
				board[i][j].setOffset(0, 0);
			}
		}
	}
	
	private void 
	updateScore() {
		// The previous total is kept so the sound can reflect the change.
		int previousScore = score, onlyMultipliers = 0;
		score = 0;
		// For achievements.
		int is4s = 0, is5s = 0, is6s = 0, is7s = 0, is8s = 0;
		for (int i = 0; i < 10; i ++) {
			final int current = lineScores[i];
			if (!simulating) {
				if (current == 4) is4s ++;
				else if (current == 5) is5s ++;
				else if (current == 6) is6s ++;
				else if (current == 7) is7s ++;
				else if (current == 8) is8s ++;
			}
			score += scoreTable[current] * lineMultiplier(i);
		}
		// Trial and restored layouts stop here, with only score updated.
		if (simulating) return;
		// Meaningless while timerStart is -1, which is why the timed achievements below test
		// timerStart first.
		final long timeForRound = com.stickycoding.Rokon.f.u() - timerStart;
		if (AndroidPokerSwap.licensingEnabled) {
			// Score tiers are cumulative: each higher tier also submits every lower one.
			if (score >= 24000) {
				GameController.submitAchievement(14);
				GameController.submitAchievement(15);
				GameController.submitAchievement(16);
				GameController.submitAchievement(17);
				GameController.submitAchievement(18);
			} else if (score >= 20000) {
				GameController.submitAchievement(14);
				GameController.submitAchievement(15);
				GameController.submitAchievement(16);
				GameController.submitAchievement(17);
			} else if (score >= 15000) {
				GameController.submitAchievement(14);
				GameController.submitAchievement(15);
				GameController.submitAchievement(16);
			} else if (score >= 10000) {
				GameController.submitAchievement(14);
				GameController.submitAchievement(15);
			} else if (score >= 5000) {
				GameController.submitAchievement(14);
			}
		}
		// One move only?
		if (moveCount == 1) {
			if (score >= 6000) {
				GameController.submitAchievement(24);
				GameController.submitAchievement(25);
			} else if (score >= 3000)
				GameController.submitAchievement(24);
		}
		// Score over seven thousand within the first 10 seconds.
		if (timerStart != -1) {
			if (timeForRound <= 10000 && score >= 7000)
				GameController.submitAchievement(26);
			// Score over 13000 within the first 30 seconds.
			if (timeForRound <= 30000 && score >= 13000)
				GameController.submitAchievement(27);
		}
		if (GameController.instance.getMode() == 2) {
			// How far above the target.
			final int diff = score - targetScore;
			if (diff >= 0) {
				if (moveCount == 1)
					GameController.submitAchievement(22);
				if (timerStart != -1 && timeForRound <= 7000)
					GameController.submitAchievement(23);
			}
			if (diff >= 15000) {
				GameController.submitAchievement(19);
				GameController.submitAchievement(20);
				GameController.submitAchievement(21);
			} else if (diff >= 10000) {
				GameController.submitAchievement(19);
				GameController.submitAchievement(20);
			} else if (diff >= 5000) {
				GameController.submitAchievement(19);
			}
		}
		if (is4s >= 4) GameController.submitAchievement(9);
		if (AndroidPokerSwap.licensingEnabled) {
			if (is5s >= 5) {
				GameController.submitAchievement(11);
				GameController.submitAchievement(10);
			} else if (is5s >= 4)
				GameController.submitAchievement(10);
		}
		if (is6s >= 4) {
			GameController.submitAchievement(13);
			GameController.submitAchievement(12);
			GameController.submitAchievement(0);
		} else if (is6s >= 3) {
			GameController.submitAchievement(12);
			GameController.submitAchievement(0);
		}
		if (is7s >= 4) {
			GameController.submitAchievement(5);
			GameController.submitAchievement(4);
			GameController.submitAchievement(3);
			GameController.submitAchievement(1);
		} else if (is7s == 3) {
			GameController.submitAchievement(4);
			GameController.submitAchievement(3);
			GameController.submitAchievement(1);
		} else if (is7s == 2) {
			GameController.submitAchievement(3);
			GameController.submitAchievement(1);
		}
		if (is8s >= 4) {
			GameController.submitAchievement(8);
			GameController.submitAchievement(7);
			GameController.submitAchievement(6);
			GameController.submitAchievement(2);
		} else if (is8s == 3) {
			GameController.submitAchievement(7);
			GameController.submitAchievement(6);
			GameController.submitAchievement(2);
		} else if (is8s == 2) {
			GameController.submitAchievement(6);
			GameController.submitAchievement(2);
		}
		// Multiplier?
		int multiplier = lineMultiplier(targetCol);
		if (multiplier > 1) onlyMultipliers ++;
		int change = multiplier * scoreTable[lineScores[targetCol]] - targetScoreA;
		if (change != 0)
			animateScoreBurst(0, change, targetCol, targetRow);
		multiplier = lineMultiplier(targetRow + 5);
		if (multiplier > 1) onlyMultipliers ++;
		change = multiplier * scoreTable[lineScores[targetRow + 5]] - targetScoreB;
		if (change != 0)
			animateScoreBurst(1, change, targetCol, targetRow);
		if (selectedCol != targetCol) {
			multiplier = lineMultiplier(selectedCol);
			if (multiplier > 1) onlyMultipliers ++;
			change = multiplier* scoreTable[lineScores[selectedCol]] - selectedScoreA;
			if (change != 0)
				animateScoreBurst(2, change, selectedCol, selectedRow);
		}
		if (selectedRow != targetRow) {
			multiplier = lineMultiplier(selectedRow + 5);
			if (multiplier > 1) onlyMultipliers ++;
			change = multiplier * scoreTable[lineScores[selectedRow + 5]] - selectedScoreB;
			if (change != 0)
				animateScoreBurst(3, change, selectedCol, selectedRow);
		}
		// Any multiplier in a touched line plays the multiplier sound instead of a gain sound.
		// Otherwise, for example, a gain of 2500 plays good, and no gain or a loss plays scoreDec.
		final int gain = score - previousScore;
		if (onlyMultipliers != 0)
			Sounds.play(Sounds.multiplier, 1);
		else if (gain > 0) {
			if (gain < 1000) Sounds.play(Sounds.scoreInc, 1);
			else if (gain < 3000) Sounds.play(Sounds.good, 1);
			else if (gain < 6000) Sounds.play(Sounds.excellent, 1);
			else Sounds.play(Sounds.awesome, 1);
		} else
			Sounds.play(Sounds.scoreDec, 1);
	}
	
	/**
	 * Sets simulating, so everything scored until the caller clears it stays silent. It creates
	 * the 25 cards and both sprites on first use and resets them afterwards.
	 */
	private void 
	prepareBoard() {
		// Prepare empty board.
		simulating = true;
		Card.resetDeck();
		for (int y = 0; y < 5; y ++) {
			for (int x = 0; x < 5; x ++) {
				if (board[y][x] == null)
					board[y][x] = new Card(0);
				else
					board[y][x].reset();
			}
		}
		if (dragSprite == null) dragSprite = new Card(1);
		if (targetSprite == null) targetSprite = new Card(2);
	}
	
	private void
	updatePulse() {
		// Odd steps flip both axes. Even steps flip one axis, chosen by bit 2 and by
		// flipHorizontal. With flipHorizontal true, step 2 flips only Y and step 4 only X.
		final boolean flipX, flipY;
		if (pulseStep == -1) {
			flipX = true;
			flipY = true;
		} else if (flipHorizontal) {
			flipX = (pulseStep & 1) > 0 || (pulseStep & 4) > 0;
			flipY = (pulseStep & 1) > 0 || (pulseStep & 4) == 0;
		} else {
			flipY = (pulseStep & 1) > 0 || (pulseStep & 4) > 0;
			flipX = (pulseStep & 1) > 0 || (pulseStep & 4) == 0;
		}
		for (int k1 = 0; k1 < 5; k1 ++) {
			for (int k2 = 0; k2 < 5; k2 ++) {
				final Card current = board[k1][k2];
				if (current.isRowMarked() || current.isColumnMarked()) {
					// The scale follows sin(pi * step / 8): 0 at step 0, 1 at step 4, about 0.38
					// at step 7.
					current.setFlipScale((float) Math.sin(Math.PI * pulseStep / 8));
					current.setFlipAxes(flipX, flipY);
					// A row-marked card not flipping on X shifts right by a twentieth of a cell,
					// and a column-marked card not flipping on Y shifts up by the same amount.
					current.setOffset(
							current.isRowMarked() && !flipX ? cellWidth / 20 : 0,
							current.isColumnMarked() && !flipY ? -cellWidth / 20 : 0
					);
				}
			}
		}
		pulseEndTime = com.stickycoding.Rokon.f.u() + 30;
	}
	
	public void 
	startGame() {
		roundNumber = 0;
		startRound(null);
	}
	
	public void 
	addScore(final int n) {
		score += n;
	}
	
	/**
	 * The board is written as 25 three-character card codes, row by row, which is the 75-character
	 * form startRound reads back. Score is not stored.
	 */
	public void 
	saveState(final SharedPreferences.Editor ed) {
		ed.putInt("round", roundNumber);
		ed.putLong("time", elapsedTime);
		ed.putInt("xtime", extraTimeLeft);
		ed.putInt("usedxt", usedExtraTime);
		ed.putInt("rmov", moveCount);
		String string = "";
		for (int i = 0; i < 5; i ++) {
			for (int j = 0; j < 5; j ++) {
				string += board[i][j].toCode();
			}
		}
		ed.putString("board", string);
		ed.commit();
	}
	
	/**
	 * Missing keys fall back to round 0, no elapsed time and no extra-time threshold.
	 */
	public void 
	restoreState(final SharedPreferences sp) {
		roundNumber = sp.getInt("round", 0);
		elapsedTime = sp.getLong("time", 0);
		extraTimeLeft = sp.getInt("xtime", -1);
		usedExtraTime = sp.getInt("usedxt", 0);
		moveCount = sp.getInt("rmov", 0);
		if (!startRound(sp.getString("board", null))) {
			// Saved board is invalid; deal a fresh one.
			startRound(null);
		}
	}
	
	/**
	 * Backdates the start by the time already used. For example, 30500 ms elapsed sets timerStart
	 * 30500 before now, so the count resumes from 30.5 s.
	 */
	public void 
	setTimerRunning(final boolean running) {
		// Resume from the saved elapsed time.
		if (running)
			timerStart = com.stickycoding.Rokon.f.u() - elapsedTime;
		else timerStart = -1;
	}
	
	/**
	 * Returns true only when a card was lifted. Pixels map to cells by whole cell widths: with
	 * originX 40 and cellWidth 60, x 175 gives column 2. A pending help overlay for the card's
	 * kind pauses the round instead. Kind 1 cards cannot be lifted.
	 */
	public boolean 
	selectTile(final int absX, final int absY) {
		boolean selected = false;
		if (isInBoardAt(absX, absY)) {
			// Get coordinate.
			final int x = (absX - originX) / cellWidth;
			final int y = (absY - originY) / cellHeight;
			final Card tile = board[y][x];
			final int kind = tile.getKind();
			// Check to see if there are any overlays.
			if (GameController.instance.consumeHelpFlag(kind))
				GameController.instance.pauseRound(tile);
			else {
				if (kind != 1) {
					// Can try and move it.
					tile.setVisible(false);
					selectedCol = x;
					selectedRow = y;
					dragSprite.copyFrom(tile);
					selected = true;
					pieceSelected = true;
					dragSprite.clearMarks();
					dragSprite.setActive(true);
					// Drag coordinate X and Y.
					dragOffsetX = absX - dragSprite.getScreenX();
					dragOffsetY = absY - dragSprite.getScreenY();
					dragSprite.setPressed();
					// When the touch lands less than a card height below the sprite's top, the
					// sprite is raised so the finger does not hide it. With a card height of 80
					// and a touch 30 down, it is offset by -50.
					if (dragOffsetY < Card.getCardHeight()) {
						dragSprite.setOffset(0, dragOffsetY - Card.getCardHeight());
					}
					// Pick-up sound depends on the tile type.
					switch (kind) {
					case 2:
						Sounds.play(Sounds.mystery, 0);
						break;
					case 3:
						Sounds.play(Sounds.stone, 0);
						break;
					default:
						Sounds.play(Sounds.selectCard, 0);
						break;
					}
				} else {
					Sounds.play(Sounds.lock, 0);
					tile.select();
				}
			}
		}
		return selected;
	}
	
	/**
	 * done means the finger was released. Returns true only for a release over a cell other than
	 * the selected one that holds a card of kind other than 1.
	 */
	public boolean 
	dragTile(final int absX, final int absY, final boolean done) {
		boolean needNewMove = false;
		if (isInBoardAt(absX, absY)) {
			// Get coordinate.
			final int x = (absX - originX) / cellWidth;
			final int y = (absY - originY) / cellHeight;
			// Moving off the hovered cell clears its hover so a new target can be chosen.
			if (targetSelected && (x != targetCol || y != targetRow)) {
				board[targetRow][targetCol].clearHover();	// Deselect tile.
				targetSelected = false;
			}
			if (x != selectedCol || y != selectedRow) {
				// Yes, new piece.
				if (!targetSelected) {
					final Card current = board[y][x];
					if (current.getKind() != 1) {
						targetSelected = true;
						targetCol = x;
						targetRow = y;
						board[targetRow][targetCol].setHovered();
					} else 
						current.select();
				}
				// Swap the two cards when dropped on a target.
				if (targetSelected && done) {
					dragSprite.setCell(targetCol, targetRow, false);
					Card temp = board[targetRow][targetCol];
					temp.clearHover();
					temp.setVisible(false);
					targetSprite.copyFrom(temp);
					targetSprite.clearMarks();
					targetSprite.setCell(selectedCol, selectedRow, false);
					targetSprite.setActive(true);
					needNewMove = true;
				}
				
			}
			if (!done) dragSprite.moveTo(absX - dragOffsetX, absY - dragOffsetY, false);
		} else {
			// Out of board zone.
			if (targetSelected) {
				board[targetRow][targetCol].clearHover();
				targetSelected = false;
			}
			// Follow only along the axis still inside the board.
			if (isInBoardX(absX)) dragSprite.setX(absX);
			if (isInBoardY(absY)) dragSprite.setY(absY);
		}
		// Dropped.
		if (done) {
			dragSprite.clearHover();
			targetSprite.clearHover();
			if (dragSprite.getKind() == 3) Sounds.play(Sounds.stone, 0);
			else if (needNewMove) Sounds.play(Sounds.cardSlide, 0);
			else Sounds.play(Sounds.dropCard, 0);
		}
		return needNewMove;
	}
	
	public void 
	addMove() {
		moveCount ++;
	}
	
	public void 
	setPaused(final boolean pa) {
		for (int i = 0; i < 5; i ++) {
			for (int j = 0; j < 5; j ++) {
				board[i][j].attach(pa);
			}
		}
		dragSprite.attach(pa);
		targetSprite.attach(pa);
		Card.toggleHighlight(pa);
		if (pa) {
			GameController.setAudio(false);
			scoreText.onPause();
			if (GameController.instance.getMode() != 3)
				timerText.onPause();
			if (GameController.instance.getMode() == 2)
				targetText.onPause();
			for (int p = 0; p < 4; p ++) sparkles[p].onPause();
		} else {
			scoreText.onResume();
			if (GameController.instance.getMode() != 3)
				timerText.onResume();
			if (GameController.instance.getMode() == 2)
				targetText.onResume();
			for (int p = 0; p < 4; p ++) sparkles[p].onResume();
		}
	}
	
	public void 
	nextRound() {
		roundNumber ++;
		startRound(null);
	}
	
	public int 
	getRound() {
		return roundNumber;
	}
	
	public boolean 
	isRoundOver() {
		return roundOver;
	}
	
	public void 
	endRound() {
		roundOver = true;
	}
	
	public int 
	getScore() {
		return score;
	}
	
	public int 
	getTargetScore() {
		return targetScore;
	}
	
	public int 
	getTimeLimit() {
		return roundTimeLimit;
	}
	
	public void 
	startTimer() {
		timerStart = com.stickycoding.Rokon.f.u();
	}
	
	public void 
	updateTimer() {
		if (timerStart != -1)
			elapsedTime = com.stickycoding.Rokon.f.u() - timerStart;
		else elapsedTime = 0;
	}
	
	public int 
	getSecondsLeft() {
		return secondsLeft;
	}
	
	/**
	 * Called once per frame. Card n gets 8 - (animFrame - n) eighths of its distance from the
	 * screen's far corner, so it glides in over about eight frames. Returns true once card 24 has
	 * arrived, which first happens on the call that enters with animFrame 32.
	 */
	public boolean 
	animateBoardIn() {
		// Cards fly in from the screen corner one after another.
		final int currentIndex = Math.min(animFrame, 25);
		int row = 0, col = 0;
		int count = 0, distX = 0, distY = 0;
		do {
			int i = 8 - (animFrame - count);
			if (i < 0) { distX = 0; distY = 0; } else {
				distX = (screenWidth - (originX + cellWidth * col)) * i / 8;
				distY = (screenHeight - (originY + cellHeight * row)) * i / 8;
			}
			board[row][col].setActive(true);
			board[row][col].setOffset(distX, distY);
			col ++;
			if (col >= 5) { col = 0; row ++; }
			count ++;
		} while (count < currentIndex);
		animFrame ++;
		return currentIndex == 25 && distX == 0 && distY == 0;
	}
	
	public void 
	showAllTiles() {
		for (int i = 0; i < 5; i ++)
			for (int j = 0; j < 5; j ++)
				board[i][j].setActive(true);
	}
	
	public void 
	updateScoreDisplay() {
		final int shown = scoreText.getValue();
		if (score != shown) {
			// Count the shown score towards the real one.
			int style;
			// While catching up, the style is 1 for rising or 2 for falling for two calls, then 0
			// for two calls.
			if ((scoreStep & 2) == 0) style = score > shown ? 1 : 2;
			else style = 0;
			scoreStep ++;
			final int gap = Math.abs(score - shown);
			final int next;
			// Moves 100 per call, or 400 after the round ends while the gap is over 400, and jumps
			// the last 100 or less. For example, going from 1000 to 1750 shows 1100, then 1200 up
			// to 1700, then 1750.
			if (gap <= 100) {
				next = score;
				style = 0;
			} else {
				int direction = (score - shown) / gap;
				if (roundOver && gap > 400)
					next = shown + direction * 400;
				else
					next = shown + direction * 100;
			}
			scoreText.setValue(next, style);
		} else scoreStep = 0;
		if (GameController.instance.getMode() != 3) {
			// Check the time.
			long timeUsed = 0;
			int secondsUsed = 0;
			if (!roundOver) {
				// With timerStart at -1, no time counts as used this call.
				if (timerStart != -1) {
					final long timeNow = com.stickycoding.Rokon.f.u();
					timeUsed = timeNow - timerStart;
					secondsUsed = (int)(timeUsed / 1000);
				}
				secondsLeft = roundTimeLimit - secondsUsed;
				if (timeUsed >= roundTimeLimit * 1000) {
					secondsLeft = 0;
					roundOver = true;
				}
			}
			final boolean timerChanged = timerText.getValue() != secondsLeft;
			// In the last ten seconds, each change of the shown seconds plays a tick, and reaching
			// zero plays the time-up sound.
			if (secondsLeft <= 10 && timerChanged) {
				if (secondsLeft > 0) {
					Sounds.tick.a();
				} else if (secondsLeft == 0) {
					Sounds.timeIsUp.a();
				}
			}
			// Blink the last ten seconds.
			int fontNum = 3;
			// timeUsed minus whole seconds is the millisecond within the current second. For
			// example, 83.2 s gives 200, so the first half of each second uses font 2.
			if (secondsLeft <= 10 && (timeUsed - secondsUsed*1000) <= 500)
				fontNum = 2;
			if (timerChanged || timerText.getStyle() != fontNum) {
				timerText.setValue(secondsLeft, fontNum);
			}
		}
		if (GameController.instance.getMode() == 2) {
			// Flashing on completion.
			final boolean flash;
			if (score >= targetScore) {
				// The first call at or above the goal records the time and plays the goal sound.
				// For the next 2 s, bit 0x40 of the elapsed milliseconds blinks the goal text
				// every 64 ms, unless the round is over. Falling below the goal resets this.
				if (bonusStartTime == -1) {
					bonusStartTime = System.currentTimeMillis();
					Sounds.play(Sounds.goalReached, 2);
					flash = true;
				} else { 
					long offset = System.currentTimeMillis() - bonusStartTime;
					if (!roundOver && offset <= 2000 && (offset & 0x40) == 0) {
						flash = false;
					} else flash = true;
				}
			} else {
				bonusStartTime = -1;
				flash = false;
			}
			if (targetText.getStyle() != (flash ? 1 : 0))
				targetText.setValue(targetScore, flash ? 1 : 0);
		}
	}
	
	/**
	 * Call repeatedly after dragTile reports a drop: each call advances the sprites, and each flag
	 * clears once its sprite's moveTowardTarget returns true. Returns true on the call that
	 * exchanges the two cards in the board array. The local targetSprite hides the field, hence
	 * this.targetSprite below.
	 */
	public boolean 
	commitSwap() {
		boolean changed = false;
		if (pieceSelected) {
			if (dragSprite.moveTowardTarget()) pieceSelected = false;
		}
		if (targetSelected) {
			if (targetSprite.moveTowardTarget()) targetSelected = false;
		}
		// Once both sprites have settled, swap the cards on the board.
		if (!pieceSelected && !targetSelected) {
			final Card currentSprite = board[selectedRow][selectedCol];
			final Card targetSprite = board[targetRow][targetCol];
			currentSprite.setCell(targetCol, targetRow, true);
			currentSprite.setVisible(true);
			targetSprite.setCell(selectedCol, selectedRow, true);
			targetSprite.setVisible(true);
			board[selectedRow][selectedCol] = targetSprite;
			board[targetRow][targetCol] = currentSprite;
			dragSprite.setActive(false);
			this.targetSprite.setActive(false);
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Call repeatedly after a drop that hit no target. Returns true once the sprite has settled
	 * and the original card is shown again.
	 */
	public boolean 
	cancelDrag() {
		if (pieceSelected) {
			if (dragSprite.moveTowardTarget()) {
				// Cancel move.
				pieceSelected = false;
				dragSprite.setActive(false);
				board[selectedRow][selectedCol].setVisible(true);
			}
		}
		return !pieceSelected;
	}
	
	/**
	 * Runs after commitSwap has exchanged the cards. targetSprite and currentSprite here are the
	 * board cards now at the target and selected cells.
	 */
	public void 
	applyMove() {
		recomputeScores();
		updateScore();
		final Card targetSprite = board[targetRow][targetCol];
		final Card currentSprite = board[selectedRow][selectedCol];
		resetTiles();
		// Trigger the line effects of both swapped cards.
		if (targetSprite.isRowMarked()) {
			for (int y1 = 0; y1 < 5; y1 ++) {
				final Card current = board[targetRow][y1];
				if (current.isRowMarked()) current.triggerRow();
			}
		}
		// A shared row or column is triggered only once.
		if (currentSprite.isRowMarked() && selectedRow != targetRow) {
			for (int y1 = 0; y1 < 5; y1 ++) {
				final Card current = board[selectedRow][y1];
				if (current.isRowMarked()) current.triggerRow();
			}
		}
		if (targetSprite.isColumnMarked()) {
			for (int y1 = 0; y1 < 5; y1 ++) {
				final Card current = board[y1][targetCol];
				if (current.isColumnMarked()) current.triggerColumn();
			}
		}
		if (currentSprite.isColumnMarked() && selectedCol != targetCol) {
			for (int y1 = 0; y1 < 5; y1 ++) {
				final Card current = board[y1][selectedCol];
				if (current.isColumnMarked()) current.triggerColumn();
			}
		}
		// True when the card moved to the target scored only in its column.
		flipHorizontal = !targetSprite.isRowMarked() && targetSprite.isColumnMarked();
		animating = true;
		pulseStep = 0;
		updatePulse();
		if (!hasSpecial && !bonusPending) {
			// Maybe place an extra-time tile away from the move.
			if (secondsLeft < extraTimeLeft) {
				// For example, a byte of 55 gives column 0 and row (55 >> 4) % 5 = 3.
				int b = GameUtils.nextRandom() & 255;
				int xx = b % 5;
				int yy = (b >> 4) % 5;
				// A cell within one of the target, or one that is special or marked, places
				// nothing this move; the next move tries again.
				if (Math.abs(targetCol - xx) <= 1 && Math.abs(targetRow - yy) <= 1)
					return;	// Too close to the swapped card.
				Card t = board[yy][xx];
				if (t.getKind() == 0 && !t.isRowMarked() && !t.isColumnMarked()) {
					t.setKind(5);
					extraTimeLeft -= bonusCount;
					hasSpecial = true;
				}
			}
		}
	}
	
	public void 
	tick() {
		// Update the animation.
		if (animating) {
			// The pulse advances at most one step per call, each step at least 30 clock units
			// after the last. After step 7 the tiles are reset and pulseStep returns to -1.
			if (com.stickycoding.Rokon.f.u() > pulseEndTime) {
				pulseStep ++;
				if (pulseStep >= 8) {
					animating = false;
					pulseStep = -1;
					resetTiles();
				} else {
					updatePulse();
				}
			}
		}
		for (int i = 0; i < 4; i ++) sparkles[i].update();
		if (bonusPending) {
			if (!Card.isHighlightIdle()) {
				bonusPending = false;
				Card.setHighlightEnabled(false);
			}
		}
		Card.advanceHighlight();
	}
}
