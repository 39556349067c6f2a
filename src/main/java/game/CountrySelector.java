/*
 * Lets the player pick a country in two steps: a letter from a row of 26, then a name from that
 * letter's list, where each list ends in "other". drawCountryList paints the letter row and the
 * current list, with the chosen letter and name in highlightFont. handleKey moves the two indices
 * with wrap-around. On fire it stores the chosen name in the midlet and calls GameScreen.show(),
 * which changes the display.
 */
package game;

import util.GameResources;

import javax.microedition.lcdui.Graphics;

final class CountrySelector {

  /**
   * Index into both letters and countries, kept within 0..25 by the wrap-around in handleKey.
   */
  int selectedLetter;
  /**
   * Index within countries[selectedLetter].
   */
  int selectedCountry;
  /**
   * One row per letter, in the same order as letters. Every row ends with "other", so each row has
   * at least one entry and selectedCountry 0 is always valid; the rows for w and x hold only
   * "other".
   */
  String[][] countries;
  String[] letters;
  private final GameScreen screen;

  /**
   * Starts on the first letter and its first name.
   */
  CountrySelector(GameScreen screen) {
    this.screen = screen;
    this.selectedLetter = 0;
    this.selectedCountry = 0;
    this.letters = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", 
      "y", "z" };
    this.countries = new String[][] { { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, 
      { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, 
      { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, 
      { "Denmark", "other" }, 
      { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, 
      { "Finland", "France", "other" }, 
      { "Germany", "Ghana", "Greece", "other" }, 
      { "Hong Kong", "Hungary", "other" }, 
      { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, 
      { "Jamaica", "Japan", "Jordan", "other" }, 
      { "Kazakhstan", "Kenya", "Kuwait", "other" }, 
      { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, 
      { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, 
      { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, 
      { "Oman", "other" }, 
      { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, 
      { "Qatar", "other" }, 
      { "Romania", "Russia", "other" }, 
      { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, 
      { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, 
      { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, 
      { "Venezuela", "Vietnam", "other" }, 
      { "other" }, 
      { "other" }, 
      { "Yemen", "other" }, 
      { "Zambia", "Zimbabwe", "other" } };
  }

  final void drawCountryList(Graphics g) {
    Renderer.drawString(g, "select your country", GameResources.screenWidth / 2, 5, GameResources.normalFont);

    // only 14 letters fit; past 'n' the row scrolls so the selected letter stays last
    for (int i = 0; i < 14; i++) {
      // Columns sit at x = 10 + 8 * i. For selectedLetter 20, the row shows letters 7 to 20 with
      // the selected one last.
      if (this.selectedLetter < 14) {
        // Below 14 the row needs no scrolling, so slot i shows letter i and only the selected slot
        // is highlighted.
        if (i == this.selectedLetter)
          Renderer.drawString(g, this.letters[i], 6 + i * 8 + 4, 14, this.screen.resources.highlightFont);
        else
          Renderer.drawString(g, this.letters[i], 6 + i * 8 + 4, 14, GameResources.normalFont);
      }
      else if (i == 13) {
        // Slot 13 always shows letters[selectedLetter], since 13 + (selectedLetter - 13) equals
        // selectedLetter; for selectedLetter 25 the row runs from m to z.
        Renderer.drawString(g, this.letters[(i + (this.selectedLetter - 13))], 6 + i * 8 + 4, 14, this.screen.resources.highlightFont);
      }
      else {
        Renderer.drawString(g, this.letters[(i + (this.selectedLetter - 13))], 6 + i * 8 + 4, 14, GameResources.normalFont);
      }

    }

    // Names are centred and stacked 7 pixels apart. The offsets reduce to y = 22 + 7 * j, so the
    // 12-name list for s ends at y 99.
    for (int j = 0; j < this.countries[this.selectedLetter].length; j++) {
      if (j == this.selectedCountry) {
        Renderer.drawString(g, this.countries[this.selectedLetter][j], GameResources.screenWidth / 2, 18 + j * 7 + 50 + 2 - 15 - 33, this.screen.resources.highlightFont);
      }
      else {
        Renderer.drawString(g, this.countries[this.selectedLetter][j], GameResources.screenWidth / 2, 18 + j * 7 + 50 + 2 - 15 - 33, GameResources.normalFont);
      }

    }

  }

  final void handleKey(int keyCode)
  {
    if ((keyCode == this.screen.resources.leftKey) || (keyCode == this.screen.resources.leftKeyAlt)) {
      // Left from index 0 wraps to 25 (z), and right from 25 wraps back to 0.
      this.selectedLetter = (this.selectedLetter <= 0 ? this.selectedLetter + 25 : this.selectedLetter - 1);
      // The country index goes back to 0 on every letter change because the new list may be
      // shorter, e.g. moving from the 12 names under s to the single entry under w.
      this.selectedCountry = 0;
    }
    else if ((keyCode == this.screen.resources.rightKey) || (keyCode == this.screen.resources.rightKeyAlt)) {
      this.selectedLetter = (this.selectedLetter >= 25 ? 0 : this.selectedLetter + 1);
      this.selectedCountry = 0;
    }
    else if ((keyCode == this.screen.resources.upKey) || (keyCode == this.screen.resources.upKeyAlt))
      this.selectedCountry = (this.selectedCountry <= 0 ? this.selectedCountry + (this.countries[this.selectedLetter].length - 1) : this.selectedCountry - 1);
    else if ((keyCode == this.screen.resources.downKey) || (keyCode == this.screen.resources.downKeyAlt))
      this.selectedCountry = (this.selectedCountry >= this.countries[this.selectedLetter].length - 1 ? 0 : this.selectedCountry + 1);
    else if ((keyCode == this.screen.resources.fireKey) || (keyCode == this.screen.resources.fireKeyAlt)) {
      // The chosen name is stored in midlet.country before show() hands the display to the
      // session.
      this.screen.midlet.country = this.countries[this.selectedLetter][this.selectedCountry];
      this.screen.show();
    }
  }
}
