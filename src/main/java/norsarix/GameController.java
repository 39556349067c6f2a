package norsarix;

import util.GameResources;

/**
 * The board game: an 8x8 board of tiles, indexed [column][row], where the player takes a tile and
 * swaps it with a neighbour to make lines of three or more of one type. Mode 0 (ARCADE) plays
 * against the time bar; mode 1 (BUILD) fills a gauge and, between levels, spends the score on items
 * for the casino room. GameScreen calls stepAnimation() every frame while animationFrames is above
 * 0, and tick() about once a second; BoardRenderer paints what the fields hold.
 */
public final class GameController {

    /** One board cell. type 1 to 6 is a tile, 7 a tile exploding. */
    static final class Cell {
        int type;
        /** 1 while the tile is animated: the held tile, and the time-mode arrow's tile. */
        int active;
        /** 1 once the tile has appeared; boardState 1 draws only these. */
        int cleared;
        int tick;
        int frame;
    }

    /** The player's sprite: its cell and state (0 standing, 1 holding, 2 swapping, 3 swapping back). */
    static final class Player {
        int row;
        int col;
        int state;
    }

    /** Time mode's bar is full at this value. */
    static final int TIMER_FULL = 380;
    /** Build mode's gauge is full at this value. */
    static final int GAUGE_FULL = 500;
    static final int TIMER_START = 190;
    static final int EXPLODE_FRAMES = 8;
    static final int SWAP_STEP = 4;
    static final int BONUS = 25000;
    /** The cost of each shop item, as GameResources.buildItemInfo shows it. */
    static final int[] ITEM_COSTS = { 1500, 2000, 2500, 3500, 5000, 10000 };
    /**
     * The room's places {type, x, y} in the 240x320 room: type is the shop item + 1, and each
     * purchase of an item fills its next free place.
     */
    static final int[][] PLACES = {
        { 1, 8, 136 }, { 1, 208, 136 }, { 2, 104, 140 }, { 3, 16, 180 }, { 3, 40, 180 },
        { 4, 80, 184 }, { 5, 150, 180 }, { 6, 90, 276 }, { 3, 16, 216 }, { 3, 40, 216 },
        { 1, 200, 260 }, { 4, 80, 220 }, { 3, 16, 252 }, { 5, 150, 216 }, { 1, 8, 280 },
        { 4, 80, 256 }, { 3, 40, 252 }, { 3, 160, 280 }, { 5, 150, 252 }, { 4, 196, 216 } };

    public GameResources resources;
    BoardRenderer renderer;

    /** 0 ARCADE (time mode), 1 BUILD (build mode). */
    public int mode;
    /** -1 the board; 1 and 2 a plain message over the room, -2 the shop, -22 the room tour. */
    public int roomState;
    public int level;
    public int score;
    /** Set to 1 by the pause menu's New Game: the next frame starts over from level 1. */
    public int restartRequested;
    /** The key held down, 0 when none; a held direction repeats the move. */
    public int heldKey;
    /** Above 0 while the level is played; 0 once the game is over. */
    public int animationFrames;

    Cell[][] board;
    /** 1 while the tiles appear, by rows or by columns; 2 while playing. */
    int boardState;
    /** How the tiles appear: 2 by columns, 1 or 3 by rows. */
    int clearDirection;
    Player player;
    /** The neighbour of a swap: 1 below, 2 above, 3 right, 4 left. */
    int swapDirection;
    int swapCol;
    int swapRow;
    int swapOffset;
    int targetCol;
    int targetRow;
    /** One marker a tile type, {x, y, visible}: shown over the line of that type being cleared. */
    int[][] markers;
    boolean showScorePopup;
    int popupX;
    int popupY;
    int gainedScore;
    int popupOffset;
    int timer;
    int gauge;
    /** -2 once the game is over. */
    int result;

    int[][] roomItems;
    /** 30 shows a plain message; any other value the shop's pages. */
    int selectedItem;
    /** On the shop page the chosen slot (-1 none) and a frame count; in the tour the offsets. */
    int posX;
    int posY;
    int firstSlot;
    int[] slotLevels;
    int scrollPhase;
    int scrollCounter;

    private int revealed;
    private int exploding;
    private int chain;
    private boolean levelDone;
    /** Set when build mode's first level starts: the next frame puts up the room's opening page. */
    private boolean openingPage;
    private int repeatFrames;

    public GameController() {
        board = new Cell[8][8];
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                board[c][r] = new Cell();
            }
        }
        player = new Player();
        markers = new int[6][3];
        roomItems = new int[PLACES.length][3];
        slotLevels = new int[6];
        roomState = -1;
    }

    public final void setRenderer(BoardRenderer renderer) {
        this.renderer = renderer;
    }

    /** A random number from 1 to n. */
    static int random(int n) {
        return GameResources.random.nextInt(n) + 1;
    }

    /** How many places the room has for shop item slot, so how often it can be bought. */
    static int maxSlotLevel(int slot) {
        int count = 0;
        for (int i = 0; i < PLACES.length; i++) {
            if (PLACES[i][0] == slot + 1) {
                count++;
            }
        }
        return count;
    }

    /** The shop's slots open one a level: two at level 1, all six from level 5. */
    int unlockedSlotCount() {
        return Math.min(6, level + 1);
    }

    /** Starts a new game in mode 0 (ARCADE) or 1 (BUILD); resetLevel() then sets up its board. */
    public final void selectLevel(int gameMode) {
        mode = gameMode;
        level = 1;
        score = 0;
        for (int i = 0; i < roomItems.length; i++) {
            roomItems[i][0] = 0;
        }
        for (int i = 0; i < slotLevels.length; i++) {
            slotLevels[i] = 0;
        }
        firstSlot = 0;
    }

    /**
     * Starts the current level on a new board. Build mode's first level shows the room's opening
     * page before the board, from the next frame's stepAnimation().
     */
    public final void resetLevel() {
        startLevel();
        openingPage = mode == 1 && level == 1;
    }

    private void startLevel() {
        newBoard();
        boardState = 1;
        revealed = 0;
        clearDirection = random(3);
        player.row = 3;
        player.col = 3;
        player.state = 0;
        swapDirection = 0;
        swapOffset = 0;
        timer = TIMER_START;
        gauge = 0;
        result = 0;
        animationFrames = 1;
        showScorePopup = false;
        popupOffset = 0;
        exploding = 0;
        chain = 0;
        levelDone = false;
        heldKey = 0;
        roomState = -1;
        for (int i = 0; i < 6; i++) {
            markers[i][2] = 0;
        }
        updateTarget();
    }

    /** Fills the board with tiles 1 to 6 that make no line and leave at least one move. */
    private void newBoard() {
        do {
            for (int c = 0; c < 8; c++) {
                for (int r = 0; r < 8; r++) {
                    Cell cell = board[c][r];
                    do {
                        cell.type = random(6);
                    } while (inLine(c, r));
                    cell.cleared = 0;
                    cell.active = 0;
                    cell.tick = 0;
                    cell.frame = 0;
                }
            }
        } while (!hasMove());
    }

    private int typeAt(int c, int r) {
        if (c < 0 || c > 7 || r < 0 || r > 7) {
            return 0;
        }
        return board[c][r].type;
    }

    /** Whether the tile at c, r is in a line of three or more of its type. */
    private boolean inLine(int c, int r) {
        int t = typeAt(c, r);
        if (t < 1 || t > 6) {
            return false;
        }
        int across = 1;
        for (int i = c - 1; typeAt(i, r) == t; i--) {
            across++;
        }
        for (int i = c + 1; typeAt(i, r) == t; i++) {
            across++;
        }
        int down = 1;
        for (int i = r - 1; typeAt(c, i) == t; i--) {
            down++;
        }
        for (int i = r + 1; typeAt(c, i) == t; i++) {
            down++;
        }
        return across >= 3 || down >= 3;
    }

    private void swapTypes(int c1, int r1, int c2, int r2) {
        int t = board[c1][r1].type;
        board[c1][r1].type = board[c2][r2].type;
        board[c2][r2].type = t;
    }

    /** Whether swapping c, r with c2, r2 would make a line. */
    private boolean makesLine(int c, int r, int c2, int r2) {
        if (typeAt(c2, r2) == 0) {
            return false;
        }
        swapTypes(c, r, c2, r2);
        boolean line = inLine(c, r) || inLine(c2, r2);
        swapTypes(c, r, c2, r2);
        return line;
    }

    /** Whether any swap of two neighbours makes a line; the first such tile is the target. */
    boolean hasMove() {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (makesLine(c, r, c + 1, r) || makesLine(c, r, c, r + 1)) {
                    targetCol = c;
                    targetRow = r;
                    return true;
                }
            }
        }
        targetCol = -1;
        targetRow = -1;
        return false;
    }

    /** Points the time-mode arrow at a tile that can make a line, and animates it and the held tile. */
    private void updateTarget() {
        hasMove();
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                Cell cell = board[c][r];
                boolean active = (c == targetCol && r == targetRow && mode == 0)
                        || (player.state == 1 && c == player.col && r == player.row);
                if (!active && cell.active == 1) {
                    cell.frame = 0;
                    cell.tick = 0;
                }
                cell.active = active ? 1 : 0;
            }
        }
    }

    /** One frame of play. */
    public final void stepAnimation() {
        if (restartRequested == 1) {
            restartRequested = 0;
            selectLevel(mode);
            resetLevel();
            return;
        }
        if (openingPage) {
            openingPage = false;
            showMessage(1, -3);
            return;
        }
        if (roomState != -1) {
            return;
        }
        if (boardState == 1) {
            // one row or column appears a frame
            for (int i = 0; i < 8; i++) {
                if (clearDirection == 2) {
                    board[revealed][i].cleared = 1;
                } else {
                    board[i][revealed].cleared = 1;
                }
            }
            revealed++;
            if (revealed == 8) {
                boardState = 2;
            }
            return;
        }
        if (player.state >= 2) {
            swapOffset += SWAP_STEP;
            if (swapOffset >= 16) {
                finishSwap();
            }
        } else if (exploding > 0) {
            exploding--;
            if (exploding == 0) {
                collapse();
                chain++;
                if (!clearLines()) {
                    endOfMove();
                }
            }
        } else if (levelDone) {
            // the banner spends popupOffset down to -60
            if (popupOffset <= -60) {
                finishLevel();
            }
        } else if (player.state == 0 && direction(heldKey) != 0) {
            repeatFrames++;
            if (repeatFrames >= 5) {
                repeatFrames = 3;
                act(heldKey);
            }
        }
    }

    /** Keys: 2, 4, 6, 8 and the arrows move or swap, 5 takes or drops the tile. */
    public final void handleKey(int key) {
        heldKey = key;
        repeatFrames = 0;
        if (roomState != -1) {
            roomKey(key);
            return;
        }
        if (boardState != 2 || player.state >= 2 || exploding > 0 || levelDone || result == -2) {
            return;
        }
        act(key);
    }

    private int direction(int key) {
        if (key == resources.downKey || key == resources.downKeyAlt) {
            return 1;
        }
        if (key == resources.upKey || key == resources.upKeyAlt) {
            return 2;
        }
        if (key == resources.rightKey || key == resources.rightKeyAlt) {
            return 3;
        }
        if (key == resources.leftKey || key == resources.leftKeyAlt) {
            return 4;
        }
        return 0;
    }

    private boolean isFire(int key) {
        return key == resources.fireKey || key == resources.fireKeyAlt;
    }

    private void act(int key) {
        if (isFire(key)) {
            player.state = player.state == 0 ? 1 : 0;
            updateTarget();
            return;
        }
        int d = direction(key);
        if (d == 0) {
            return;
        }
        int c = player.col + (d == 3 ? 1 : d == 4 ? -1 : 0);
        int r = player.row + (d == 1 ? 1 : d == 2 ? -1 : 0);
        if (c < 0 || c > 7 || r < 0 || r > 7) {
            return;
        }
        if (player.state == 1) {
            swapDirection = d;
            swapCol = c;
            swapRow = r;
            swapOffset = 0;
            player.state = 2;
            heldKey = 0;
        } else {
            player.col = c;
            player.row = r;
        }
    }

    /** The slide is over: the tiles trade places, then a line explodes or they slide back. */
    private void finishSwap() {
        swapTypes(player.col, player.row, swapCol, swapRow);
        swapOffset = 0;
        if (player.state == 2) {
            chain = 1;
            if (!clearLines()) {
                player.state = 3;
                return;
            }
        }
        player.state = 0;
        swapDirection = 0;
        updateTarget();
    }

    /**
     * Turns every line of three or more into exploding tiles and scores them: gainedScore with
     * its popup, and time or gauge added. Returns whether there was a line.
     */
    private boolean clearLines() {
        boolean[][] line = new boolean[8][8];
        int count = 0;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (inLine(c, r)) {
                    line[c][r] = true;
                    count++;
                }
            }
        }
        if (count == 0) {
            return false;
        }
        boolean first = true;
        for (int c = 0; c < 8; c++) {
            for (int r = 0; r < 8; r++) {
                if (!line[c][r]) {
                    continue;
                }
                Cell cell = board[c][r];
                int x = renderer.originX + c * 16;
                int y = renderer.originY + r * 16;
                if (first) {
                    popupX = x + 8;
                    popupY = y;
                    first = false;
                }
                int[] marker = markers[cell.type - 1];
                if (marker[2] == 0) {
                    marker[0] = x + 3;
                    marker[1] = y + 3;
                    marker[2] = 1;
                }
                cell.type = 7;
                cell.active = 0;
                cell.tick = 0;
                cell.frame = 0;
            }
        }
        gainedScore = count * 20 * chain * level;
        score += gainedScore;
        showScorePopup = true;
        popupOffset = 0;
        if (mode == 0) {
            timer = Math.min(TIMER_FULL, timer + count * 8);
        } else {
            gauge = Math.min(GAUGE_FULL, gauge + count * 10);
        }
        exploding = EXPLODE_FRAMES;
        return true;
    }

    /** The exploded tiles go, the tiles above fall, and new ones fill each column from the top. */
    private void collapse() {
        for (int c = 0; c < 8; c++) {
            int to = 7;
            for (int r = 7; r >= 0; r--) {
                if (board[c][r].type != 7) {
                    board[c][to].type = board[c][r].type;
                    to--;
                }
            }
            for (int r = to; r >= 0; r--) {
                board[c][r].type = random(6);
            }
            for (int r = 0; r < 8; r++) {
                board[c][r].tick = 0;
                board[c][r].frame = 0;
            }
        }
        for (int i = 0; i < 6; i++) {
            markers[i][2] = 0;
        }
    }

    /** A move and its chain are over: a full bar ends the level, and in build mode so does no move left. */
    private void endOfMove() {
        chain = 0;
        updateTarget();
        if ((mode == 0 && timer >= TIMER_FULL) || (mode == 1 && gauge >= GAUGE_FULL)) {
            levelDone = true;
        } else if (mode == 1 && targetCol < 0) {
            gameOver();
        }
    }

    /**
     * BoardRenderer draws messageImage from the first frame that result is -2, so the game-over
     * image is set here; GameScreen loads it again at its frame 5.
     */
    private void gameOver() {
        renderer.messageImage = GameResources.loadImage(mode == 0 ? "/tgo" : "/mgo");
        result = -2;
        animationFrames = 0;
        heldKey = 0;
    }

    private void finishLevel() {
        if (mode == 0) {
            level++;
            startLevel();
            return;
        }
        // build mode: the room's shop, the board left as it is until the next level
        levelDone = false;
        player.row = 3;
        player.col = 3;
        player.state = 0;
        renderer.loadRoomImages();
        browse();
    }

    /** Time mode's clock: the bar runs down once a second while the level is played. */
    public final void tick(boolean running) {
        if (!running || mode != 0 || roomState != -1 || boardState != 2 || levelDone || result == -2
                || timer >= TIMER_FULL) {
            return;
        }
        timer -= 6 + 2 * level;
        if (timer <= 0) {
            timer = 0;
            gameOver();
        }
    }

    /** A plain message page of GameResources.buildItemInfo over the room, in roomState state. */
    private void showMessage(int state, int page) {
        renderer.loadRoomImages();
        roomState = state;
        selectedItem = 30;
        resources.buildItemInfo(page, score);
    }

    /** The shop's browse page. */
    private void browse() {
        roomState = -2;
        selectedItem = 0;
        posX = -1;
        posY = 0;
        resources.buildItemInfo(-2, score);
    }

    private boolean available(int slot) {
        return slot < unlockedSlotCount() && slotLevels[slot] < maxSlotLevel(slot);
    }

    /** Shows slot's page: its cost and Buy Now, or Item unavailable when locked, full or too dear. */
    private void showItem(int slot) {
        posX = slot;
        posY = 0;
        popupOffset = 0;
        if (slot > firstSlot + 2) {
            firstSlot = slot - 2;
        } else if (slot < firstSlot) {
            firstSlot = slot;
        }
        resources.buildItemInfo(slot, available(slot) ? score : 0);
    }

    private void roomKey(int key) {
        boolean fire = isFire(key);
        switch (roomState) {
        case 1:
            if (fire) {
                roomState = -1;
                renderer.releaseRoomImages();
            }
            break;
        case 2:
            if (fire) {
                browse();
            }
            break;
        case -2:
            int d = direction(key);
            if (d == 3 && posX < 5) {
                showItem(posX + 1);
            } else if (d == 4 && posX > 0) {
                showItem(posX - 1);
            } else if (d == 4 && posX == 0) {
                browse();
            } else if (posX >= 0 && (d == 1 || d == 2)) {
                popupOffset = d == 2 ? 0 : 1;
            } else if (fire && posX < 0) {
                // the next level
                level++;
                renderer.releaseRoomImages();
                startLevel();
            } else if (fire && popupOffset == 1) {
                browse();
            } else if (fire && resources.canBuy) {
                buy(posX);
            }
            break;
        }
    }

    /** Pays for slot's item, puts it at its next place in the room and tours the room. */
    private void buy(int slot) {
        score -= ITEM_COSTS[slot];
        slotLevels[slot]++;
        for (int i = 0; i < PLACES.length; i++) {
            if (PLACES[i][0] == slot + 1 && roomItems[i][0] == 0) {
                roomItems[i][0] = PLACES[i][0];
                roomItems[i][1] = PLACES[i][1];
                roomItems[i][2] = PLACES[i][2];
                break;
            }
        }
        roomState = -22;
        posX = 0;
        posY = 0;
        scrollPhase = 0;
        scrollCounter = 0;
    }

    /** The room tour is over: back to the shop, or, once everything is bought, the bonus page. */
    final void finishScroll() {
        boolean all = true;
        for (int i = 0; i < 6; i++) {
            all = all && slotLevels[i] == maxSlotLevel(i);
        }
        if (all) {
            score += BONUS;
            showMessage(2, 10);
        } else {
            browse();
        }
    }
}
