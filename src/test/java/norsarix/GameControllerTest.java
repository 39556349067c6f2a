/*
 * Tests the board rules directly on a GameController, with no emulator. setUp gives it the N40
 * GameResources and a BoardRenderer. Time passes only when a test calls stepAnimation, for
 * animation frames, or tick, for the timer. play picks a mode and steps until boardState is 2.
 * Then Play's helpers and set lay out tiles by column and row, and swap moves the sprite, takes a
 * tile and plays the slide. Types 1 to 6 are tiles in play, and 7 marks a tile that is exploding.
 */
package norsarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import util.GameResources;

/** The board game's rules, on a GameController joined to its BoardRenderer as GameScreen joins them. */
public class GameControllerTest {

	/**
	 * These are the keypad codes of the digit keys: 53 is 5, 50 is 2, 56 is 8, 52 is 4 and 54 is
	 * 6. They are the same values Emulator uses.
	 */
	static final int FIRE = 53;
	static final int UP = 50;
	static final int DOWN = 56;
	static final int LEFT = 52;
	static final int RIGHT = 54;

	GameController game;

	@Before
	public void setUp() {
		GameResources resources = new GameResources();
		resources.setDevice("N40");
		game = new GameController();
		game.resources = resources;
		game.setRenderer(new BoardRenderer(game));
	}

	/** Starts a game in mode and plays the tiles' appearing, so the board is in play. */
	private void play(int mode) {
		// selectLevel takes the mode, 0 for ARCADE or 1 for BUILD. In BUILD one frame brings up
		// the opening page (roomState 1), and FIRE closes it before the tiles can appear.
		game.selectLevel(mode);
		game.resetLevel();
		game.stepAnimation();
		if (game.roomState == 1) {
			game.handleKey(FIRE);
		}
		while (game.boardState != 2) {
			game.stepAnimation();
		}
	}

	private void plainBoard() {
		Play.plainBoard(game);
	}

	private void set(int c, int r, int type) {
		game.board[c][r].type = type;
	}

	private int type(int c, int r) {
		return game.board[c][r].type;
	}

	/** Puts the player on c, r, takes the tile and swaps it towards key, and plays the slide. */
	private void swap(int c, int r, int key) {
		game.player.col = c;
		game.player.row = r;
		game.handleKey(FIRE);
		game.handleKey(key);
		// Four frames finish the slide. After them a line has already turned to type 7 and been
		// scored, or a swap that makes no line has begun sliding back.
		for (int i = 0; i < 4; i++) {
			game.stepAnimation();
		}
	}

	private void explode() {
		// EXPLODE_FRAMES frames play the explosion out, after which the tiles above fall and new
		// ones fill the gaps.
		for (int i = 0; i < GameController.EXPLODE_FRAMES; i++) {
			game.stepAnimation();
		}
	}

	private boolean anyExploding() {
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				if (type(c, r) == 7) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Every cell is checked for three equal types going right or going down. The limits c < 6 and
	 * r < 6 keep both neighbours inside the 8 by 8 board.
	 */
	private static boolean anyLine(GameController g) {
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				int t = g.board[c][r].type;
				if (c < 6 && g.board[c + 1][r].type == t && g.board[c + 2][r].type == t) {
					return true;
				}
				if (r < 6 && g.board[c][r + 1].type == t && g.board[c][r + 2].type == t) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aNewBoardHasTilesOneToSixNoLineAndAMove() {
		// Boards are random, so 50 of them are checked for tiles 1 to 6 only, no ready-made line
		// and at least one move.
		for (int i = 0; i < 50; i++) {
			play(0);
			assertFalse(anyLine(game));
			assertTrue(game.hasMove());
			for (int c = 0; c < 8; c++) {
				for (int r = 0; r < 8; r++) {
					assertTrue(type(c, r) >= 1 && type(c, r) <= 6);
					assertEquals(1, game.board[c][r].cleared);
				}
			}
		}
		assertEquals(1, game.level);
		assertEquals(0, game.score);
		// The timer starts somewhere between empty and full.
		assertTrue(game.timer > 0 && game.timer < GameController.TIMER_FULL);
	}

	@Test
	public void theTilesAppearByRowsOrColumnsBeforePlay() {
		game.selectLevel(0);
		game.resetLevel();
		assertEquals(1, game.boardState);
		game.stepAnimation();
		int shown = 0;
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				shown += game.board[c][r].cleared;
			}
		}
		// After one frame of appearing exactly 8 tiles are shown, which is one row or one column.
		assertEquals(8, shown);
		// Keys do not move the sprite while the tiles appear, so it stays at column 3.
		game.handleKey(RIGHT);
		assertEquals(3, game.player.col);
	}

	@Test
	public void theSpriteMovesAndStopsAtTheEdge() {
		play(0);
		// From column 3, row 3, RIGHT and the down arrow reach 4, 4. At column 0, LEFT leaves the
		// sprite where it is.
		game.handleKey(RIGHT);
		game.handleKey(-2); // the down arrow
		assertEquals(4, game.player.col);
		assertEquals(4, game.player.row);
		game.player.col = 0;
		game.handleKey(LEFT);
		assertEquals(0, game.player.col);
	}

	@Test
	public void aHeldKeyRepeatsUntilReleased() {
		play(0);
		// DOWN stays held in heldKey. The press moves the sprite from row 3 to 4 and the repeat
		// takes it to 5 within five frames. With heldKey cleared, ten more frames leave it there.
		game.handleKey(DOWN);
		for (int i = 0; i < 5; i++) {
			game.stepAnimation();
		}
		assertEquals(5, game.player.row);
		game.heldKey = 0;
		for (int i = 0; i < 10; i++) {
			game.stepAnimation();
		}
		assertEquals(5, game.player.row);
	}

	@Test
	public void aSwapThatMakesALineExplodesFallsFillsAndScores() {
		play(0);
		Play.lineBelow(game);
		int timer = game.timer;
		game.player.col = 2;
		game.player.row = 2;
		game.handleKey(FIRE);
		// State 1 means the tile is taken and state 2 means it is sliding. swapDirection 1 is
		// down, and swapCol, swapRow give the square it moves to, 2, 3.
		assertEquals(1, game.player.state);
		game.handleKey(DOWN);
		assertEquals(2, game.player.state);
		assertEquals(1, game.swapDirection);
		assertEquals(2, game.swapCol);
		assertEquals(3, game.swapRow);
		game.stepAnimation();
		assertEquals(GameController.SWAP_STEP, game.swapOffset);
		for (int i = 0; i < 3; i++) {
			game.stepAnimation();
		}
		assertEquals(7, type(0, 2));
		assertEquals(7, type(1, 2));
		assertEquals(7, type(2, 2));
		assertEquals(1, type(2, 3));
		// Three tiles at 20 each give 60, and the line adds 24 to the timer.
		assertEquals(60, game.gainedScore);
		assertEquals(60, game.score);
		assertTrue(game.showScorePopup);
		assertEquals(timer + 24, game.timer);
		assertEquals(1, game.markers[3][2]);
		explode();
		// the two tiles above each cleared one fell a row
		assertEquals(3, type(0, 2));
		assertEquals(1, type(0, 1));
		assertEquals(4, type(1, 2));
		assertEquals(2, type(1, 1));
		assertEquals(5, type(2, 2));
		assertEquals(3, type(2, 1));
		assertTrue(type(0, 0) >= 1);
		assertEquals(0, game.markers[3][2]);
	}

	@Test
	public void aSwapThatMakesNoLineSlidesBack() {
		play(0);
		plainBoard();
		swap(5, 5, RIGHT);
		assertEquals(3, game.player.state);
		for (int i = 0; i < 4; i++) {
			game.stepAnimation();
		}
		assertEquals(0, game.player.state);
		assertEquals(4, type(5, 5));
		assertEquals(5, type(6, 5));
		assertEquals(0, game.score);
	}

	@Test
	public void linesThatTheFallMakesCountAsAChain() {
		play(0);
		Play.lineBelow(game);
		set(3, 2, 3);
		set(2, 1, 3);
		// The swap scores 60 as before. After the explosion, the 3 set at 2, 1 falls to 2, 2 and
		// makes the second line.
		swap(2, 2, DOWN);
		assertEquals(60, game.score);
		explode();
		// the 3 that fell into column 2 lines up with the two beside it
		assertEquals(7, type(2, 2));
		assertEquals(7, type(3, 2));
		assertEquals(7, type(4, 2));
		// The chained line must be worth at least twice the first line's 60.
		assertTrue(game.gainedScore >= 3 * 20 * 2);
		assertEquals(60 + game.gainedScore, game.score);
	}

	@Test
	public void aFullTimeBarEndsTheLevelAfterTheBanner() {
		play(0);
		Play.lineBelow(game);
		// Ten short of full plus the 24 a line adds would pass TIMER_FULL, so the timer must stop
		// at TIMER_FULL. A tick leaves a full bar as it is.
		game.timer = GameController.TIMER_FULL - 10;
		swap(2, 2, DOWN);
		assertEquals(GameController.TIMER_FULL, game.timer);
		game.tick(true);
		assertEquals(GameController.TIMER_FULL, game.timer);
		explode();
		// New tiles may make more lines, so the explosion frames are repeated until no tile of
		// type 7 is left.
		while (anyExploding()) {
			explode();
		}
		game.stepAnimation();
		assertEquals(1, game.level);
		game.popupOffset = -60; // the banner has been shown
		game.stepAnimation();
		assertEquals(2, game.level);
		// Level 2 restarts the timer at TIMER_START, and its tiles appear again (boardState 1).
		assertEquals(GameController.TIMER_START, game.timer);
		assertEquals(1, game.boardState);
	}

	@Test
	public void theTimerRunsDownOnlyWhileRunningAndEndsTheGameAtZero() {
		play(0);
		int timer = game.timer;
		// tick(false) leaves the timer unchanged, and tick(true) takes 8 from it. From 5 the timer
		// stops at 0 rather than going below it, and result -2 ends the game.
		game.tick(false);
		assertEquals(timer, game.timer);
		game.tick(true);
		assertEquals(timer - 8, game.timer);
		game.timer = 5;
		game.tick(true);
		assertEquals(0, game.timer);
		assertEquals(-2, game.result);
		assertEquals(0, game.animationFrames);
	}

	/** Plays a build-mode level to a full gauge and on past the banner, to the room's shop. */
	private void openShop() {
		play(1);
		Play.lineBelow(game);
		// Ten short of full, so the line from the swap fills the gauge and the shop follows the
		// banner.
		game.gauge = GameController.GAUGE_FULL - 10;
		swap(2, 2, DOWN);
		while (anyExploding()) {
			explode();
		}
		game.stepAnimation();
		game.popupOffset = -60;
		game.stepAnimation();
	}

	private String[] page() {
		return game.resources.itemDescription;
	}

	@Test
	public void buildStartsWithTheOpeningPageAndLinesFillTheGauge() {
		game.selectLevel(1);
		game.resetLevel();
		game.stepAnimation();
		assertEquals(1, game.roomState);
		assertEquals(30, game.selectedItem);
		assertEquals("You begin with a bare", page()[0]);
		game.handleKey(FIRE);
		assertEquals(-1, game.roomState);
		while (game.boardState != 2) {
			game.stepAnimation();
		}
		Play.lineBelow(game);
		int timer = game.timer;
		swap(2, 2, DOWN);
		// In BUILD a line adds 30 to the gauge and 60 to the score, and ticks leave the timer
		// unchanged.
		assertEquals(30, game.gauge);
		assertEquals(60, game.score);
		game.tick(true);
		assertEquals(timer, game.timer);
	}

	@Test
	public void aFullGaugeOpensTheShopAndFireOnItStartsTheNextLevel() {
		openShop();
		assertEquals(-2, game.roomState);
		// posX -1 is the browse page. FIRE there starts the next level with the gauge reset to 0.
		assertEquals(-1, game.posX);
		assertEquals("Use 4&6 to browse ", page()[0]);
		game.handleKey(FIRE);
		assertEquals(2, game.level);
		assertEquals(0, game.gauge);
		assertEquals(-1, game.roomState);
		assertEquals(1, game.boardState);
	}

	@Test
	public void buyingWithTooFewPointsTakesNothing() {
		openShop();
		game.score = 1000;
		game.handleKey(RIGHT);
		// RIGHT selects the first item (posX 0). With 1000 points it shows as unavailable, and
		// FIRE takes nothing and stays in the shop.
		assertEquals(0, game.posX);
		assertEquals("Item unavailable", page()[7]);
		assertEquals(50, game.resources.buyRowHalfWidth);
		game.handleKey(FIRE);
		assertEquals(1000, game.score);
		assertEquals(0, game.slotLevels[0]);
		assertEquals(-2, game.roomState);
	}

	@Test
	public void buyingPaysPlacesTheItemAndToursTheRoom() {
		openShop();
		game.score = 2000;
		game.handleKey(RIGHT);
		assertEquals("Buy Now", page()[7]);
		assertEquals(25, game.resources.buyRowHalfWidth);
		assertEquals(0, game.popupOffset);
		// DOWN moves popupOffset to 1, the Close row used at the end of this test, and UP goes
		// back to 0, the buy row.
		game.handleKey(DOWN);
		assertEquals(1, game.popupOffset);
		game.handleKey(UP);
		assertEquals(0, game.popupOffset);
		game.handleKey(FIRE);
		// The purchase takes 1500 of the 2000 points, raises slot 0 to level 1 and places the item
		// at PLACES[0]. During the tour (roomState -22) FIRE is ignored until finishScroll ends
		// it.
		assertEquals(500, game.score);
		assertEquals(1, game.slotLevels[0]);
		assertArrayEquals(GameController.PLACES[0], game.roomItems[0]);
		assertEquals(-22, game.roomState);
		game.handleKey(FIRE);
		assertEquals(-22, game.roomState);
		game.finishScroll();
		assertEquals(-2, game.roomState);
		assertEquals(-1, game.posX);
		// Close goes back to the browse page
		game.handleKey(RIGHT);
		game.handleKey(DOWN);
		game.handleKey(FIRE);
		assertEquals(-1, game.posX);
		assertEquals(500, game.score);
	}

	@Test
	public void lockedSlotsAndSlotsAtTheirMaximumCannotBeBought() {
		openShop();
		game.score = 100000;
		// Two slots are unlocked here. Slot 1 at its maximum level and locked slot 3 must both
		// refuse the purchase, keeping the score and leaving slot 3's level at 0.
		assertEquals(2, game.unlockedSlotCount());
		game.slotLevels[1] = GameController.maxSlotLevel(1);
		game.handleKey(RIGHT);
		game.handleKey(RIGHT);
		assertEquals("Item unavailable", page()[8]);
		game.handleKey(FIRE);
		game.handleKey(RIGHT);
		game.handleKey(RIGHT);
		assertEquals(3, game.posX);
		// Moving to posX 3 scrolls the visible items, so firstSlot becomes 1.
		assertEquals(1, game.firstSlot);
		assertEquals("Item unavailable", page()[6]);
		game.handleKey(FIRE);
		assertEquals(100000, game.score);
		assertEquals(0, game.slotLevels[3]);
	}

	@Test
	public void theLastPurchaseShowsTheEndPageAndAddsTheBonus() {
		openShop();
		game.level = 5;
		for (int i = 0; i < 5; i++) {
			game.slotLevels[i] = GameController.maxSlotLevel(i);
		}
		// At level 5 with all five slots at their maximum, six RIGHTs reach the last item. Buying
		// it takes the score from 10000 to 0, and finishScroll then adds BONUS and shows the end
		// page (roomState 2).
		game.score = 10000;
		for (int i = 0; i < 6; i++) {
			game.handleKey(RIGHT);
		}
		game.handleKey(FIRE);
		assertEquals(0, game.score);
		game.finishScroll();
		assertEquals(GameController.BONUS, game.score);
		assertEquals(2, game.roomState);
		assertEquals(30, game.selectedItem);
		assertEquals("Congratulation!!!", page()[0]);
		// FIRE on the end page returns to the shop.
		game.handleKey(FIRE);
		assertEquals(-2, game.roomState);
	}

	@Test
	public void inBuildModeTheGameEndsWhenNoSwapCanMakeALine() {
		int ended = 0;
		// Seeds 0 to 99 give different refills. A seed either leaves a move (result 0,
		// animationFrames 1) or ends the game (result -2, animationFrames 0). At least one seed
		// must end it, so the game-over case is really covered.
		for (long seed = 0; seed < 100; seed++) {
			play(1);
			plainBoard();
			set(1, 0, 1);
			set(2, 1, 1);
			// The seed is set just before the swap, so the new tiles after the explosion follow
			// it.
			GameResources.random.setSeed(seed);
			swap(2, 0, DOWN);
			while (anyExploding()) {
				explode();
			}
			boolean moveLeft = game.hasMove();
			assertEquals(moveLeft ? 0 : -2, game.result);
			assertEquals(moveLeft ? 1 : 0, game.animationFrames);
			if (!moveLeft) {
				ended++;
			}
		}
		assertTrue(ended > 0);
	}
}
