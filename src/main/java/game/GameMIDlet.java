/*
 * The game's MIDlet entry point. The constructor configures a GameResources instance, takes the
 * Display and builds the GameScreen. startApp restores the five-entry high-score table and the
 * player's name, email and country from GameSession's saved string, then shows the main screen if
 * nothing is displayed yet. quit runs destroyApp and then notifyDestroyed to end the MIDlet.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import util.GameResources;

public class GameMIDlet extends MIDlet {

	public GameScreen mainScreen;

	//score variables
	String[] topNames={"A","B","C","D","E"};
	/**
	 * Parallel to topNames: topScores[i] belongs to topNames[i]. Both keep these defaults until a
	 * saved string overwrites them.
	 */
	int[] topScores={0,0,0,0,0};
	String playerName;
	String playerEmail;
	String country;


	public Display display;


	public GameMIDlet() {

		GameResources settings = new GameResources();

		// The game name is stored statically and is later sent as the game parameter of the global
		// score request.
		settings.setGameName("Golden_Nuggets");	
		//N60 for full screen 176x208 devices
		//N240_320 for 240x320 devices
		//N40 for 128x128 devices
		settings.setDevice("N40");

		// setDevice has already run, so screen size, key codes and the renderer are set when
		// GameScreen receives settings.
		display = Display.getDisplay(this);
		mainScreen = new GameScreen(this,settings);

	}

	public void startApp() {
		parseSavedData();
		// startApp runs again on resume after a pause, and the saved data is re-parsed each time.
		// Only an empty display gets the main screen, so a resumed app keeps the screen it was
		// showing.
		Displayable disp = Display.getDisplay(this).getCurrent();
		if (disp == null) {
			display.setCurrent(mainScreen);

		}
	}

	/**
	 * Saved layout:
	 * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%playerName&email$country+
	 * ('\176' is '~' in octal). Each field lies between markers found by their first indexOf, so
	 * no field may contain any marker.
	 */
	private void parseSavedData(){
		GameSession.load();
		// A missing or empty save leaves the default names, zero scores and null player fields.
		if(GameSession.savedData!=null && !GameSession.savedData.equals("")){

			// A missing marker makes indexOf return -1, and a non-numeric score fails parseInt.
			// Either exception ends parsing, so fields assigned before it keep their new values
			// and later ones stay unchanged.
			try{
				//top names
				topNames[0]=GameSession.savedData.substring(0,
						GameSession.savedData.indexOf('@'));
				topScores[0]=Integer.parseInt(GameSession.savedData.substring(
						GameSession.savedData.indexOf('@')+1,
						GameSession.savedData.indexOf('/')));

				topNames[1]=GameSession.savedData.substring(
						GameSession.savedData.indexOf('/')+1,
						GameSession.savedData.indexOf('*'));
				topScores[1]=Integer.parseInt(GameSession.savedData.substring(
						GameSession.savedData.indexOf('*')+1,
						GameSession.savedData.indexOf('\176')));

				topNames[2]=GameSession.savedData.substring(
						GameSession.savedData.indexOf('\176')+1,
						GameSession.savedData.indexOf('^'));
				topScores[2]=Integer.parseInt(GameSession.savedData.substring(
						GameSession.savedData.indexOf('^')+1,
						GameSession.savedData.indexOf('(')));

				topNames[3]=GameSession.savedData.substring(
						GameSession.savedData.indexOf('(')+1,
						GameSession.savedData.indexOf(')'));
				topScores[3]=Integer.parseInt(GameSession.savedData.substring(
						GameSession.savedData.indexOf(')')+1,
						GameSession.savedData.indexOf('!')));

				topNames[4]=GameSession.savedData.substring(
						GameSession.savedData.indexOf('!')+1,
						GameSession.savedData.indexOf('#'));
				topScores[4]=Integer.parseInt(GameSession.savedData.substring(
						GameSession.savedData.indexOf('#')+1,
						GameSession.savedData.indexOf('%')));

				//player info
				playerName=GameSession.savedData.substring(
						GameSession.savedData.indexOf('%')+1,
						GameSession.savedData.indexOf('&'));

				playerEmail=GameSession.savedData.substring(
						GameSession.savedData.indexOf('&')+1,
						GameSession.savedData.indexOf('$'));

				country=GameSession.savedData.substring(
						GameSession.savedData.indexOf('$')+1,
						GameSession.savedData.indexOf('+'));

			}catch(Exception e){
				System.out.println(e);
				System.out.println("xxxxxxxxxxxx");
			}
		}

	}


	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * destroyApp runs before notifyDestroyed, so any shutdown work in it happens before the MIDlet
	 * is torn down.
	 */
	public final void quit() {
		//stop midlet
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
