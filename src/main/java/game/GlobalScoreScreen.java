/*
 * Fetches the global high-score list over HTTP and shows it as a five-row scrollable table. load
 * must run before paint because it sets both scores and the font that paint draws with.
 * fetchScores builds the request from the MIDlet's saved player name and email, reads the whole
 * response, and splits it on "~~" into entries. handleKey scrolls the table or, on fire, puts the
 * main menu in mode 0 and redisplays the main screen.
 */
package game;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import Font.BitmapFont;
import util.GameResources;

public final class GlobalScoreScreen {
	public GameMIDlet midlet;
	public GameResources settings;
	public String[] scores;
	BitmapFont font;
	int topY;
	/**
	 * Index of the first of the five shown rows. handleKey keeps it in 0..5, so only entries 0 to
	 * 9 can be shown.
	 */
	int scrollOffset;
	public boolean fetchDone;



	//--------------
	//CONSTRUCTOR
	//--------------	
	public GlobalScoreScreen(GameMIDlet midlet,GameResources settings,int topY){
		this.midlet=midlet;
		this.settings=settings;
		this.topY=topY;
		scrollOffset=0;
		fetchDone=false;

	}
	//----------------------
	//CUSTOM LOAD FUNCTION
	//----------------------	
	public final void load(){
		// The fetch runs on the calling thread, so load returns only after the response is read or
		// the request fails. fetchDone is set last, once scores and font are both in place.
		scores=fetchScores();
		font=midlet.mainScreen.renderer.font;
		fetchDone=true;

	}

	//--------------------
	//PAINT GRAPHICS
	//--------------------	
	public final void paint(Graphics g){
		// The row and header text uses this alignment; it is switched to HCENTER only just before
		// the title is drawn.
		font.setAlignment(0);

		if(scores!=null){
			//border
			g.setColor(0xffffff);
			// A 100x82 white box with a 96x78 black box inset 2 px on each side leaves a 2-pixel
			// white border, from x=14 to 114.
			g.fillRect(14, topY+9, 100, 82);

			g.setColor(0x000000);
			g.fillRect(16, topY+11, 96, 78);

			g.setColor(0xffffff);
			//name-scores
			for(int i=0;i<5;i++){

				// Row i shows entry scrollOffset+i, and entries that were never filled are null
				// and skipped. The separator is drawn 4 px above each row's text, at topY+16 for
				// row 0 and topY+28 for row 1.
				if(scores[scrollOffset+i]!=null){
					font.drawString(g,scores[scrollOffset+i], 64, topY+20+i*12, Graphics.TOP|Graphics.HCENTER);

				}
				g.drawLine(18, topY+16+i*12, 18+91, topY+16+i*12);
			}
			//header
			font.drawString(g,"Name", 51,topY+7, Graphics.TOP|Graphics.HCENTER);
			font.drawString(g,"Score", 89,topY+7, Graphics.TOP|Graphics.HCENTER);
			font.drawString(g,"No", 26,topY+7, Graphics.TOP|Graphics.HCENTER);


			font.setAlignment(Graphics.HCENTER);
			font.drawString(g, "Global Scorecard", 64,topY+5, Graphics.TOP|Graphics.HCENTER);
		}else{
			// With no data, both lines are centred on half the screen width, for example x=64 on a
			// 128-pixel screen.
			font.drawString(g, "Couldn't retrieve", GameResources.screenWidth>>1,topY+40 , Graphics.TOP|Graphics.HCENTER);
			font.drawString(g, "data from the server.", GameResources.screenWidth>>1,topY+45 , Graphics.TOP|Graphics.HCENTER);
		}
	}

	//--------------------
	//KEY HANDLING
	//--------------------	
	public final void handleKey(int keyCode){

		if(keyCode==settings.downKey || keyCode==settings.downKeyAlt){//down
			// At offset 5 the five rows show entries 5 to 9, which is as far as scrolling goes.
			if(scrollOffset<5){
				scrollOffset++;
			}
		}else if(keyCode==settings.upKey || keyCode==settings.upKeyAlt){//up
			if(scrollOffset>0){
				scrollOffset--;
			}
		}else if(keyCode==settings.fireKey || keyCode==settings.fireKeyAlt){//fire

			midlet.mainScreen.menu.setMode(0);
			midlet.display.setCurrent(midlet.mainScreen);

		}



	}



	private String[] fetchScores(){
		String[] scores=null;

		HttpConnection hc =null;
		try{
			// Entries go into 2000 fixed slots. An entry index past 1999 throws, and the catch
			// then makes the whole result null.
			scores = new String[2000];
			String scoreStr="";

			// The player's name and email are percent-encoded. A null name or email is
			// concatenated as the text "null".
			String str="http://www.samplestudio.example/backend/globalhighscore1.asp?game="+GameResources.gameName
			+"&name="+urlEncode(midlet.playerName)+"&email="+urlEncode(midlet.playerEmail);

			System.out.println(str);
			hc= (HttpConnection)Connector.open(str);

			InputStream is = hc.openInputStream();
			int ch;
			// Each byte is cast straight to a char, so a multi-byte UTF-8 character becomes
			// several chars.
			while ((ch = is.read()) != -1) {
				scoreStr+=(char)ch;
			}
			is.close();

			System.out.println(scoreStr);
			int s=0;

			//entries are separated by "~~"
			for(int i=0;i<scoreStr.length();i++){

				// A pair of tildes advances to the next entry and skips its second '~'. "A~~B"
				// gives {"A","B"}, while a single '~' stays inside an entry, and "a~~~b" gives
				// {"a","~b"}.
				if(scoreStr.charAt(i)=='~' && i+1<scoreStr.length() && scoreStr.charAt(i+1)=='~'){
					i++;
					s++;
				}else{
					// The first char of an entry creates its string; each later char is appended
					// to a new copy.
					scores[s]=scores[s]==null?new StringBuffer().append("").append(
							scoreStr.charAt(i)).toString():new StringBuffer().append(
									scores[s]).append(scoreStr.charAt(i)).toString();
				}
			}
		}catch(Exception e){
			// A failed request returns null, which paint shows as the server error.
			e.printStackTrace();
			scores=null;
		}finally{
			// When Connector.open failed, hc is null and there is nothing to close.
			try{
				if(hc!=null){
					hc.close();
				}
				System.gc();

			}catch(Exception e){
				e.printStackTrace();

			}
		}

		return scores;
	}

	//percent-encodes a query parameter value
	static String urlEncode(String value){
		if(value==null){
			return null;
		}
		byte[] bytes;
		try{
			bytes=value.getBytes("UTF-8");
		}catch(Exception e){
			bytes=value.getBytes();
		}
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<bytes.length;i++){
			// Masking with 0xff turns negative bytes into 128..255, so b>>4 stays in 0..15 as a
			// hex-digit index.
			int b=bytes[i]&0xff;
			if((b>='a'&&b<='z')||(b>='A'&&b<='Z')||(b>='0'&&b<='9')||b=='-'||b=='_'||b=='.'){
				sb.append((char)b);
			}else{
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(b>>4));
				sb.append("0123456789ABCDEF".charAt(b&15));
			}
		}
		return sb.toString();
	}
}
