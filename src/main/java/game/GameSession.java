package game;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import util.GameResources;

/**
 * The score submission form, with the player's name and email, and the saved data: the local top
 * five, the player's name, email and country kept as one record in the layout that
 * GameMIDlet.parseSavedData reads.
 */
public final class GameSession extends Form implements CommandListener {

	private static final String STORE_NAME = "GameSession";

	/** The saved record, as load() read it or submit() wrote it; null when none is saved. */
	static String savedData;

	private final GameMIDlet midlet;
	final TextField nameField;
	final TextField emailField;
	final Command submitCommand;
	final Command backCommand;
	private boolean online;
	private int score;

	GameSession(GameMIDlet midlet) {
		super("Submit score");
		this.midlet = midlet;
		nameField = new TextField("Name", midlet.playerName, 20, TextField.ANY);
		emailField = new TextField("Email", midlet.playerEmail, 40, TextField.EMAILADDR);
		submitCommand = new Command("Submit", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		append(nameField);
		append(emailField);
		addCommand(submitCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Reads the saved record into savedData, or leaves it null when nothing is saved.
	 */
	static void load() {
		savedData = null;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				savedData = new String(store.getRecord(1), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/**
	 * online is true when the score is to be sent to the server as well as kept on the phone.
	 */
	void prepare(boolean online, int score) {
		this.online = online;
		this.score = score;
	}

	/**
	 * Puts the score into the local top five and saves it; when online, also sends it to the
	 * score server on a thread of its own.
	 */
	void submit() {
		String name = midlet.playerName == null ? "" : midlet.playerName;
		for (int i = 0; i < midlet.topScores.length; i++) {
			if (score > midlet.topScores[i]) {
				for (int j = midlet.topScores.length - 1; j > i; j--) {
					midlet.topScores[j] = midlet.topScores[j - 1];
					midlet.topNames[j] = midlet.topNames[j - 1];
				}
				midlet.topScores[i] = score;
				midlet.topNames[i] = name;
				break;
			}
		}
		save();
		if (online) {
			final String url = "http://www.samplestudio.example/backend/submitscore1.asp?game=" + GameResources.gameName
					+ "&name=" + GlobalScoreScreen.urlEncode(name)
					+ "&email=" + GlobalScoreScreen.urlEncode(midlet.playerEmail)
					+ "&country=" + GlobalScoreScreen.urlEncode(midlet.country)
					+ "&score=" + score;
			new Thread() {
				public void run() {
					send(url);
				}
			}.start();
		}
	}

	private static void send(String url) {
		HttpConnection hc = null;
		try {
			System.out.println(url);
			hc = (HttpConnection) Connector.open(url);
			System.out.println("submit: " + hc.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (hc != null) {
					hc.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes the top five and the player's details as the one saved record. */
	private void save() {
		String[] n = midlet.topNames;
		int[] s = midlet.topScores;
		StringBuffer record = new StringBuffer();
		record.append(n[0]).append('@').append(s[0]).append('/')
				.append(n[1]).append('*').append(s[1]).append('~')
				.append(n[2]).append('^').append(s[2]).append('(')
				.append(n[3]).append(')').append(s[3]).append('!')
				.append(n[4]).append('#').append(s[4]).append('%')
				.append(text(midlet.playerName)).append('&')
				.append(text(midlet.playerEmail)).append('$')
				.append(text(midlet.country)).append('+');
		savedData = record.toString();
		RecordStore store = null;
		try {
			byte[] data = savedData.getBytes("UTF-8");
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static void close(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submit takes the name and email from the form and sends the score; Back sends nothing.
	 * Both return to the main menu.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == submitCommand) {
			midlet.playerName = nameField.getString();
			midlet.playerEmail = emailField.getString();
			submit();
		}
		midlet.mainScreen.menu.setMode(0);
		midlet.display.setCurrent(midlet.mainScreen);
	}
}
