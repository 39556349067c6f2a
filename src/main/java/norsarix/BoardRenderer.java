/*
 * Draws every game screen onto a MIDP Graphics: the 8x8 tile board with its swap, clear and
 * explosion animations, player cursor, score popup and status bar, and the room view with its item
 * slot panel, description popups and a scripted scroll. paint picks a path from game.mode and
 * game.roomState. Painting also advances animation state: tile tick/frame counters, popupOffset,
 * posY and scrollCounter on the controller, and animFrame and animTick here, so each paint is one
 * animation step. Board images come from loadImages, room images from loadRoomImages (undone by
 * releaseRoomImages), and explosion images from loadExplosionImages, which must run before any
 * type 7 tile is drawn. The index and tileGap fields serve as loop counters in several methods,
 * and drawGrid resets originX/originY each board frame.
 */
package norsarix;

import Font.BitmapFont;
import game.Renderer;
import util.GameResources;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardRenderer {
    /**
     * Controller whose state is read, and in places advanced, on every paint; the no-argument
     * constructor leaves it null.
     */
    GameController game;

    /**
     * Cell pitch used only by drawPlayer; drawTile, drawGrid and the target mark use a literal 16,
     * so both must stay equal for the cursor to line up.
     */
    int cellWidth;

    int cellHeight;

    /**
     * Set only by the controller constructor; stays null if loading throws.
     */
    public BitmapFont font;

    /**
     * Two colour rows built in the static block and handed to the font loader; paint switches
     * between them with setColorIndex(0) and setColorIndex(1).
     */
    private static final int[][] fontColors;

    /**
     * Loop counter shared by most drawing and loading methods, so none of them may call another
     * that uses it inside its own index loop.
     */
    int index;

    /**
     * Holds the extra icon spacing per slot in drawBottomPanel and is the row loop counter in
     * drawMovingTiles.
     */
    int tileGap;

    /**
     * Board top-left corner as set by drawGrid; in room state -2 these two fields hold the sparkle
     * position instead.
     */
    int originX;

    int originY;

    /**
     * Which of six sparkle positions around the selected slot is in use; cycles 0 to 5.
     */
    int animFrame;

    /**
     * Water animation counter, stepped once for each type 2 room item drawn; values run 0 to 8, so
     * animTick / 3 picks waterImages 0, 1 or 2.
     */
    int animTick;

    /**
     * Drawn centred when game.result is -2; no method of this class assigns it.
     */
    public Image messageImage;

    public Image overlayImage;

    Image gridImage;

    Image effectImage;

    Image[] tileImages1;

    Image[] tileImages2;

    Image[] tileImages3;

    Image[] tileImages4;

    Image[] tileImages5;

    Image[] tileImages6;

    Image[] markerImages;

    Image bannerImage;

    Image popupImage;

    Image playerDownImage;

    Image playerUpImage;

    Image playerLeftImage;

    Image playerRightImage;

    Image plusImage;

    Image panelBackground;

    Image timeBarImage;

    Image targetMarkImage;

    Image panelImage;

    Image slotImage;

    Image slotHighlightImage;

    Image lockImage;

    Image bigTileImage;

    Image smallTileImage;

    Image blockImage;

    Image wallImage;

    Image arrowLeftImage;

    Image arrowRightImage;

    Image roomTopImage;

    Image roomMiddleImage;

    Image roomBottomImage;

    Image[] slotImages;

    Image[] slotSelectImages;

    Image[] tileAImages;

    Image[] tileBImages;

    Image[] statusImages;

    Image[] waterImages;

    /**
     * Digit images 0 to 9 indexed by digit value in drawDigits for the score popup.
     */
    public Image[] scoreDigitImages;

    public Image[] timeDigitImages;

    /**
     * Null until loadExplosionImages runs; drawTile indexes it for type 7 tiles.
     */
    public Image[] explosionImages;

    /**
     * Guards loadRoomImages and releaseRoomImages so each acts once per load/release pair.
     */
    public boolean roomImagesLoaded;

    /**
     * Builds the renderer for a controller and loads only the font; board and room images still
     * need loadImages and loadRoomImages. A load failure is printed and leaves font null.
     */
    public BoardRenderer(GameController controller) {
        cellWidth = 16;
        cellHeight = 16;
        game = controller;
        try {
            font = BitmapFont.load("/t/text_N60.fnt",
                     fontColors);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the board images with 16-pixel cells; game and font are never set by this constructor.
     */
    public BoardRenderer() {
        cellWidth = 16;
        cellHeight = 16;
        loadImages();
    }

    /**
     * Clears a fixed 128x160 area before clipping to the configured screen size.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        // With the player in row 4 or lower, everything is shifted up 30 px so the lower rows stay
        // on screen. Translations add up in Graphics, so the room scroll case applies its own
        // offset on top of this one.
        if (game.player.row < 4)
            g.translate(0, 0);
        else
            g.translate(0, -30);
        // Mode 0 is the timed board; mode 1 uses roomState to choose between the board with a
        // gauge (-1), the room with its slot panel (-3, -2, 1, 2) and the room scroll (-22).
        switch (game.mode) {

        default:
            break;

        case 0:
            drawBoard(g);
            drawStatusBar(g);
            break;

        case 1:
            switch (game.roomState) {

            default:
                break;

            case -1:
                drawBoard(g);
                drawStatusBar(g);
                break;

            case -3:
            case -2:
            case 1:
            case 2:
                drawBottomPanel(g);
                // selectedItem 30 selects the full description popup in the else branch; any other
                // value at or past roomItems.length shows only the panel.
                if (game.selectedItem != 30) {
                    if (game.selectedItem < game.roomItems.length) {
                        g.drawImage(popupImage, GameResources.screenWidth / 2, 0, 17);
                        // Spacing for the highlight is slotStep + 2, that is slot width + 5, the
                        // same pitch drawBottomPanel uses, so the highlight lands on the slot
                        // image.
                        int slotStep = 3 + slotImage.getWidth();
                        switch (game.roomState) {
                        default:
                            break;

                        case -3:
                            drawMenu(g);
                            break;

                        case -2:
                            // A non-negative posX is the selected slot index; firstSlot is the
                            // first of the three visible slots.
                            if (game.posX >= 0) {
                                g.setColor(255, 0, 0);
                                // Red box with a black box 4 px narrower drawn over it, leaving a
                                // red band 2 px wide at each side. The row moves 10 px per
                                // popupOffset step; with popupOffset 2 both boxes start at y 99.
                                g.fillRect(GameResources.screenWidth / 2 -
                                           game.resources.buyRowHalfWidth,
                                           60 + (game.popupOffset - 2) * 10 + 59 - 20,
                                           2 * game.resources.buyRowHalfWidth, 13);
                                g.setColor(0, 0, 0);
                                g.fillRect(GameResources.screenWidth / 2 + 2 -
                                           game.resources.buyRowHalfWidth,
                                           60 + (game.popupOffset - 2) * 10 + 2 + 59 - 22,
                                           2 * game.resources.buyRowHalfWidth - 4, 9);
                                for (int j = game.resources.itemDescription.length - 1; j >= 0;
                                     j--) {
                                    if (j >= game.resources.itemDescription.length - 2) {
                                        font.setColorIndex(0);
                                        font.drawString(g, game.resources.itemDescription[j],
                                               GameResources.screenWidth / 2,
                                               160 + (j - game.resources.itemDescription.length) * 11 +
                                               30 - 65 - 25, 17);
                                    } else if (j == game.resources.itemDescription.length - 3) {
                                        font.setColorIndex(1);
                                        font.drawString(g, game.resources.itemDescription[j],
                                               GameResources.screenWidth / 2, 60 + 8,
                                               17);
                                    } else if (j == 0) {
                                        font.setColorIndex(1);
                                        font.drawString(g, game.resources.itemDescription[j],
                                               GameResources.screenWidth / 2, 3, 17);
                                    } else {
                                        font.setColorIndex(0);
                                        font.drawString(g, game.resources.itemDescription[j],
                                               GameResources.screenWidth / 2, 85 +
                                               j * 9 - 57 - 25 + 2, 17);
                                    }
                                }

                                g.drawImage(slotHighlightImage, 19 + (game.posX - game.firstSlot) * (2 + slotStep), GameResources.screenHeight, 36);
                                // posY serves as a frame counter in this state. It counts 1 to 4
                                // with no sparkle, takes a new position at 5, draws on 5 to 9 and
                                // wraps to 0 after 9, so one position is shown for five of every
                                // nine frames.
                                game.posY++;
                                if (game.posY >= 5) {
                                    // pick a new sparkle position around the selected slot
                                    if (game.posY == 5) {
                                        // Steps through six fixed offsets around the selected
                                        // slot's column, computed relative to firstSlot.
                                        animFrame++;
                                        if (animFrame >= 6)
                                            animFrame = 0;
                                        switch (animFrame) {
                                        case 0:
                                            originX = 3 + (game.posX - game.firstSlot) * slotStep + slotStep / 2;
                                            originY = GameResources.screenHeight - 25;
                                            break;

                                        case 1:
                                            originX = 3 + (game.posX - game.firstSlot) * slotStep + 18;
                                            originY = GameResources.screenHeight;
                                            break;

                                        case 2:
                                            originX = (game.posX - game.firstSlot) * slotStep + slotStep + 13;
                                            originY = GameResources.screenHeight - 13;
                                            break;

                                        case 3:
                                            originX = 3 + (game.posX - game.firstSlot) * slotStep + 20;
                                            originY = GameResources.screenHeight - 25;
                                            break;

                                        case 4:
                                            originX = (game.posX - game.firstSlot) * slotStep + slotStep + 8;
                                            originY = GameResources.screenHeight;
                                            break;

                                        case 5:
                                            originX = 3 + (game.posX - game.firstSlot) * slotStep + 18;
                                            originY = GameResources.screenHeight - 13;
                                            break;
                                        }
                                    }
                                    // Subtracting one indexes the two-entry slotSelectImages, so
                                    // random(2) has to return 1 or 2 here.
                                    g.drawImage(slotSelectImages[GameController.random(2) - 1], originX, originY, 36);
                                    if (game.posY > 8)
                                        game.posY = 0;
                                }
                            } else {
                                // With no slot selected, only the plain description list is shown.
                                drawMenu(g);
                            }
                            break;
                        }
                    }
                } else {
                    // Full description layout: the first line at y 5, middle lines at 10 + 9k and
                    // the last at 15 + 9k, which puts 5 px gaps around the middle block. With four
                    // lines the y values are 5, 19, 28 and 42; a single line takes the first-line
                    // branch.
                    g.drawImage(popupImage, GameResources.screenWidth / 2, 0, 17);
                    for (int k = 0; k < game.resources.itemDescription.length; k++)
                        if (k == 0) {
                            font.setColorIndex(1);
                            font.drawString(g, game.resources.itemDescription[k], GameResources.screenWidth / 2, 100 + k * 9 - 75 - 20, 17);
                        } else if (k == game.resources.itemDescription.length - 1) {
                            font.setColorIndex(1);
                            font.drawString(g, game.resources.itemDescription[k], GameResources.screenWidth / 2, 110 + k * 9 - 75 - 20, 17);
                        } else {
                            font.setColorIndex(0);
                            font.drawString(g, game.resources.itemDescription[k], GameResources.screenWidth / 2, 105 + k * 9 - 75 - 20, 17);
                        }

                }
                break;

            // This tours the 240x320 room in a zigzag. posX moves by -4 a frame until the room's
            // right edge meets the screen's. Then posY drops 40 px, in 20 steps of 2 while
            // scrollCounter falls by 3 to -60. posX returns to 0, posY drops again, and the
            // pattern repeats until the bottom is reached; the drop that reaches it zeroes
            // scrollCounter. After that posX returns to 0, four frames pass, and finishScroll
            // runs. In this state posX and posY are scroll offsets, not the slot selection.
            case -22:
                // scroll across the room before handing control back
                int factorX = 0;
                int factorY = 0;
                switch (game.scrollPhase) {
                case 0:
                    // On a 128-wide screen the limit is -112, which takes 28 steps of 4.
                    if (game.posX > -(240 - GameResources.screenWidth))
                        game.posX -= 4;
                    else
                        game.scrollPhase = 1;
                    break;

                case 1:
                case 3:
                    // On a 160-high screen the bottom limit is -160, reached on the fourth
                    // 40-pixel drop. That is also the step on which scrollCounter would reach -60,
                    // and the check below zeroes it.
                    if (game.posY > -(320 - GameResources.screenHeight)) {
                        if (game.scrollCounter > -60) {
                            game.scrollCounter -= 3;
                            game.posY -= 2;
                            if (game.posY <= -(320 - GameResources.screenHeight)) {
                                game.scrollCounter = 0;
                            }
                        } else {
                            game.scrollCounter = 0;
                            if (game.scrollPhase == 3) {
                                game.scrollPhase = 0;
                            } else {
                                game.scrollPhase = 2;
                            }
                        }
                    } else if (game.posX < 0) {
                        game.posX += 4;
                    } else if (game.scrollCounter < 4) {
                        game.scrollCounter++;
                    } else {
                        game.scrollCounter = 0;
                        game.posY = 0;
                        game.finishScroll();
                    }
                    break;

                case 2:
                    if (game.posX < 0) {
                        game.posX += 4;
                    } else {
                        game.scrollPhase = 3;
                    }
                    break;
                }
                // The offsets are added to any translation made at the top of paint; the room is
                // then drawn in its own 240x320 coordinates.
                int offsetX = game.posX;
                int offsetY = game.posY;
                g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
                g.translate(offsetX + factorX, offsetY + factorY);
                drawBackground(g);
                drawItems(g);
                break;
            }
            break;
        }
    }

    /**
     * Every description line is drawn centred in colour row 0, 10 px apart, starting at y 13.
     */
    private void drawMenu(Graphics g) {
        font.setColorIndex(0);
        for (int i = 0; i < game.resources.itemDescription.length; i++) {
            font.setColorIndex(0);
            font.drawString(g, game.resources.itemDescription[i], GameResources.screenWidth / 2, 95 + i * 10 - 82, 17);
        }

    }

    /**
     * Level and score go on the top row in the controller's highlight font. The time bar is drawn
     * through a clip that is not reset, so anything drawn after this call would be clipped to the
     * bar, which is why paint calls it last.
     */
    private void drawStatusBar(Graphics g) {
        Renderer.drawString(g, "LEVEL", 15, 1, game.resources.highlightFont);
        Renderer.drawString(g, game.level + "", 40, 1, game.resources.highlightFont);
        Renderer.drawString(g, "SCORE", 70, 1, game.resources.highlightFont);
        Renderer.drawString(g, game.score + "", 105, 1, game.resources.highlightFont);
        if (game.mode == 0) {
            Renderer.drawString(g, "TIME", 12, GameResources.screenHeight - 11 + 32, game.resources.highlightFont);
        }
        switch (game.mode) {
        default:
            break;

        case 0:
            g.drawImage(panelBackground, GameResources.screenWidth, 160, 40);
            // Bar width is timer / 4. The banner shows from timer 380, which is a 95-pixel bar.
            g.setClip(30, 149, game.timer / 4, 8);
            g.drawImage(timeBarImage, 32, 150, 20);
            break;

        case 1:
            g.drawImage(panelBackground, GameResources.screenWidth - 15, 160, 40);
            // Bar width is gauge / 5. The banner shows from gauge 500, which is a 100-pixel bar.
            g.setClip(15, 149, game.gauge / 5, 8);
            g.drawImage(timeBarImage, 15, 150, 20);
            break;
        }
    }

    /**
     * Top image at the origin, then 10 rows of six 42-pixel middle tiles at 20 px per row from y
     * 129 (252 px wide, covering the 240-pixel room), then the bottom image anchored bottom-left
     * at y 320.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(roomTopImage, 0, 0, 20);
        for (index = 0; index < 10; index++) {
            for (int i = 0; i < 6; i++)
                g.drawImage(roomMiddleImage, i * 42, 129 + index * 20, 20);

        }

        g.drawImage(roomBottomImage, 0, 320, 36);
    }

    /**
     * Draws the room and its items, then the panel with three slots starting at firstSlot. Each
     * slot's x is 19 + k * slotStep, and slotStep here includes the extra 2 px that paint adds
     * separately.
     */
    private void drawBottomPanel(Graphics g) {
        drawBackground(g);
        drawItems(g);
        g.drawImage(panelImage, 0, GameResources.screenHeight - 5, 36);
        int slotStep = 3 + slotImage.getWidth() + 2;
        // The per-slot tileGap changes the icon's x spacing, which is built from slotImages[0]'s
        // width for every slot. A slot whose level equals GameController.maxSlotLevel gets a lock
        // overlay.
        for (index = game.firstSlot; index < game.firstSlot + 3; index++) {
            g.drawImage(slotImage, 19 + (index - game.firstSlot) * slotStep, GameResources.screenHeight, 36);
            switch (index) {
            case 1:
                tileGap = 7;
                break;

            case 3:
            case 4:
                tileGap = 4;
                break;

            case 0:
            case 2:
            case 5:
                tileGap = 5;
                break;
            }
            g.drawImage(slotImages[index], 20 + (index - game.firstSlot) * (2 +
                tileGap + slotImages[0].getWidth()),
                GameResources.screenHeight - 5, 36);
            if (game.slotLevels[index] == GameController.maxSlotLevel(index))
                g.drawImage(lockImage, slotImage.getWidth() + (index - game.firstSlot) * slotStep - 3, GameResources.screenHeight - slotImage.getHeight() + 10, 36);
        }

        // slots that are not unlocked yet
        for (index = game.unlockedSlotCount(); index < 6; index++)
            g.drawImage(lockImage, slotImage.getWidth() + (index - game.firstSlot) * slotStep - 3, GameResources.screenHeight - slotImage.getHeight() + 10, 36);

        // Six slots are shown three at a time, so firstSlot is 0 to 3: 0 shows only the right
        // arrow, 3 only the left, and values between show both.
        if (game.firstSlot == 0) {
            g.drawImage(arrowRightImage, GameResources.screenWidth - 1, GameResources.screenHeight - 20, 24);
        } else if (game.firstSlot == 3) {
            g.drawImage(arrowLeftImage, 1, GameResources.screenHeight - 20, 20);
        } else {
            g.drawImage(arrowLeftImage, 1, GameResources.screenHeight - 20, 20);
            g.drawImage(arrowRightImage, GameResources.screenWidth - 1, GameResources.screenHeight - 20, 24);
        }
    }

    /**
     * Each roomItems row is {type, x, y}. The type picks the image, and a few fixed indexes pick a
     * variant. Types outside 1 to 6 draw nothing.
     */
    private void drawItems(Graphics g) {
        for (index = 0; index < game.roomItems.length; index++)
            switch (game.roomItems[index][0]) {
            case 1:
                if (index == 10)
                    g.drawImage(bigTileImage, game.roomItems[index][1], game.roomItems[index][2], 20);
                else
                    g.drawImage(smallTileImage, game.roomItems[index][1], game.roomItems[index][2], 20);
                break;

            case 2:
                g.drawImage(wallImage, game.roomItems[index][1], game.roomItems[index][2], 20);
                // animTick is stepped per water item, not per frame, so several water items in a
                // room make it cycle faster.
                animTick = animTick > 7 ? 0 : animTick + 1;
                g.drawImage(waterImages[animTick / 3], game.roomItems[index][1] + 28, game.roomItems[index][2] + 18, 33);
                break;

            case 3:
                if (index == 9 || index == 17)
                    g.drawImage(statusImages[1], game.roomItems[index][1], game.roomItems[index][2], 20);
                else
                    g.drawImage(statusImages[0], game.roomItems[index][1], game.roomItems[index][2], 20);
                break;

            case 6:
                g.drawImage(blockImage, game.roomItems[index][1], game.roomItems[index][2], 20);
                break;

            case 4:
                // index / 17 gives image 0 for items 0 to 16 and 1 for items 17 to 33, so type 4
                // items must sit below index 34.
                g.drawImage(tileBImages[index / 17], game.roomItems[index][1], game.roomItems[index][2], 20);
                break;

            case 5:
                // index / 18 gives image 0 for items 0 to 17 and 1 for items 18 to 35, so type 5
                // items must sit below index 36.
                g.drawImage(tileAImages[index / 18], game.roomItems[index][1], game.roomItems[index][2], 20);
                break;
            }

    }

    /**
     * drawGrid must run first because it sets the origin every other step uses. boardState 2 draws
     * the whole board with its idle animation; boardState 1 draws only cleared tiles; other states
     * draw no tiles.
     */
    private void drawBoard(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        drawGrid(g);
        switch (game.boardState) {
        case 2:
            drawMovingTiles(g);
            break;

        case 1:
            switch (game.clearDirection) {
            case 2:
                drawColumnTiles(g);
                break;

            case 1:
            case 3:
                drawRowTiles(g);
                break;
            }
            break;
        }
        drawMarkers(g);
        drawPlayer(g);
        // popupOffset falls by one each frame while the popup shows and it stops drawing at -40.
        // The sound plays once, when the value passes -28.
        if (game.showScorePopup && game.popupOffset > -40) {
            g.drawImage(plusImage, game.popupX - 15, game.popupY + game.popupOffset, 20);
            drawDigits(g, scoreDigitImages, game.popupX, game.popupY + game.popupOffset, game.gainedScore, 9, 20);
            game.popupOffset--;
            if (game.popupOffset == -28)
                game.resources.playSound();
        }
        switch (game.mode) {
        default:
            break;

        case 0:
            // From these thresholds the banner takes over; it decrements the same popupOffset down
            // to -60.
            if (game.timer >= 380)
                drawBanner(g);
            break;

        case 1:
            if (game.gauge >= 500)
                drawBanner(g);
            break;
        }
        if (game.result == -2)
            g.drawImage(messageImage, GameResources.screenWidth / 2, GameResources.screenHeight / 2, 3);
    }

    /**
     * Draws the centred banner only while popupOffset is above -60, and lowers popupOffset by one
     * each time it draws.
     */
    private void drawBanner(Graphics g) {
        if (game.popupOffset > -60) {
            g.drawImage(bannerImage, GameResources.screenWidth / 2, GameResources.screenHeight / 2 - 10, 3);
            game.popupOffset--;
        }
    }

    /**
     * Draws only tiles whose cleared flag is 1, taking board[i][j] with i as the column.
     */
    private void drawRowTiles(Graphics g) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++)
                if (game.board[i][j].cleared == 1)
                    drawTile(g, i, j, 0, 0, 0);

        }

    }

    /**
     * Same set of tiles as drawRowTiles, visited with the row index outermost; only the draw order
     * differs, which matters where images overlap.
     */
    private void drawColumnTiles(Graphics g) {
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++)
                if (game.board[j][i].cleared == 1)
                    drawTile(g, j, i, 0, 0, 0);

        }

    }

    /**
     * Each marker row is {x, y, visible}; only rows with visible set to 1 are drawn.
     */
    private void drawMarkers(Graphics g) {
        for (int i = 0; i < 6; i++)
            if (game.markers[i][2] == 1)
                g.drawImage(markerImages[i], game.markers[i][0], game.markers[i][1], 20);

    }

    /**
     * State 0 and 1 pick the down and up sprites. During a swap, directions 1 and 3 draw at the
     * player cell and 2 and 4 at the swap cell. The -4 offset centres a sprite 8 px larger than
     * the cell.
     */
    private void drawPlayer(Graphics g) {
        switch (game.player.state) {
        case 0:
            g.drawImage(playerDownImage, (originX + game.player.col * cellWidth) - 4, originY + game.player.row * cellHeight - 4, 20);
            break;

        case 1:
            g.drawImage(playerUpImage, (originX + game.player.col * cellWidth) - 4, originY + game.player.row * cellHeight - 4, 20);
            break;

        case 2:
        case 3:
            switch (game.swapDirection) {
            case 1:
                g.drawImage(playerLeftImage, (originX + game.player.col * cellWidth) - 4, originY + game.player.row * cellHeight - 4, 20);
                break;

            case 2:
                g.drawImage(playerLeftImage, (originX + game.swapCol * cellWidth) - 4, originY + game.swapRow * cellHeight - 4, 20);
                break;

            case 3:
                g.drawImage(playerRightImage, (originX + game.player.col * cellWidth) - 4, originY + game.player.row * cellHeight - 4, 20);
                break;

            case 4:
                g.drawImage(playerRightImage, (originX + game.swapCol * cellWidth) - 4, originY + game.swapRow * cellHeight - 4, 20);
                break;
            }
            break;
        }
    }

    /**
     * Directions 1 and 2 swap vertically (the neighbour is one row below or above) and 3 and 4
     * horizontally (one column right or left). The two tiles get opposite pixel offsets of
     * swapOffset, and i and j hold the neighbour cell worked out from the player cell.
     */
    private void drawMovingTiles(Graphics g) {
        int i = -1;
        int j = -1;
        boolean flag = false;
        if (game.swapDirection > 0)
            flag = true;
        switch (game.swapDirection) {
        case 1:
            drawTile(g, game.player.col, game.player.row, 0, 0, game.swapOffset);
            drawTile(g, game.swapCol, game.swapRow, 0, 0, -game.swapOffset);
            i = game.player.col;
            j = game.player.row + 1;
            break;

        case 2:
            drawTile(g, game.player.col, game.player.row, 0, 0, -game.swapOffset);
            drawTile(g, game.swapCol, game.swapRow, 0, 0, game.swapOffset);
            i = game.player.col;
            j = game.player.row - 1;
            break;

        case 3:
            drawTile(g, game.player.col, game.player.row, 0, game.swapOffset, 0);
            drawTile(g, game.swapCol, game.swapRow, 0, -game.swapOffset, 0);
            i = game.player.col + 1;
            j = game.player.row;
            break;

        case 4:
            drawTile(g, game.player.col, game.player.row, 0, -game.swapOffset, 0);
            drawTile(g, game.swapCol, game.swapRow, 0, game.swapOffset, 0);
            i = game.player.col - 1;
            j = game.player.row;
            break;
        }
        for (index = 0; index < 8; index++) {
            for (tileGap = 0; tileGap < 8; tileGap++) {
                // the two swapping tiles were already drawn with their offset
                if (flag && (index == game.player.col && tileGap == game.player.row || index == i && tileGap == j))
                    continue;
                // Active tiles hold each frame for four paints (tick 0 to 3), then advance, so a
                // full cycle takes 16 paints. The target mark bobs up by tick pixels.
                if (game.board[index][tileGap].active == 1) {
                    if (game.board[index][tileGap].tick < 3) {
                        game.board[index][tileGap].tick++;
                    } else {
                        game.board[index][tileGap].frame++;
                        game.board[index][tileGap].tick = 0;
                    }
                    if (game.mode == 0) {
                        if (index == game.targetCol && tileGap == game.targetRow &&
                            game.player.state != 1)
                            g.drawImage(targetMarkImage, originX + index * 16 + 7, (originY + tileGap * 16 - 20) - game.board[index][tileGap].tick, 17);
                    }
                }
                // Frames 0, 1, 2 and 3 map to image variants 0, 1, 2 and 1, a ping-pong, and frame
                // 4 wraps to 0. Any other frame value draws nothing.
                switch (game.board[index][tileGap].frame) {
                case 4:
                    game.board[index][tileGap].frame = 0;
                    // fall through

                case 0:
                    drawTile(g, index, tileGap, 0, 0, 0);
                    break;

                case 2:
                    drawTile(g, index, tileGap, 2, 0, 0);
                    break;

                case 1:
                case 3:
                    drawTile(g, index, tileGap, 1, 0, 0);
                    break;
                }
            }

        }

    }

    /**
     * x and y are board column and row, i is the image variant, and j and k are pixel offsets.
     * Tiles are anchored top-centre at the cell centre, 2 px below the cell top. Type 0 and
     * unknown types draw nothing.
     */
    private void drawTile(Graphics g, int x, int y, int i, int j, int k) {
        int x1 = originX + x * 16 + 8 + j;
        int y1 = originY + y * 16 + 2 + k;
        switch (game.board[x][y].type) {
        case 1:
            g.drawImage(tileImages1[i], x1, y1, 17);
            break;

        case 2:
            g.drawImage(tileImages2[i], x1, y1, 17);
            break;

        case 3:
            g.drawImage(tileImages3[i], x1, y1, 17);
            break;

        case 4:
            g.drawImage(tileImages4[i], x1, y1, 17);
            break;

        case 5:
            g.drawImage(tileImages5[i], x1, y1, 17);
            break;

        case 6:
            g.drawImage(tileImages6[i], x1, y1, 17);
            break;

        case 7:
            g.drawImage(explosionImages[i], x1, y1, 17);
            // For variant 0 the tick counts to 30 and then resets. The effect shows on ticks 1 to
            // 4, 12 to 15 and 22 to 25, drifting right and down as tick grows: at tick 24 it sits
            // at x1 - 1, y1 + 1.
            if (i == 0)
                if (game.board[x][y].tick < 30) {
                    game.board[x][y].tick++;
                    if (game.board[x][y].tick <= 4)
                        g.drawImage(effectImage, x1 - 5 + game.board[x][y].tick / 10, y1 - 3 + game.board[x][y].tick / 5, 20);
                    else
                    if (game.board[x][y].tick > 11 && game.board[x][y].tick <= 15)
                        g.drawImage(effectImage, x1 - 5 + game.board[x][y].tick / 8, y1 - 3 + game.board[x][y].tick / 5, 20);
                    else
                    if (game.board[x][y].tick > 21 && game.board[x][y].tick <= 25)
                        g.drawImage(effectImage, x1 - 5 + game.board[x][y].tick / 5, y1 - 3 + game.board[x][y].tick / 5, 20);
                } else {
                    game.board[x][y].tick = 0;
                }
            break;
        }
    }

    /**
     * Centres the grid horizontally at y 10 and stacks eight copies of the grid image down from
     * there.
     */
    private void drawGrid(Graphics g) {
        originX = (GameResources.screenWidth - gridImage.getWidth()) / 2;
        originY = 10;
        for (index = 0; index < 8; index++)
            g.drawImage(gridImage, originX, originY + index * gridImage.getHeight(), 20);

    }

    /**
     * Counts digits, then draws them left to right at 2 * gap spacing, starting at x - (digits -
     * 1) * gap. For 305 with gap 9: xoff = x + 27, and the digits 3, 0 and 5 land at x - 9, x + 9
     * and x + 27. A zero value draws a single 0 at x + gap; a negative value has no digits and
     * draws nothing.
     */
    public static void drawDigits(Graphics g, Image images[], int x, int y, int val, int gap, int anchor) {
        int digits = 0;
        for (int tmp = val; tmp > 0; tmp /= 10)
            digits++;

        int xoff = x + (digits / 2) * 2 * gap + (digits & 1) * gap;
        int ni = 1;
        int temp = val;
        for (int i = 1; i <= digits; i++) {
            for (int j = 1; j < digits - (i - 1); j++)
                ni *= 10;

            g.drawImage(images[temp / ni], xoff + (i - digits) * 2 * gap, y, anchor);
            temp %= ni;
            ni = 1;
        }

        if (val == 0)
            g.drawImage(images[0], x + gap, y, anchor);
    }

    /**
     * Board-screen images, which stay loaded for the renderer's lifetime. Each tile type gets
     * three variants, selected by drawTile's i argument.
     */
    public final void loadImages() {
        bannerImage = GameResources.loadImage("/cr");
        timeBarImage = GameResources.loadImage("/p/tm");
        plusImage = GameResources.loadImage("/c/+");
        panelBackground = GameResources.loadImage("/p/pbg");
        gridImage = GameResources.loadImage("/gd");
        effectImage = GameResources.loadImage("/6l");
        tileImages1 = new Image[3];
        for (index = 0; index < tileImages1.length; index++)
            tileImages1[index] = GameResources.loadImage("/0" + index);

        tileImages2 = new Image[3];
        for (index = 0; index < tileImages2.length; index++)
            tileImages2[index] = GameResources.loadImage("/1" + index);

        tileImages3 = new Image[3];
        for (index = 0; index < tileImages3.length; index++)
            tileImages3[index] = GameResources.loadImage("/2" + index);

        tileImages4 = new Image[3];
        for (index = 0; index < tileImages4.length; index++)
            tileImages4[index] = GameResources.loadImage("/3" + index);

        tileImages5 = new Image[3];
        for (index = 0; index < tileImages5.length; index++)
            tileImages5[index] = GameResources.loadImage("/4" + index);

        tileImages6 = new Image[3];
        for (index = 0; index < tileImages6.length; index++)
            tileImages6[index] = GameResources.loadImage("/5" + index);

        markerImages = new Image[6];
        for (index = 0; index < markerImages.length; index++)
            markerImages[index] = GameResources.loadImage("/s" + index);

        scoreDigitImages = new Image[10];
        for (index = 0; index < scoreDigitImages.length; index++)
            scoreDigitImages[index] = GameResources.loadImage("/c/" + index);

        timeDigitImages = new Image[10];
        for (index = 0; index < timeDigitImages.length; index++)
            timeDigitImages[index] = GameResources.loadImage("/p/" + index);

        playerDownImage = GameResources.loadImage("/c0");
        playerUpImage = GameResources.loadImage("/c1");
        playerLeftImage = GameResources.loadImage("/c2");
        playerRightImage = GameResources.loadImage("/c3");
        targetMarkImage = GameResources.loadImage("/a");
    }

    /**
     * Must run before any room state is painted. The flag makes repeat calls cost nothing.
     */
    public final void loadRoomImages() {
        if (!roomImagesLoaded) {
            System.out.println("create room Image");
            roomTopImage = GameResources.loadImage("/b/r_up");
            roomMiddleImage = GameResources.loadImage("/b/r_m");
            roomBottomImage = GameResources.loadImage("/b/r_b");
            panelImage = GameResources.loadImage("/b/p/pl");
            slotImage = GameResources.loadImage("/b/p/b0");
            slotHighlightImage = GameResources.loadImage("/b/p/b1");
            lockImage = GameResources.loadImage("/b/p/lk");
            popupImage = GameResources.loadImage("/b/pop");
            waterImages = new Image[3];
            for (index = 0; index < waterImages.length; index++)
                waterImages[index] = GameResources.loadImage("/b/w" + index);

            slotImages = new Image[6];
            for (index = 0; index < slotImages.length; index++)
                slotImages[index] = GameResources.loadImage("/b/p/" + index);

            slotSelectImages = new Image[2];
            for (index = 0; index < slotSelectImages.length; index++)
                slotSelectImages[index] = GameResources.loadImage("/b/p/s" +
                                                                  index);

            smallTileImage = GameResources.loadImage("/b/t_b");
            bigTileImage = GameResources.loadImage("/b/t_s");
            blockImage = GameResources.loadImage("/b/b");
            wallImage = GameResources.loadImage("/b/w");
            statusImages = new Image[2];
            for (index = 0; index < statusImages.length; index++)
                statusImages[index] = GameResources.loadImage("/b/s" + index);

            tileAImages = new Image[2];
            for (index = 0; index < tileAImages.length; index++)
                tileAImages[index] = GameResources.loadImage("/b/t0" + index);

            tileBImages = new Image[2];
            for (index = 0; index < tileBImages.length; index++)
                tileBImages[index] = GameResources.loadImage("/b/t1" + index);

            arrowLeftImage = GameResources.loadImage("/al");
            arrowRightImage = GameResources.loadImage("/ar");
            roomImagesLoaded = true;
        }
    }

    /**
     * Drops the room image references so they can be collected, and clears the flag so
     * loadRoomImages will load them again. Board and explosion images are left as they are.
     */
    public final void releaseRoomImages() {
        if (roomImagesLoaded) {
            System.out.println("release room Image");
            popupImage = null;
            lockImage = null;
            slotHighlightImage = null;
            slotImage = null;
            panelImage = null;
            roomBottomImage = null;
            roomMiddleImage = null;
            roomTopImage = null;
            slotSelectImages = null;
            slotImages = null;
            waterImages = null;
            wallImage = null;
            blockImage = null;
            bigTileImage = null;
            smallTileImage = null;
            tileBImages = null;
            tileAImages = null;
            statusImages = null;
            arrowRightImage = null;
            arrowLeftImage = null;
            roomImagesLoaded = false;
        }
    }

    /**
     * Loads the three explosion variants the first time only; they are never released.
     */
    public final void loadExplosionImages() {
        if (explosionImages == null) {
            explosionImages = new Image[3];
            for (index = 0; index < explosionImages.length; index++)
                explosionImages[index] = GameResources.loadImage("/6" + index);

        }
    }

    static {
        // Each colour row repeats one value: the first is white, and the second is 0xddc12e.
        int normalColors[] = new int[2];
        normalColors[0] = 0xffffff;
        normalColors[1] = 0xffffff;
        int highlightColors[] = new int[2];
        highlightColors[0] = 0xddc12e;
        highlightColors[1] = 0xddc12e;
        fontColors = (new int[][] {
            normalColors, highlightColors
        });
    }
}
