package norsarix;

/** Lets the tests of other packages set up and read a GameController's board. */
public final class Play {

	private Play() {
	}

	/** A board with no line and no move: column c, row r holds (c + 2r) % 6 + 1. */
	public static void plainBoard(GameController game) {
		for (int c = 0; c < 8; c++) {
			for (int r = 0; r < 8; r++) {
				game.board[c][r].type = (c + 2 * r) % 6 + 1;
			}
		}
	}

	/**
	 * The plain board where the tile at column 2, row 2 swapped with the one below it makes a
	 * line of three 4s in row 2.
	 */
	public static void lineBelow(GameController game) {
		plainBoard(game);
		game.board[0][2].type = 4;
		game.board[1][2].type = 4;
		game.board[2][3].type = 4;
	}

	public static int boardState(GameController game) {
		return game.boardState;
	}

	public static int[] player(GameController game) {
		return new int[] { game.player.col, game.player.row, game.player.state };
	}

	public static void setTimer(GameController game, int timer) {
		game.timer = timer;
	}

	public static int timer(GameController game) {
		return game.timer;
	}

	public static void setGauge(GameController game, int gauge) {
		game.gauge = gauge;
	}

	public static int[] shop(GameController game) {
		return new int[] { game.posX, game.slotLevels[0], game.roomItems[0][0] };
	}
}
