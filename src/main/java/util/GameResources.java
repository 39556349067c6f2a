/*
 * setDevice is the entry point. It maps a device code to a screen size and key codes, creates the
 * shared Renderer and loads the two font images. buildMenu and buildItemInfo replace the menuItems
 * and itemDescription arrays that other screens read, and buildItemInfo also sets canBuy and
 * buyRowHalfWidth for the shop. The audio methods form a cycle. loadMusic reads the MIDI resources
 * and prepares a looping background player without starting it. resumeMusic and pauseMusic start
 * and stop that player, while stopMusic and releaseMusic close it and drop the data. On larger
 * devices the main menu rebuild drives this cycle from soundOption.
 */
package util;

import game.Renderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Per-device settings: screen size, key and layout codes, menu and shop text, and the MIDI
 * players. Screen size, device, game name, renderer and normal font are static, so the last
 * setDevice call sets them for every instance.
 */
public final class GameResources {

	//Buttons
	public int fireKey;
	public int fireKeyAlt;
	public int upKey;
	public int upKeyAlt;
	public int downKey;
	public int downKeyAlt;
	public int leftKey;
	public int leftKeyAlt;
	public int rightKey;
	public int rightKeyAlt;
	public int starKey;
	public int starKeyAlt;
	public int poundKey;
	public int poundKeyAlt;
	public static	int screenWidth	;
	public static   int screenHeight;
	public static String deviceType;
	public static	String gameName;
	public static final Random random=new Random();
	public static int frameDelay=20;
	public static Renderer renderer;
	public Image highlightFont;
	public static Image normalFont;

	/**
	 * Read by the main menu build. 1 resumes music and labels the toggle "Sound off", 2 pauses and
	 * releases it and labels it "Sound on", and any other value leaves the toggle label empty.
	 */
	public int soundOption;
	Player musicPlayer;
	Player soundPlayer;
	byte[] musicData;
	byte[] soundData;


	/**
	 * textTop, labelInset and lineHeight change only through setTextLayout.
	 */
	public int textTop;
	public int labelInset;
	public int lineHeight;

	public String[] menuItems;
	public int labelBottomGap;

	public String[] itemDescription;

	/**
	 * Set to 25 when the shop item can be bought and 50 when it cannot, together with canBuy.
	 */
	public int buyRowHalfWidth;
	public boolean canBuy;

	public final void setDevice(String device){

		// Screen size is static, so an unlisted device keeps the size from an earlier call, or 0x0
		// on the first call. deviceType and the Renderer are still set from it.
		if(device.equals("N60") || device.equals("M2") || device.equals("S4")){
			screenWidth=176;
			screenHeight=208;
		}else if(device.equals("N240_320") || device.equals("M3") || device.equals("S3")){
			screenWidth=240;
			screenHeight=320;
		}else if(device.equals("N40") || device.equals("S1") || device.equals("S2")|| device.equals("SE1")){
			screenWidth=128;
			screenHeight=128;
		}else if(device.equals("N40_128_160")){
			screenWidth=128;
			screenHeight=160;
		}

		deviceType=device;
		setLayout(device);
		renderer=new Renderer(screenWidth,screenHeight);
		// loadImage returns the last image that loaded successfully when a load fails. A failed
		// font load therefore yields the previously loaded image rather than null.
		highlightFont=loadImage("/t/bNT");
		normalFont=loadImage("/t/wNT");

	}

	/**
	 * Each key has two codes, the number key's and an alternative (...Alt) one. M2 and M3 differ
	 * only in the alternative codes, and an unlisted device leaves all codes unchanged.
	 */
	private void setLayout(String device){
		// The first code of each key is the MIDP number-key code: 50, 56, 52, 54 and 53 are
		// KEY_NUM2, 8, 4, 6 and 5, and 42 and 35 are star and pound.
		if(device.equals("N60") || device.equals("N40")|| device.equals("S1")|| device.equals("S2")
				|| device.equals("S3")|| device.equals("S4")|| device.equals("SE1")
				|| device.equals("N240_320") ||device.equals("N40_128_160") ){
			fireKey=53;
			fireKeyAlt=-5;
			upKey=50;
			upKeyAlt=-1;
			downKey=56;
			downKeyAlt=-2;
			leftKey=52;
			leftKeyAlt=-3;
			rightKey=54;
			rightKeyAlt=-4;
			starKey=42;
			starKeyAlt=-6;
			poundKey=35;
			poundKeyAlt=-7;
		}else if(device.equals("M2") || device.equals("M3")){
			fireKey=53;
			fireKeyAlt=-20;
			upKey=50;
			upKeyAlt=-1;
			downKey=56;
			downKeyAlt=-6;
			leftKey=52;
			leftKeyAlt=-2;
			rightKey=54;
			rightKeyAlt=-5;
			starKey=42;
			starKeyAlt=-21;
			poundKey=35;
			poundKeyAlt=-22;
		}

	}


	public final void buildMenu(int menuName){
		if(menuItems!=null){
			menuItems=null;
		}
		switch(menuName){
		case 0:
			// Larger screens get seven items with a sound toggle at index 2, and the music is
			// restarted. The small-screen list has six items and never touches audio, and an
			// unlisted deviceType leaves menuItems null.
			if(deviceType.equals("N60") || deviceType.equals("M2")|| deviceType.equals("S4")
					|| deviceType.equals("N240_320") || deviceType.equals("M3")|| deviceType.equals("S3")
					||deviceType.equals("N40_128_160")){
				menuItems=new String[7];
				menuItems[0]="Start Game";
				menuItems[1]="Instructions";
				menuItems[2]="";
				menuItems[3]="Top Score";
				menuItems[4]="Global Scorecard";
				menuItems[5]="About Sample Studio";
				menuItems[6]="Exit";

				// stopMusic closes the current player and loadMusic rebuilds it from freshly read
				// data without starting it. soundOption then decides whether it is started, or
				// stopped with its data and players released.
				stopMusic();
				System.out.println("11111");
				loadMusic();
				System.out.println("2222");
				switch(soundOption){
				case 1:
					menuItems[2]="Sound off";
					resumeMusic();
					break;
				case 2:
					menuItems[2]="Sound on";
					pauseMusic();
					releaseMusic();
					break;
				}
			}else if(deviceType.equals("N40") || deviceType.equals("S1")|| deviceType.equals("S2")
					|| deviceType.equals("SE1")){
				menuItems=new String[6];
				menuItems[0]="Start Game";
				menuItems[1]="Instructions";
				menuItems[2]="Top Score";
				menuItems[3]="Global Scorecard";
				menuItems[4]="About Sample Studio";
				menuItems[5]="Exit";
			}
			break;
		// Menu ids 10, 99, 21 and 30 build fixed lists; any other id leaves menuItems null.
		case 10:
			menuItems=new String[2];
			menuItems[0]="ARCADE";
			menuItems[1]="BUILD";
			break;
		case 99:
			menuItems=new String[4];
			menuItems[0]="Continue";
			menuItems[1]="New Game";
			menuItems[2]="Main Menu";
			menuItems[3]="Exit";
			break;
		case 21:
			menuItems=new String[3];
			menuItems[0]="Main Menu";
			menuItems[1]="Time Mode";
			menuItems[2]="Build Mode";
			break;
		case 30:
			menuItems=new String[2];
			menuItems[0]="Buy";
			menuItems[1]="Cancle";
			break;
		}

	}

	/**
	 * Fills itemDescription for one page: -3 and -2 are intro text, 0 to 5 are shop items and 10
	 * is the completion page. Other values leave it null. For shop items canBuy is true only when
	 * money reaches the listed cost (1500 for item 0). The buy row is second-to-last and Close is
	 * last. Intro and completion pages keep the previous canBuy and buyRowHalfWidth.
	 */
	public final void buildItemInfo(int item,int money){
		if(itemDescription!=null){
			itemDescription=null;
		}
		switch(item){
		case -3:
			itemDescription=new String[7];
			itemDescription[0]="You begin with a bare";
			itemDescription[1]="room.Use your skill";
			itemDescription[2]="and buy items to turn";
			itemDescription[3]="it into Golden Nuggets,";
			itemDescription[4]="the best Casino in";
			itemDescription[5]="town.";
			itemDescription[6]="Press 5 to continue...";
			break;
		case -2:
			itemDescription=new String[5];
			itemDescription[0]="Use 4&6 to browse ";
			itemDescription[1]="through the items";
			itemDescription[2]="that you casino.";
			itemDescription[3]="Press 5 to go to";
			itemDescription[4]="the next level";

			break;
		case 0:
			itemDescription=new String[9];
			itemDescription[0]=" Palm trees";
			itemDescription[1]="Palm trees add";
			itemDescription[2]="ambience to your";
			itemDescription[3]="casino and are ";
			itemDescription[4]="soothing to your";
			itemDescription[5]="customers";
			itemDescription[6]="Cost:1,500 points";	
			// With 1499 points the row reads "Item unavailable", is 50 wide and canBuy is false.
			// With 1500 it reads "Buy Now", is 25 wide and canBuy is true.
			if(money>=1500){
				itemDescription[7]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[7]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}		
			itemDescription[8]="Close";	
			break;
		case 1:
			itemDescription=new String[10];
			itemDescription[0]="Fountain";
			itemDescription[1]="Beautify your casino";
			itemDescription[2]="with this Italian ";
			itemDescription[3]="marble fountain.The ";
			itemDescription[4]="soothing sounds of";
			itemDescription[5]="water will be ";
			itemDescription[6]="appreciated by all.";
			itemDescription[7]="Cost:2,000 points";		
			if(money>=2000){
				itemDescription[8]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[8]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}	
			itemDescription[9]="Close";
			break;
		case 2:
			itemDescription=new String[9];
			itemDescription[0]="Slot Machine";
			itemDescription[1]="The goose that lays";
			itemDescription[2]="the golden eggs. The";
			itemDescription[3]="mainstay of your";
			itemDescription[4]="casino,you just can't";
			itemDescription[5]="have enough of them.";
			itemDescription[6]="Cost:2,500 points";		
			if(money>=2500){
				itemDescription[7]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[7]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}	
			itemDescription[8]="Close";	
			break;
		case 3:
			itemDescription=new String[8];
			itemDescription[0]="Roulette Table";
			itemDescription[1]="Take your casino to";
			itemDescription[2]="the next level with";
			itemDescription[3]="a few well placed";
			itemDescription[4]="roulette tables.";
			itemDescription[5]="Cost:3,500 points";		
			if(money>=3500){
				itemDescription[6]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[6]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}	
			itemDescription[7]="Close";	
			break;
		case 4:
			itemDescription=new String[9];
			itemDescription[0]="Roulette Table";
			itemDescription[1]="For the high rollers.";
			itemDescription[2]="The high stakes and";
			itemDescription[3]="winnings always";
			itemDescription[4]="guarantee a raucous";
			itemDescription[5]="crowd.";
			itemDescription[6]="Cost:5,000 points";		
			if(money>=5000){
				itemDescription[7]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[7]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}	
			itemDescription[8]="Close";	
			break;
		case 5:
			itemDescription=new String[8];
			itemDescription[0]="Bar";
			itemDescription[1]="What good is a casino ";
			itemDescription[2]="without a world class";
			itemDescription[3]="bar with a Michelin";
			itemDescription[4]="rated bartender.";
			itemDescription[5]=" Cost:10,000 points";		
			if(money>=10000){
				itemDescription[6]="Buy Now";
				buyRowHalfWidth=25;
				canBuy=true;
			}else{
				itemDescription[6]="Item unavailable";
				buyRowHalfWidth=50;
				canBuy=false;
			}	
			itemDescription[7]="Close";	
			break;
		case 10:
			itemDescription=new String[7];
			itemDescription[0]="Congratulation!!!";
			itemDescription[1]="You have bought";
			itemDescription[2]="everything that's";
			itemDescription[3]="there too be bought.";
			itemDescription[4]="You are trulya ";
			itemDescription[5]="CASINO MOGUL.";	
			itemDescription[6]="Bonus points:25,000";					
			break;
		}

	}


	public final void setTextLayout(int top,int inset,int height){
		textTop=top;
		labelInset=inset;
		lineHeight=height;
	}



	/**
	 * Returns null if the player cannot be created, including when midiData is null, so callers
	 * must handle a missing player.
	 */
	private static Player createMidi(byte[] midiData) {
		Player p=null;
		try {
			ByteArrayInputStream is = new ByteArrayInputStream( midiData );
			p = null;
			p = Manager.createPlayer(is,"audio/midi");
			return p;
		} catch (Exception err) {
			System.out.println(err);
			return null;
		}

	}

	/**
	 * Copies the resource one byte at a time. A missing resource makes getResourceAsStream return
	 * null, the first read then throws, and the method returns null.
	 */
	private byte[] readResource(String path){
		byte[] data = null;
		try
		{
			DataInputStream in = new DataInputStream( getClass().getResourceAsStream(path));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i=0;

			while ((i = in.read()) >-1)
			{
				out.write(i);
			}

			data = out.toByteArray();
			in.close();
			out.close();
		}
		catch ( Exception jex){}
		return data;
	}



	/**
	 * musicData must be read before playMusic, which builds the player from it. The sound data
	 * only needs to exist by the first playSound.
	 */
	public final void loadMusic(){		
		musicData=readResource("/s/bg.mid");		
		playMusic();		
		soundData=readResource("/s/ps.mid");

	}

	/**
	 * Drops the MIDI data and closes the players so the next loadMusic reloads them.
	 */
	private void releaseMusic(){
		musicData=null;
		soundData=null;
		stopSound();
		stopMusic();
	}

	/**
	 * The player is realized and set to loop without end but is not started; resumeMusic starts
	 * it. If createMidi returned null, prefetch throws into the empty catch and musicPlayer stays
	 * null, so resumeMusic and stopMusic do nothing.
	 */
	public final void playMusic(){

		try {

			musicPlayer=null;
			musicPlayer=createMidi(musicData);
			musicPlayer.prefetch();
			musicPlayer.realize();
			musicPlayer.setLoopCount(-1);
		} catch (Exception me) { }

	}

	private static void startPlayer(final Player pl) {
		try {
			if(pl!=null){
				pl.start();
			}
		} catch(Exception mex) {

		}
	}

	public final void resumeMusic(){
		try {
			if(musicPlayer!=null){
				musicPlayer.start();
			}
		} catch(Exception mex) {

		}
	}

	/**
	 * Stops the player without closing it, so resumeMusic can start it again. stopMusic closes it
	 * and sets it to null instead.
	 */
	private void pauseMusic(){
		try {
			if(musicPlayer!=null){
				musicPlayer.stop();
			}
		} catch(Exception mex) {

		}
	}

	public final void stopMusic(){
		try {
			if(musicPlayer!=null){
				musicPlayer.stop();
				musicPlayer.close();
				musicPlayer=null;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sound player is created once and reused. If it cannot be created it stays null,
	 * startPlayer skips it, and the next call tries again.
	 */
	public final void playSound(){
		if(soundPlayer==null){
			soundPlayer=createMidi(soundData);
		}
		startPlayer(soundPlayer);

	}

	public final void stopSound(){
		try{
			if(soundPlayer!=null){
				soundPlayer.stop();
				soundPlayer.close();
				soundPlayer=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * A shared static holder, so a failed loadImage returns whatever image was loaded last, by any
	 * caller.
	 */
	static Image loadedImage;
	public static Image loadImage(String fileName){
		try{
			loadedImage=Image.createImage(new StringBuffer().append(fileName).append(".png").toString());
		}catch(Exception e){

		}
		return loadedImage;		
	}


	/**
	 * Static, so the name is visible to GlobalScoreScreen's request through
	 * GameResources.gameName.
	 */
	public final void setGameName(String name){
		gameName=name;

	}
}
