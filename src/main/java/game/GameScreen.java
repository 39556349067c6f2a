/*
 * Runs the game's screens on one full-screen canvas as a state machine: paint and keyPressed both
 * switch on state, and a TickTask on a Timer repaints about every 60 ms, so each paint also
 * advances the current screen. The splash fade (-1) leads to the intro image (0) and then to
 * GameMenu screens in state 1. Choosing a level calls reset(); in state 3 a PauseMenu draws and
 * steps the board until the result screen (11), which leads to the submit prompt, country
 * selection (10) and show(). Global scores pass through state 12, where a thread fetches them, to
 * -4.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import norsarix.BoardRenderer;
import norsarix.GameController;

import util.GameResources;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {

  /**
   * Gives access to the display, the chosen country, topScores for the Top 5 table, and quit().
   */
  public GameMIDlet midlet;
  /**
   * Shared counter reused by whichever screen is active: the splash bar, the menu explosion
   * animation, the play frame count in PauseMenu.update and the loading dots. reset(), the end of
   * the splash and the end of loading each set it back to 0.
   */
  int frameCounter;
  // -1 splash, 0 intro image, 1 menu, 3 playing, 10 country selection,
  // 11 level result, 12 waiting for global scores, -4 global scores
  int state;
  /**
   * Holds more than a score: the page flag that showHint stores (0 or 1, shown as an arrow in
   * modes 1 and 2), the 1 or 2 chosen in mode 30, and the controller's score copied before a
   * submission.
   */
  int score;
  /**
   * One object serves as both the main menu and the pause menu, switched by setMode. It is created
   * on fire in state 0, or on pause if none exists yet.
   */
  GameMenu menu;
  /**
   * Drawn by drawBorder behind every framed screen. Each setMode loads it again, reset() drops it,
   * and PauseMenu.update loads it again at frame 5.
   */
  Image background;
  /**
   * Created on demand in mode 7 and made the current display by show(). Mode 0 and
   * releaseResources drop it, so the next submission builds a new one.
   */
  GameSession session;
  /**
   * Assigned from the fetch thread started in drawLoading. Fire in state -4 sets it back to null,
   * which lets the next visit to state 12 fetch again.
   */
  GlobalScoreScreen loader;
  /**
   * Created by the star key in mode 7, just before state 10 routes paint and keys to it.
   */
  CountrySelector countrySelector;
  GameResources resources;
  /**
   * Built on the first reset() and reused afterwards; it draws and advances the board in state 3.
   */
  PauseMenu pauseMenu;
  GameController controller;
  BoardRenderer renderer;
  /**
   * In state 3 this replaces the board with a PAUSE box and stops TickTask from counting ticks.
   */
  boolean paused;
  TickTask ticker;

  /**
   * Links controller and renderer in both directions: the controller gets the resources and the
   * renderer, and the renderer is built on the controller. The canvas starts in the splash state
   * -1, with "/l_s60" as the image that drawFadeIn centres.
   */
  public GameScreen(GameMIDlet _midlet, GameResources _resources) {
    this.midlet = _midlet;
    this.resources = _resources;
    this.controller = new GameController();
    this.controller.resources = this.resources;
    this.renderer = new BoardRenderer(this.controller);
    this.controller.setRenderer(this.renderer);
    this.state = -1;
    this.renderer.messageImage = GameResources.loadImage("/l_s60");
    this.ticker = new TickTask();
    // The first run comes after 1 ms and each later run 60 ms after the previous one, so painting
    // starts at once; messageImage is set beforehand so the splash already has its image.
    new Timer().schedule(ticker, 1L, 60L);
  }

  /**
   * Starts or restarts a level. frameCounter 0 restarts the 50-frame count in PauseMenu.update,
   * and state 3 routes paint and keys to the PauseMenu. Called from the level list, the pause
   * menu's restart row, and fire in state -3.
   */
  final void reset() {
    this.frameCounter = 0;
    this.state = 3;
    this.paused = false;
    this.score = 0;
    if (pauseMenu == null) {
      // The instance initializer below calls this class's reset, which resets the controller's
      // level, and loads the renderer's images once. Later calls to the outer reset() only reset
      // the level again.
      pauseMenu =  new PauseMenu(){
          private final GameScreen screen;
          {
      			this.screen =  GameScreen.this;
            this.reset();
            this.screen.renderer.loadImages();
          }

          final void reset() {
            this.screen.controller.resetLevel();
          }

          final void draw(Graphics g) {
            this.screen.renderer.paint(g);
          }

          final void update() {
            // While animationFrames is positive, each update only steps the animation and returns,
            // so frameCounter counts only frames without animation.
            if(this.screen.controller.animationFrames > 0)
              {
                this.screen.controller.stepAnimation();
                return;

              }
            this.screen.frameCounter += 1;
            // Below 50 frames nothing happens except at frame 5; from 50 on, the level result is
            // shown.
            if (this.screen.frameCounter < 50) {
              // At frame 5 the background that reset() dropped is loaded again, and messageImage
              // is chosen by controller.mode: 0 gives "/tgo", 1 gives "/mgo", and any other mode
              // leaves it null.
              if (this.screen.frameCounter == 5) {
                this.screen.renderer.messageImage = null;
                this.screen.background = null;
                this.screen.background = GameResources.loadImage("/mbg");
                switch (this.screen.controller.mode) {
                case 0:
                  this.screen.renderer.messageImage = GameResources.loadImage("/tgo");
                  break;
                case 1:
                  this.screen.renderer.messageImage = GameResources.loadImage("/mgo");
                  break;
                default:
                  break;
                }
                // -2 is not positive, so later updates keep counting frames unless the controller
                // changes this value again.
                this.screen.controller.animationFrames = -2;
                return;
              }
            } else {
              // State 11 stops paint from calling update. The two images loaded here are the
              // labels that drawLevelChoices shows above the level and the score.
              this.screen.state = 11;
              this.screen.renderer.messageImage = null;
              this.screen.renderer.messageImage = GameResources.loadImage("/t_l");
              this.screen.renderer.overlayImage = null;
              this.screen.renderer.overlayImage = GameResources.loadImage("/t_s");
            }
          }

          // Keys other than star and pound reach the controller through here.
          final void handleKey(int key) {
            this.screen.controller.handleKey(key);
          }

          // Called from keyReleased in state 3; clears the controller's held key.
          final void release() {
            this.screen.controller.heldKey = 0;
          }
        };
    } else {
      this.pauseMenu.reset();
    }
    this.background = null;
  }

  /**
   * Drops the submit session and the country selector and asks the VM to collect garbage. Used
   * only when the pause menu quits to the main menu.
   */
  final void releaseResources() {
    this.session = null;
    this.countrySelector = null;
    System.gc();
  }

  /**
   * Called on each TickTask run through repaint. The splash, play, loading and -3 cases also
   * change state or counters, so paint is the update step as well as the drawing step.
   */
  public final void paint(Graphics g) {
    switch (this.state) {
      case -4:
        drawBorder(g);
        this.loader.paint(g);
        return;
      case -3:
        g.setColor(0);
        g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        // frameCounter rises by one per paint and is held at 20: 20 becomes 21 and is put back to
        // 20.
        this.frameCounter += 1;
        switch (this.frameCounter) {
          case 21:
            this.frameCounter -= 1;
            break;
        }

        return;
      case -1:
        drawFadeIn(g);
        return;
      case 0:
        // Anchor 20 is TOP | LEFT, so the intro image is placed at the top-left corner.
        g.drawImage(this.renderer.messageImage, 0, 0, 20);

        return;
      case 1:
        this.menu.draw(g);
        return;
      case 3:
        // Unpaused, the board is drawn first and then advanced, so each paint shows the state from
        // before that frame's update.
        if (!this.paused) {
          this.pauseMenu.draw(g);
          this.pauseMenu.update();
          return;
        }
        // Paused, no board is drawn and update is not called, so frameCounter and animations stand
        // still; only a black 100 by 20 box with the text appears.
        g.setColor(0);
        g.fillRect((GameResources.screenWidth - 100) / 2, GameResources.screenHeight / 2 - 20, 100, 20);
        Renderer.drawString(g, "- PAUSE -", GameResources.screenWidth / 2, GameResources.screenHeight / 2 - 15, this.resources.highlightFont);
        return;
      case 8:
        drawBorder(g);
        return;
      case 10:
        drawBorder(g);
        this.countrySelector.drawCountryList(g);
        return;
      case 11:
        g.setColor(0);
        // Cleared to black first; drawBorder then adds the background and the frame.
        g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        drawBorder(g);
        drawLevelChoices(g);

        return;
      case 12:
        // Each paint draws the frame and the wait text; drawLoading also starts the fetch and
        // checks whether it has finished.
        drawBorder(g);
        drawLoading(g);
        break;
      default:
        break;
    }

  }

  /**
   * Shows "Please wait" with 0 to 5 animated dots, starts the score fetch, and moves to state -4
   * when the fetch is done.
   */
  private void drawLoading(Graphics g)
  {
    Renderer.drawString(g, "Please wait", GameResources.screenWidth / 2, GameResources.screenHeight / 2, GameResources.normalFont);
    this.frameCounter += 1;
    // frameCounter runs from 0 to 20, and 21 is put back to 0. The dot count is frameCounter / 4:
    // e.g. 13 gives 3 dots, at x centre - 10, centre - 5 and centre.
    if (this.frameCounter > 20) {
      this.frameCounter = 0;
    }
    for (int i = 0; i < this.frameCounter / 4; i++) {
      Renderer.drawString(g, ".", GameResources.screenWidth / 2 - 10 + i * 5, GameResources.screenHeight / 2 + 10, GameResources.normalFont);
    }

    // start fetching the global scores once, on the first frame while no loader is set
    if ((this.frameCounter == 1) && (this.loader == null))
    {
      // The fetch runs on its own thread so paint() keeps returning while load() works. loader is
      // assigned from that thread, so it stays null here until the thread has run, and a slow
      // fetch is not started again when frameCounter comes round to 1.
      Thread t1 = new Thread() {

          private final GameScreen screen;
          {
            screen =  GameScreen.this;
          }
          public final void run() {

            // loader is assigned before load() runs, so the check below also needs fetchDone, not
            // just a non-null loader.
            this.screen.loader = new GlobalScoreScreen(this.screen.midlet, this.screen.resources, 57);
            this.screen.loader.load();
            System.out.println("run ... ");
          }
        };
      t1.start();
      }

    // Switching to -4 hands paint and keys to the loader; frameCounter is cleared for whichever
    // screen uses it next.
    if ((this.loader != null) && (this.loader.fetchDone)) {
      this.state = -4;
      this.frameCounter = 0;
    }
  }

  /**
   * Level result layout: labels at y 20 and 80, each with a number 15 pixels below it, all centred
   * (anchor 17 is TOP | HCENTER, 16 + 1). The level goes under the first label and the score
   * under the second.
   */
  private void drawLevelChoices(Graphics g) {
    g.drawImage(this.renderer.messageImage, GameResources.screenWidth / 2, 20, 17);
    BoardRenderer.drawDigits(g, this.renderer.scoreDigitImages, GameResources.screenWidth / 2, 35, this.controller.level, 9, 24);

    g.drawImage(this.renderer.overlayImage, GameResources.screenWidth / 2, 80, 17);
    BoardRenderer.drawDigits(g, this.renderer.scoreDigitImages, GameResources.screenWidth / 2, 95, this.controller.score, 9, 24);
  }

  private void drawFadeIn(Graphics g)
  {
    // White background with messageImage centred, then a 100-pixel progress bar 20 pixels above
    // the bottom edge, whose length comes from frameCounter.
    g.setColor(16777215);
    g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
    g.drawImage(this.renderer.messageImage, GameResources.screenWidth / 2, GameResources.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
    this.frameCounter += 1;
    // The black track is drawn until frame 104. The red bar, frameCounter - 5 pixels wide, covers
    // it from frame 5 and is the full 100 pixels at 105.
    if (this.frameCounter < 105) {
      g.setColor(0, 0, 0);
      g.fillRect((GameResources.screenWidth - 100) / 2, GameResources.screenHeight - 20, 100, 6);
    }
    if ((this.frameCounter <= 105) && (this.frameCounter >= 5)) {
      // The extra +1 on 11..90 and the -1 on 16..60 cancel inside 16..60 but not outside it, so
      // the bar speeds up on two stretches: a count of 40 ends the paint at 41, but 70 ends at 72
      // and 12 at 14.
      if ((this.frameCounter > 10) && (this.frameCounter <= 90)) this.frameCounter += 1;
      if ((this.frameCounter > 15) && (this.frameCounter <= 60)) this.frameCounter -= 1;
      g.setColor(16711680);
      g.fillRect((GameResources.screenWidth - 100) / 2, GameResources.screenHeight - 20, this.frameCounter - 5, 6);
    }
    switch (this.frameCounter) {
      // Reaching 106 ends the splash: the intro image replaces the splash image, and music is
      // loaded and started with soundOption 1. The count lands on 106 exactly because above 90 it
      // rises by one per paint.
      case 106:
        this.state = 0;
        this.frameCounter = 0;
        // Dropping the old reference first means the splash image is no longer held while "/it"
        // loads.
        this.renderer.messageImage = null;
        this.renderer.messageImage = GameResources.loadImage("/it");
        this.resources.loadMusic();
        this.resources.soundOption = 1;
        this.resources.stopMusic();
        this.resources.playMusic();
        this.resources.resumeMusic();
        break;
    }
  }

  /**
   * Key dispatch by state. Each action accepts either of two codes, the ...Key and ...KeyAlt fields
   * of resources.
   */
  public final void keyPressed(int keyCode) {
    switch (this.state) {
      case -10:
        // Only fire acts here; it moves to the menu state and drops messageImage.
        if ((keyCode != this.resources.fireKey) && (keyCode != this.resources.fireKeyAlt)) break;
        this.state = 1;
        this.renderer.messageImage = null;
        return;
      case -4:
        // Fire leaves the global scores for the main menu and drops loader, so the next entry to
        // state 12 starts a new fetch; other keys go to the loader.
        if ((keyCode == this.resources.fireKey) || (keyCode == this.resources.fireKeyAlt))
        {
          this.state = 1;
          this.menu.setMode(0);
          this.loader = null;
          return;
        }
        this.loader.handleKey(keyCode);
        return;
      case -3:
        // Fire returns the menu from mode -99 to mode 0; for any other menu mode it starts a level
        // through reset().
        if ((keyCode == this.resources.fireKey) || (keyCode == this.resources.fireKeyAlt)) {
          if (this.menu.mode == -99) {
            this.menu.setMode(0);
            return;
          }
          this.reset();
        }
        break;
      case 0:
        if ((keyCode == this.resources.fireKey) || (keyCode == this.resources.fireKeyAlt)) {
          this.renderer.messageImage = null;
          // drawOptions draws renderer.explosionImages beside the selected row, so they are loaded
          // before the menu's first paint.
          this.renderer.loadExplosionImages();
          // The main menu. Its initializer calls setMode(0), which builds the items and sets state
          // 1 before the first draw.
          this.menu = new GameMenu(){
              private final GameScreen screen;
              // Selected row within the current menuItems. setMode puts it back to 0, and up and
              // down wrap it by menuItems.length.
              int selected;

              {
               this.screen =  GameScreen.this;
               this.setMode(0);
              }
              // Entering a mode always drops the overlay, reloads the background, sets state 1 and
              // moves the selection back to the first row. The switch then builds the item list or
              // hint text and calls setTextLayout for that mode's layout.
              final void setMode(int i)
              {
                this.screen.renderer.overlayImage = null;
                this.screen.background = null;
                this.screen.background = GameResources.loadImage("/mbg"); 
                // State 1 is set before the switch because showHint loads text only while state is
                // 1. Coming from the result screen (state 11), setMode(7) would otherwise get no
                // prompt text.
                this.screen.state = 1;
                this.mode = i;

                switch (this.mode) {
                case 0:
                  // Returning to the main menu drops any unfinished submission and the country
                  // selector, so mode 7 builds fresh ones.
                  if (this.screen.session != null) this.screen.session = null;
                  if (this.screen.countrySelector != null) this.screen.countrySelector = null;
                  // buildMenu fills resources.menuItems, which draw and the up and down keys read
                  // in modes 0, 10, 21 and 99. Each of those modes rebuilds it here, which is
                  // needed after the level list sets menuItems to null.
                  this.screen.resources.buildMenu(this.mode);
                  this.screen.resources.setTextLayout(21, 25, 14);
                  break;
                case 1:
                  this.screen.showHint(this.mode, 0, 25);
                  this.screen.resources.setTextLayout(27, 50, 12);
                  break;
                case 2:
                  this.screen.showHint(this.mode, 0, 25);
                  this.screen.resources.setTextLayout(26, 50, 12);
                  break;
                case 4:
                  this.screen.showHint(this.mode, 0, 18);
                  this.screen.resources.setTextLayout(21, 35, 9);
                  // Modes 4 and 7 set labelBottomGap for their key labels; the other modes leave
                  // it unchanged.
                  this.screen.resources.labelBottomGap = 15;
                  break;
                case 5:
                  this.screen.showHint(this.mode, 0, 18);
                  this.screen.resources.setTextLayout(12, 35, 9);
                  break;
                case 7:
                  this.screen.showHint(this.mode, 0, 20);
                  this.screen.resources.setTextLayout(21, 35, 9);
                  this.screen.resources.labelBottomGap = 15;
                  break;
                case 10:
                  this.screen.resources.buildMenu(this.mode);
                  this.screen.resources.setTextLayout(21, 25, 14);
                  System.out.println("10000");
                  break;
                case 21:
                  this.screen.resources.buildMenu(this.mode);
                  this.screen.resources.setTextLayout(21, 25, 14);
                  break;
                case 30:
                  // Mode 30 only sets the choice flag in score to 1; up and down then switch it
                  // between 1 and 2.
                  this.screen.score = 1;
                  break;
                case 99:
                  this.screen.resources.buildMenu(this.mode);
                  this.screen.resources.setTextLayout(21, 25, 14);
                  break;
                case 211:
                  this.screen.resources.setTextLayout(29, 25, 9);
                  this.screen.showHint(this.mode, 0, 20);
                  break;
                case 212:
                  this.screen.resources.setTextLayout(29, 25, 9);
                  this.screen.showHint(this.mode, 0, 20);
                }

                this.selected = 0;
              }

              // Every mode draws on black inside the drawBorder frame. List modes use drawOptions
              // and text modes use drawMode; mode 3 draws the Top 5 table, and modes 4 and 5 draw
              // the hint text directly.
              final void draw(Graphics g) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
                this.screen.drawBorder(g);
                switch (this.mode) {
                case 99:
                case 0:
                case 10:
                case 21:
                  drawOptions(g, this.screen.resources.menuItems, this.screen.resources.textTop, this.screen.resources.lineHeight);
                  break;
                case 1:
                case 2:
                case 6:
                case 7:
                case 211:
                case 212:
                case 30:
                  drawMode(g);
                  break;
                case 3:
                  Renderer.drawString(g, "Top Score", GameResources.screenWidth / 2, 12, GameResources.normalFont);
                  Renderer.drawString(g, "Top 5", 25, 25, GameResources.normalFont);
                  Renderer.drawString(g, "Score", 96, 25, GameResources.normalFont);
                  // Table rows are 16 pixels apart, with separators at y 37 + 16 * i and numbers
                  // at 41 + 16 * i, from 41 to 105. topScores must hold at least five entries.
                  int i = 0;
                  while (i < 5) {
                    g.setColor(16777215);
                    g.fillRect(8, 35 + 16 * i + 42 - 40, 7 + 101, 1);
                    i++;
                  }
   
                  for (int j = 0; j < 5; j++) {
                    Renderer.drawString(g, j + 1 + "", 25, 39 + 16 * j + 42 - 40, GameResources.normalFont);
                  }
   
                  for (int k = 0; k < 5; k++) {
                    Renderer.drawString(g, this.screen.midlet.topScores[k] + "", 95, 39 + 16 * k + 42 - 40, GameResources.normalFont);
                  }

                break;
                case 5:
                case 4:
                  GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                  if (this.mode == 4) {
                    // labelBottomGap (15 in modes 4 and 7) is how far these labels sit above the
                    // bottom edge.
                    Renderer.drawString(g, "Back(#)", GameResources.screenWidth - this.screen.resources.labelInset, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                    Renderer.drawString(g, "Continue(*)", this.screen.resources.labelInset + 5, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                  }
                }

              }

              // Draws the items centred, spacing pixels apart from y, then marks the selected row
              // with two animated explosion images and a line on each side running towards the
              // frame.
              private void drawOptions(Graphics g, String[] items, int y, int spacing)
              {
                for (int i = 0; i < items.length; i++) {
                  if (i == this.selected) {
                    Renderer.drawString(g, items[i], GameResources.screenWidth / 2, y + i * spacing, this.screen.resources.highlightFont);
                  }
                  else {
                    Renderer.drawString(g, items[i], GameResources.screenWidth / 2, y + i * spacing, GameResources.normalFont);
                  }
                }

                int i = 0;
                int j = 0;
                int k = 0;
                // frameCounter cycles through 0..12 here (12 goes back to 0), and frameCounter / 3
                // picks the image: 0-2 give image 0, 3-5 image 1, 6-8 image 2, 9-11 image 1, and
                // 12 matches no case and keeps 0, so the animation swings back and forth.
                if (this.screen.frameCounter > 11) {
                  this.screen.frameCounter = 0;
                }
                else
                  this.screen.frameCounter += 1;
                switch (this.screen.frameCounter / 3) {
                case 0:
                  k = 0;
                  break;
                case 1:
                  k = 1;
                  break;
                case 2:
                  k = 2;
                  break;
                case 3:
                  k = 1;
                }
                // The images sit i pixels either side of centre: 35 for rows 0-2, 50 for rows 3-4
                // and 25 for row 5. j places them 4 pixels above the row's text. Rows past 5 leave
                // i and j at 0.
                switch (this.selected) {
                case 0:
                case 1:
                case 2:
                  i = 35;
                  j = y + this.selected * spacing - 4;
                  break;
                case 3:
                case 4:
                  i = 50;
                  j = y + this.selected * spacing - 4;
                  break;
                case 5:
                  i = 25;
                  j = y + this.selected * spacing - 4;
                }

                g.drawImage(this.screen.renderer.explosionImages[k], GameResources.screenWidth / 2 - i, j, 17);
                g.drawImage(this.screen.renderer.explosionImages[k], GameResources.screenWidth / 2 + i, j, 17);
                g.setColor(14532910);
                // Each line is screenWidth / 2 - i - 18 long and sits 6 pixels below the images'
                // top. The left line runs from x 18 to the left image; the right line runs from
                // the right image to 18 pixels before the right edge.
                g.fillRect(18, j + 6, GameResources.screenWidth / 2 - i - 18, 1);
                g.fillRect(GameResources.screenWidth / 2 + i, j + 6, GameResources.screenWidth / 2 - i - 18, 1);
              }

              private void drawMode(Graphics g)
              {
                switch (this.mode) {
                case 5:
                  GameResources.renderer.drawText(g, 70, 12, GameResources.normalFont);
                  break;
                case 1:
                case 2:
                  GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                  drawArrow(g, this.screen.score, GameResources.screenWidth / 2, 190, GameResources.normalFont);
                  break;
                case 7:
                  GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                  Renderer.drawString(g, "No(#)", GameResources.screenWidth - this.screen.resources.labelInset, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                  Renderer.drawString(g, "Yes(*)", this.screen.resources.labelInset, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                  break;
                case 211:
                  Renderer.drawString(g, "Time Mode", GameResources.screenWidth / 2, this.screen.resources.textTop - 20, GameResources.normalFont);
                  GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                  break;
                case 212:
                  Renderer.drawString(g, "Build Mode", GameResources.screenWidth / 2, this.screen.resources.textTop - 20, GameResources.normalFont);
                  GameResources.renderer.drawText(g, this.screen.resources.textTop - 6, this.screen.resources.lineHeight - 2, GameResources.normalFont);
                }

              }

              // score 0 draws "}" and score 1 draws "{"; any other value draws nothing.
              private void drawArrow(Graphics g, int i, int x, int y, Image color)
              {
                String s = null;
                switch (i) {
                case 0:
                  s = "}";
                  break;
                case 1:
                  s = "{";
                }
                if(s != null) Renderer.drawString(g, s, x, y, color);
              }

              // Modes with their own keys are handled here; list modes and any mode not named go
              // to handleInput.
              final void handleKey(int keyCode)
              {
                switch (this.mode) {
                // Mode -200 is entered from -20 without setMode. Fire goes back to -20 through
                // setMode, which also resets selected.
                case -200:
                  if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                    setMode(-20);
                    return;
                  }
                  break;
                case 5:
                case 3:
                  if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                    setMode(0);
                    return;
                  }
                  break;
                case 4:
                  // Pound goes back to the main menu. Star moves to state 12, where the fetch
                  // starts.
                  if ((keyCode == this.screen.resources.poundKey) || (keyCode == this.screen.resources.poundKeyAlt)) {
                    setMode(0);
                    return;
                  }

                  if ((keyCode == this.screen.resources.starKey) || (keyCode == this.screen.resources.starKeyAlt)) {
                    this.screen.state = 12;
                    return;
                  }
                  break;
                case 1:
                  // Fire in mode 1 opens the level list. Down on page 0 calls showHint with flag
                  // 1, which leaves score at 1 so the arrow "{" is drawn; up on page 1 returns to
                  // page 0.
                  if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                    setMode(10);
                    return;
                  }
                  else if ((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) {
                    if(this.screen.score != 0) break;
                    this.screen.showHint(this.mode, 1, 26);
                    return;
                  }
                  else if (((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) && 
                    (this.screen.score == 1)) {
                    this.screen.showHint(this.mode, 0, 25);
                    return;
                  }
                break;
                case 2:
                  if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                    setMode(0);
                    return;
                  }
                  else if ((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) {
                    if(this.screen.score != 0) break;
                    this.screen.showHint(this.mode, 1, 25);
                    return;
                  }
                  else if (((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) && 
                    (this.screen.score == 1)) {
                    this.screen.showHint(this.mode, 0, 25);
                    return;
                  }
                  break;
                case 7:
                  // Star submits with a country: it makes sure the selector and session exist and
                  // prepares with true, and state 10 then shows the selector, whose fire key calls
                  // show().
                  if ((keyCode == this.screen.resources.starKey) || (keyCode == this.screen.resources.starKeyAlt)) {
                    if (this.screen.countrySelector == null) {
                     this.screen.countrySelector = new CountrySelector(this.screen);
                    }
                    if (this.screen.session == null) {
                      this.screen.session = new GameSession(this.screen.midlet);
                    }
                     // The controller's score is copied into score before prepare(), which takes
                     // score as its value.
                     this.screen.score = this.screen.controller.score;
                    this.screen.session.prepare(true, this.screen.score);
                    this.screen.state = 10;
                    return;
                  }
                  else if ((keyCode == this.screen.resources.poundKey) || (keyCode == this.screen.resources.poundKeyAlt)) {
                    if (this.screen.session == null) {
                      this.screen.session = new GameSession(this.screen.midlet);
                    }
                    this.screen.score = this.screen.controller.score;
                    this.screen.session.prepare(false, this.screen.score);
                    this.screen.session.submit();
                    setMode(0);
                    this.screen.state = 1;
                    return;
                  }
                  break;
                case 21:
                case 99:
                case 10:
                case 0:
                default: 
                  // Menu lists, and any mode not named above such as -20 or 30, go through
                  // handleInput.
                  handleInput(keyCode);
                 break;
                case 6:
                  setMode(66);
                  this.screen.state = 6;
                }
              }
              // Fire acts on the current row; down and up move the selection or, in mode 30, the
              // score flag.
              private void handleInput(int keyCode){
                if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                    switch (this.selected) {
                    // Main menu rows: 0 opens the level list with the music stopped, 1 the game
                    // modes list, 2 the Top 5 table, 3 the global score prompt and 4 mode 5's
                    // text, while 5 quits.
                    case 0:
                      setMode(10);
                      this.screen.score = 0;
                      this.screen.resources.stopMusic();
                      break;
                    case 1:
                      setMode(21);
                      break;
                    case 2:
                      setMode(3);
                      break;
                    case 3:
                      setMode(4);
                      break;
                    case 4:
                      setMode(5);
                      break;
                    case 5:
                      this.screen.resources.stopMusic();
                      this.screen.midlet.quit();
                    }

                    break;
                  case 211:
                  case 212:
                    setMode(21);
                    return;
                  case 10:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      // The selected row becomes the level, and reset() starts play in state 3.
                      // menuItems can be dropped because the next list mode rebuilds it in
                      // setMode.
                      this.screen.controller.selectLevel(this.selected);
                      this.screen.reset();
                      this.screen.resources.menuItems = null;
                      return;
                    }

                    break;
                  case 21:
                    switch (this.selected) {
                    case 0:
                      setMode(0);
                      break;
                    case 1: // Time Mode
                      setMode(211);
                      break;
                    case 2: // Build Mode
                      setMode(212);
                    }
                    return;
                  case -30:
                    return;
                  case 30:
                     this.screen.state = 3;
                     this.screen.score = 0;
                     return;
                  case 99:
                    // Pause menu rows: 0 resumes, 1 restarts the level, 2 releases images and the
                    // session and returns to the main menu, and 3 quits the MIDlet.
                    switch (this.selected) {
                    case 0:
                       this.screen.state = 3;
                       // paused must be cleared here because the star key set it when it opened
                       // this menu.
                       this.screen.paused = false;
                       return;
                     case 1:
                       this.screen.reset();
                       this.screen.controller.restartRequested = 1;
                       this.screen.resources.itemDescription = null;
                       return;
                     case 2:
                       this.screen.renderer.releaseRoomImages();
                       this.screen.resources.itemDescription = null;
                       this.screen.releaseResources();
                       // this.screen.menu is this same object, so setMode(0) rebuilds the main
                       // menu in place.
                       this.screen.menu.setMode(0);
                       this.screen.state = 1;
                       break;
                     case 3:
                       this.screen.midlet.quit();
                     }
                    return;                                     
                  case -20:
                    switch (this.selected) {
                    case 0:
                      setMode(0);
                      break;
                    default:
                     // Rows other than 0 switch to mode -200 directly, with frameCounter 0 and
                     // score 1.
                     this.screen.frameCounter = 0;
                     this.screen.score = 1;
                     this.mode = -200;
                    }
                  }
                  return;
                }
                if ((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                  case 10:
                  case 21:
                  case 99:
                    // Down wraps by modulo: with 6 items, row 5 goes to 0. Up wraps by adding the
                    // length: row 0 becomes -1 and then 5.
                    this.selected = ((this.selected + 1) % this.screen.resources.menuItems.length);
                    break;
                  case 30:
                      // In mode 30, down sets the flag to 2 and up sets it back to 1.
                      this.screen.score = 2;
                  }
                }
                else if ((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                  case 10:
                  case 21:
                  case 99:
                    this.selected -= 1;
                    if (this.selected < 0) {
                      this.selected += this.screen.resources.menuItems.length;
                    }
                  break;
                  case 30:
                      this.screen.score = 1;
                  }
                }
              }
            };

          this.background = GameResources.loadImage("/mbg");
          this.state = 1;
          return;
        }
        break;
      case 1:
        this.menu.handleKey(keyCode);
        return;
      case 3:
        if ((keyCode == this.resources.starKey) || (keyCode == this.resources.starKeyAlt)) {
          // In controller mode 1 with roomState 1, star closes that room view and releases its
          // images instead of pausing.
          if ((this.controller.mode == 1) && (this.controller.roomState == 1)) {
            this.controller.roomState = -1;
            this.renderer.releaseRoomImages();
            return;
          }

          // The pause key both pauses and opens the menu in mode 99, also after the page key has
          // paused. Choosing row 0 there clears paused again and returns to state 3.
          this.paused = true;
          // A menu exists once fire was pressed on the intro screen; if none exists, one is built
          // here.
          if (this.menu == null) {
            // Handles the same modes as the menu built in state 0, but starts in mode 99, the
            // pause list.
            this.menu = new GameMenu(){
                int selected;
                private final GameScreen screen;
                {
                  this.screen =  GameScreen.this; 
                  this.setMode(99);
                }

                final void setMode(int i) {
                  this.screen.renderer.overlayImage = null;
                  this.screen.background = null;
                  this.screen.background = GameResources.loadImage("/mbg");
                  // As in the main menu, state 1 is set before the switch so that showHint can
                  // load text.
                  this.screen.state = 1;
                  this.mode = i;

                  switch (this.mode) {
                  case 0:
                    if (this.screen.session != null) this.screen.session = null;
                    if (this.screen.countrySelector != null) this.screen.countrySelector = null;
                    this.screen.resources.buildMenu(this.mode);
                    this.screen.resources.setTextLayout(21, 25, 14);
                    break;
                  case 1:
                    this.screen.showHint(this.mode, 0, 25);
                    this.screen.resources.setTextLayout(27, 50, 12);
                    break;
                  case 2:
                    this.screen.showHint(this.mode, 0, 25);
                    this.screen.resources.setTextLayout(26, 50, 12);
                    break;
                  case 4:
                    this.screen.showHint(this.mode, 0, 18);
                    this.screen.resources.setTextLayout(21, 35, 9);
                    this.screen.resources.labelBottomGap = 15;
                    break;
                  case 5:
                    this.screen.showHint(this.mode, 0, 18);
                    this.screen.resources.setTextLayout(12, 35, 9);
                    break;
                  case 7:
                    this.screen.showHint(this.mode, 0, 20);
                    this.screen.resources.setTextLayout(21, 35, 9);
                    this.screen.resources.labelBottomGap = 15;
                    break;
                  case 10:
                    this.screen.resources.buildMenu(this.mode);
                    this.screen.resources.setTextLayout(21, 25, 14);
                    System.out.println("10000");
                    break;
                  case 21:
                    this.screen.resources.buildMenu(this.mode);
                    this.screen.resources.setTextLayout(21, 25, 14);
                    break;
                  case 30:
                    this.screen.score = 1;
                    break;
                  case 99:
                    // Mode 99 builds the pause list, whose rows handleInput acts on.
                    this.screen.resources.buildMenu(this.mode);
                    this.screen.resources.setTextLayout(21, 25, 14);
                    break;
                  case 211:
                    this.screen.resources.setTextLayout(29, 25, 9);
                    this.screen.showHint(this.mode, 0, 20);
                    break;
                  case 212:
                    this.screen.resources.setTextLayout(29, 25, 9);
                    this.screen.showHint(this.mode, 0, 20);
                  }

                  this.selected = 0;
                }

                final void draw(Graphics g) {
                  g.setColor(0, 0, 0);
                  g.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
                  this.screen.drawBorder(g);
                  switch (this.mode) {
                  case 99:
                  case 0:
                  case 10:
                  case 21:
                    drawOptions(g, this.screen.resources.menuItems, this.screen.resources.textTop, this.screen.resources.lineHeight);
                    break;
                  case 1:
                  case 2:
                  case 6:
                  case 7:
                  case 211:
                  case 212:
                  case 30:
                    drawMode(g);
                    break;
                  case 3:
                    Renderer.drawString(g, "Top Score", GameResources.screenWidth / 2, 12, GameResources.normalFont);
                    Renderer.drawString(g, "Top 5", 25, 25, GameResources.normalFont);
                    Renderer.drawString(g, "Score", 96, 25, GameResources.normalFont);
                    int i = 0;
                    while (i < 5) {
                      g.setColor(16777215);
                      // Separators at y 37 + 16 * i, matching the rank and score rows 4 pixels
                      // below them.
                      g.fillRect(8, 35 + 16 * i + 42 - 40, 7 + 101, 1);
                      i++;
                    }

                    for (int j = 0; j < 5; j++) {
                      Renderer.drawString(g, j + 1 + "", 25, 39 + 16 * j + 42 - 40, GameResources.normalFont);
                    }

                    for (int k = 0; k < 5; k++) {
                      Renderer.drawString(g, this.screen.midlet.topScores[k] + "", 95, 39 + 16 * k + 42 - 40, GameResources.normalFont);
                    }
                                    break;
                  case 5:
                  case 4:
                    GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                    if (this.mode == 4) {
                      Renderer.drawString(g, "Back(#)", GameResources.screenWidth - this.screen.resources.labelInset, GameResources.screenHeight - 
                        this.screen.resources.labelBottomGap, GameResources.normalFont);
                      Renderer.drawString(g, "Continue(*)", this.screen.resources.labelInset + 5, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                    }

                                  }
                }

                private void drawOptions(Graphics g, String[] items, int y, int spacing)
                {
                  for (int i = 0; i < items.length; i++) {
                    if (i == this.selected) {
                      Renderer.drawString(g, items[i], GameResources.screenWidth / 2, y + i * spacing, this.screen.resources.highlightFont);
                    }
                    else {
                      Renderer.drawString(g, items[i], GameResources.screenWidth / 2, y + i * spacing, GameResources.normalFont);
                    }
                  }

                  int i = 0;
                  int j = 0;
                  int k = 0;
                  // The same 0..12 cycle as the main menu's drawOptions, showing image frames 0,
                  // 1, 2, 1 and then 0.
                  if (this.screen.frameCounter > 11) {
                    this.screen.frameCounter = 0;
                  }
                  else {
                    this.screen.frameCounter += 1;
                  }
                  switch (this.screen.frameCounter / 3) {
                  case 0:
                    k = 0;
                    break;
                  case 1:
                    k = 1;
                    break;
                  case 2:
                    k = 2;
                    break;
                  case 3:
                    k = 1;
                  }
                  switch (this.selected) {
                  case 0:
                  case 1:
                  case 2:
                    i = 35;
                    j = y + this.selected * spacing - 4;
                    break;
                  case 3:
                  case 4:
                    i = 50;
                    j = y + this.selected * spacing - 4;
                    break;
                  case 5:
                    i = 25;
                    j = y + this.selected * spacing - 4;
                  }

                  g.drawImage(this.screen.renderer.explosionImages[k], GameResources.screenWidth / 2 - i, j, 17);
                  g.drawImage(this.screen.renderer.explosionImages[k], GameResources.screenWidth / 2 + i, j, 17);
                  g.setColor(14532910);
                  g.fillRect(18, j + 6, GameResources.screenWidth / 2 - i - 18, 1);
                  g.fillRect(GameResources.screenWidth / 2 + i, j + 6, GameResources.screenWidth / 2 - i - 18, 1);
                }

                private void drawMode(Graphics g) {
                  switch (this.mode) {
                  case 5:
                    GameResources.renderer.drawText(g, 70, 12, GameResources.normalFont);
                    break;
                  case 1:
                  case 2:
                    GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                    drawArrow(g, this.screen.score, GameResources.screenWidth / 2, 190, GameResources.normalFont);
                    break;
                  case 7:
                    GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                    Renderer.drawString(g, "No(#)", GameResources.screenWidth - this.screen.resources.labelInset, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                    Renderer.drawString(g, "Yes(*)", this.screen.resources.labelInset, GameResources.screenHeight - this.screen.resources.labelBottomGap, GameResources.normalFont);
                    break;
                  case 211:
                    Renderer.drawString(g, "Time Mode", GameResources.screenWidth / 2, this.screen.resources.textTop - 20, GameResources.normalFont);
                    GameResources.renderer.drawText(g, this.screen.resources.textTop, this.screen.resources.lineHeight, GameResources.normalFont);
                    break;
                  case 212:
                    Renderer.drawString(g, "Build Mode", GameResources.screenWidth / 2, this.screen.resources.textTop - 20, GameResources.normalFont);
                    GameResources.renderer.drawText(g, this.screen.resources.textTop - 6, this.screen.resources.lineHeight - 2, GameResources.normalFont);
                                  }
                }

                private void drawArrow(Graphics g, int i, int x, int y, Image color)
                {
                  String s = null;

                  switch (i) {
                  case 0:
                    s = "}";
                    break;
                  case 1:
                    s = "{";
                  }
                  if(s != null) Renderer.drawString(g, s, x, y, color);
                  return;
                }

                final void handleKey(int keyCode) {
                  switch (this.mode) {
                  case -200:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      setMode(-20);
                      return;
                    }
                    break;
                  case 3:
                  case 5:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      setMode(0);
                      return;
                    }
                    break;
                  case 4:
                    if ((keyCode == this.screen.resources.poundKey) || (keyCode == this.screen.resources.poundKeyAlt)) {
                      setMode(0);
                      return;
                    }

                    if ((keyCode == this.screen.resources.starKey) || (keyCode == this.screen.resources.starKeyAlt)) {
                      // Star moves to the loading state; any other key in mode 4 does nothing.
                      this.screen.state = 12;
                    }

                    return;
                  case 1:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      setMode(10);
                      return;
                    }
                    else if (((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) && 
                      (this.screen.score == 0)) {
                      this.screen.showHint(this.mode, 1, 26);
                      return;
                    }
                    else if (((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) && 
                      (this.screen.score == 1)) {
                      this.screen.showHint(this.mode, 0, 25);
                      return;
                    }
                    break;
                  case 2:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      setMode(0);
                      return;
                    }
                    else if (((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) && 
                      (this.screen.score == 0)) {
                      this.screen.showHint(this.mode, 1, 25);
                      return;
                    }
                    else if (((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) && 
                      (this.screen.score == 1)) {
                      this.screen.showHint(this.mode, 0, 25);
                      return;
                    }

                    break;
                  case 7:
                    // Star prepares the session with the controller's score and opens country
                    // selection in state 10.
                    if ((keyCode == this.screen.resources.starKey) || (keyCode == this.screen.resources.starKeyAlt)) {
                      if (this.screen.countrySelector == null) {
                        this.screen.countrySelector = new CountrySelector(this.screen);
                      }
                      if (this.screen.session == null) {
                        this.screen.session = new GameSession(this.screen.midlet);
                      }
                      this.screen.score = this.screen.controller.score;
                      this.screen.session.prepare(true, this.screen.score);
                      this.screen.state = 10;
                    }
                    else
                    {
                      if ((keyCode != this.screen.resources.poundKey) && (keyCode != this.screen.resources.poundKeyAlt)) break;
                      if (this.screen.session == null) {
                        this.screen.session = new GameSession(this.screen.midlet);
                      }
                      this.screen.score = this.screen.controller.score;
                      this.screen.session.prepare(false, this.screen.score);
                      this.screen.session.submit();

                      setMode(0);
                      this.screen.state = 1;
                    }
                    break;
                  case 21:
                  case 99:
                  case 10:
                  case 0:
                  default:
                    handleInput(keyCode);
                    break;
                  case 6:
                    if (this.mode == 6) {
                      setMode(66);
                      this.screen.state = 6;
                    }
                                  }
                }
              private void handleInput(int keyCode){
                if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                    switch (this.selected) {
                    case 0:
                      setMode(10);
                      this.screen.score = 0;
                      this.screen.resources.stopMusic();
                      break;
                    case 1:
                      setMode(21);
                      break;
                    case 2:
                      setMode(3);
                      break;
                    case 3:
                      setMode(4);
                      break;
                    case 4:
                      setMode(5);
                      break;
                    case 5:
                      this.screen.resources.stopMusic();
                      this.screen.midlet.quit();
                    }

                    break;
                  case 211:
                  case 212:
                    setMode(21);
                    return;
                  case 10:
                    if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
                      this.screen.controller.selectLevel(this.selected);
                      this.screen.reset();
                      this.screen.resources.menuItems = null;
                      return;
                    }

                    break;
                  case 21:
                    switch (this.selected) {
                    case 0:
                      setMode(0);
                      break;
                    case 1:
                      setMode(211);
                      break;
                    case 2:
                      setMode(212);
                    }
                    return;
                  case -30:
                    return;
                  case 30:
                     this.screen.state = 3;
                     this.screen.score = 0;
                     return;
                  case 99:
                    switch (this.selected) {
                    case 0:
                      // Resume clears paused, which the star key set before it opened this menu.
                      this.screen.state = 3;
                      this.screen.paused = false;
                      return;
                    case 1:
                      this.screen.reset();
                      this.screen.controller.restartRequested = 1;
                      this.screen.resources.itemDescription = null;
                      return;
                    case 2:
                      this.screen.renderer.releaseRoomImages();
                      this.screen.resources.itemDescription = null;
                      this.screen.releaseResources();
                      this.screen.menu.setMode(0);
                      this.screen.state = 1;
                      break;
                    case 3:
                      this.screen.midlet.quit();
                    }
                    return;
                  case -20:
                    switch (this.selected) {
                    case 0:
                      setMode(0);
                      break;
                    default:
                      this.screen.frameCounter = 0;
                      this.screen.score = 1;
                      this.mode = -200;
                    }
                  }
                  return;
                }
                if ((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                  case 10:
                  case 21:
                  case 99:
                    // Down wraps by modulo and up wraps by adding the length, so selected stays
                    // within menuItems.
                    this.selected = ((this.selected + 1) % this.screen.resources.menuItems.length);
                    break;
                  case 30:
                    this.screen.score = 2;
                  }
                }
                else if ((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt)) {
                  switch (this.mode) {
                  case 0:
                  case 10:
                  case 21:
                  case 99:
                    this.selected -= 1;
                    if (this.selected < 0) {
                      this.selected += this.screen.resources.menuItems.length;
                    }
                  break;
                  case 30:
                    this.screen.score = 1;
                  }
                }
              }

              };
          }
          else {
            // An existing menu is switched to mode 99, which rebuilds the list and resets selected
            // to 0.
            this.menu.setMode(99);
          }

          // State 1 routes paint and keys to the menu; row 0 of mode 99 later sets state 3 again.
          this.state = 1;
        }
        else if ((keyCode == this.resources.poundKey) || (keyCode == this.resources.poundKeyAlt)) {
          // Pound pauses or resumes in place, without opening the menu.
          this.paused = (!this.paused);
        }
        else {
          // All other keys are game input for the controller.
          this.pauseMenu.handleKey(keyCode);
        }

        return;
      case 8:
        return;
      case 10:
        // The selector's fire key sets midlet.country and calls show().
        this.countrySelector.handleKey(keyCode);
        return;
      case 11:
        // Confirming the level result copies the controller's score into score and opens mode 7,
        // the Yes/No prompt.
        if ((keyCode == this.resources.fireKey) || (keyCode == this.resources.fireKeyAlt)) {
          this.score = this.controller.score;
          System.out.println("GameCanvas levelScore = " + this.score);
          // setMode(7) sets state 1 and builds the submit prompt text and its layout; the result
          // images are dropped afterwards.
          this.menu.setMode(7);
          this.renderer.messageImage = null;
          this.renderer.overlayImage = null;
          return;
        }
    }
  }

  /**
   * Only play handles key releases; every other state ignores them.
   */
  public final void keyReleased(int keyCode) {
    switch (this.state) {
      case 3:
        this.pauseMenu.release();
    }
  }

  /**
   * Draws the background, then a double frame of 116 by 122 and 114 by 120, centred across the
   * width at y 2 and 3, and fills the inside, 112 by 118 from y 4, with black for the screen's
   * content.
   */
  public final void drawBorder(Graphics g) {
    g.drawImage(this.background, 0, 0, 20);
    g.setColor(14532910);
    g.drawRect((GameResources.screenWidth - 116) / 2, 2, 116, 122);
    g.drawRect((GameResources.screenWidth - 116) / 2 + 1, 3, 114, 120);

    g.setColor(0);
    g.fillRect((GameResources.screenWidth - 116) / 2 + 2, 4, 112, 118);
  }

  /**
   * Sets the hint text for a mode and stores flag in score. Text is set only while state is 1,
   * with maxWidth passed to setText; modes without a case, such as 2, change no text. Every path
   * ends with score equal to flag, which drawArrow reads as the page.
   */
  final void showHint(int mode, int flag, int maxWidth) {
    switch (this.state) {
    case 1:
 		String msg = null;
      switch (mode) {
      case 1:
        if (flag == 0)
          msg = "Daisy the Cow leads a typical bovine lifestyle soaking in the sun, munching cud and farting. Yes,farting!!.That seemingly innocent cow is actually releasing toxic methane vapours, quietly responsible for an";
        else if (flag == 1)
          msg = "Daisy the Cow leads a typical bovine lifestyle soaking in the sun, munching cud and farting. Yes,farting!!.That seemingly innocent cow is actually releasing toxic methane vapours, quietly responsible for an";
        else {
        this.score = flag;
        return;
        }
        break;
      case 7:
        // Mode 7 uses width 20 whatever the caller passed.
        msg = "Submit your score to compete with gamers all around the globe. (This feature will depend on carrier networks and handset compatibility)";        maxWidth = 20;
        break;
      case 4:
        msg = "Retrieval of Global Scorecard depends on carrier network and handset compatibility";
        break;
      case 5:
        msg = "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but  yet deliciously prepared menu of games  @www.gamestudio.example. What r u waiting  for? Get Hooked!";
        break;
      case 211:
        msg = "The game ends when the timer bar at the bottom runs out. Each successful move adds some time to the bar. Fill up the bar to move to the next level.";
        break;
      case 212:
        msg = "Fill up the progress bar at the bottom to move to the next level. Collect points along the way that can be used to purchase items for your casino. Build up your casino and be crowned a Casino mogul.  Play until no more combinations are possible.";
        break;
      default:
        this.score = flag;
        return;
      }
      GameResources.renderer.setText(msg, maxWidth);
      }
    this.score = flag;
  }

  /**
   * Makes the session the current display. session must already be set, which the star key in mode
   * 7 does before state 10.
   */
  public final void show()
  {
    this.midlet.display.setCurrent(this.session);
  }

  /** Menu screens shown while the canvas is in state 1. */
  abstract class GameMenu {
    /**
     * Set by setMode and, for -200, directly by handleInput.
     */
    int mode;

    abstract void setMode(int newMode);

    abstract void draw(Graphics g);

    abstract void handleKey(int keyCode);
  }

  /** Drives the board while a level is being played. */
  abstract class PauseMenu {
    abstract void reset();

    abstract void draw(Graphics g);

    abstract void update();

    abstract void handleKey(int key);

    abstract void release();
  }

  /**
   * Each run repaints the canvas, and the controller ticks once ticks reaches 17.
   */
  final class TickTask extends TimerTask {
    GameScreen screen;
    int ticks;
    /**
     * Both screen and outer point to the enclosing canvas.
     */
    private final GameScreen outer;

    {
      this.outer = GameScreen.this;
      this.screen = GameScreen.this;
    }

    public final void run() {
      this.screen.repaint();
      // ticks counts only unpaused runs, so while unpaused the controller ticks on every 18th run,
      // about every 1080 ms. While paused ticks stands still, and tick is called only if it
      // already stood at 17, and then with false.
      if (this.ticks >= 17) {
        this.screen.controller.tick(!this.outer.paused);
        this.ticks = 0;
        return;
      }
      if (this.outer.paused)
        return;

      this.ticks += 1;
    }
  }

  }
