/*
 * Gathers the game's shared output and input: bitmap text drawn from PNG font sheets of 13 glyph
 * columns, strings read from one language section of /level/trad.txt, held-key flags set and
 * cleared by keyPressed and keyReleased, and up to three media players for MIDI or WAV tracks. The
 * constructor loads the fonts and picks the language. loadTradManually must run next, since the
 * string widths used by aligned printing come from the loaded strings. Keyboard reads the key
 * flags and edits sName, which drawText prints in place of the string "ABCDE".
 */
package game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MultiOutPut {

	/* font constants */
	private final static int MAX_FONTS = 3;

	/* Trad: translations that are defined in the /level/trad.txt file */
	public static int MAXNOFTRADS = 350;

	/* Midi constants */
	private final static int MAX_PLAYERS = 3;

	public int iActualFont;

	public int[] iCharSizeX, iCharSizeY, iCharSpacingX, iSpaceSize;

	private int fontNmb, tradCount = 0;

	/**
	 * Pixel width of each loaded string in each font, used by print to align right or centre.
	 */
	private int[][] tradWidths;

	private Image[] fontImages = null;

	public String sTrad[];

	public boolean bUseOptions = true;

	public boolean useMusic;

	public static String sLanguage = null;

	public int SCREENWIDTH, SCREENHEIGHT;

	private static int currentMusic = 0;

	public MultiOutPut(int gwid, int ghei, int NrOfFonts) {
		SCREENWIDTH = gwid;
		SCREENHEIGHT = ghei;
		fontNmb = NrOfFonts;
		iCharSizeX = new int[MAX_FONTS];
		iCharSizeY = new int[MAX_FONTS];
		iCharSpacingX = new int[MAX_FONTS];
		iSpaceSize = new int[MAX_FONTS];
		fontImages = new Image[fontNmb];
		sTrad = new String[MAXNOFTRADS];

		// The language is game_2.sLang if set, else the device locale, else English.
		sLanguage = game_2.sLang;

		if (sLanguage == null) {
			sLanguage = System.getProperty("microedition.locale");
		}

		if (sLanguage == null) {
			sLanguage = "en"; // defaults to english if not found
		}

		// One try spans the loop, so the first missing file stops loading and later fonts stay
		// null.
		try {
			for (int i = 0; i < fontNmb; i++) {
				fontImages[i] = Image.createImage("/gfx/RegularFont" + i
						+ ".png");
			}
		} catch (IOException e) {
			System.out.println("Didnt find the font file (.png)");
		}

		tradWidths = new int[MAX_FONTS][MAXNOFTRADS];

		resetKeys();

		players = new Player[MAX_PLAYERS];
		for (int i = 0; i < MAX_PLAYERS; i++)
			players[i] = null;

		in = new InputStream[MAX_PLAYERS];
		System.gc();
	}

	private void computeFontSizes(int iFontNr) {

		// A 104 px wide sheet gives 8 px cells, a 6 px advance and a 4 px space.
		iCharSizeX[iFontNr] = fontImages[iFontNr].getWidth() / 13;

		/* font 1 has four rows of glyphs, the others five */
		if (iFontNr == 1) {
			iCharSizeY[iFontNr] = fontImages[iFontNr].getHeight() / 4;
		} else {
			iCharSizeY[iFontNr] = fontImages[iFontNr].getHeight() / 5;
		}

		iCharSpacingX[iFontNr] = iCharSizeX[iFontNr] - 2;

		if (iFontNr == 1) {
			iCharSpacingX[iFontNr] = iCharSpacingX[iFontNr] + 3;
		}

		/* Space size */
		iSpaceSize[iFontNr] = iCharSpacingX[iFontNr] / 2 + 1;

		// A space adds the space width and any other character the advance; showsomething is reset
		// per character, so the extra 3 px is added only when the last character is not a space.
		// With a 6 px advance, "ab" measures 6 + 6 + 3 = 15.
		boolean showsomething = false;
		int i, j;
		// find displayed text widths
		for (j = 0; j < tradCount; j++) {

			tradWidths[iFontNr][j] = 0;

			/* loop the character of the saved string */
			for (i = 0; i < sTrad[j].length(); i++) {
				showsomething = false;

				if (sTrad[j].charAt(i) == ' ') {
					tradWidths[iFontNr][j] = tradWidths[iFontNr][j]
							+ iSpaceSize[iFontNr];
				} else {
					showsomething = true;
					tradWidths[iFontNr][j] = tradWidths[iFontNr][j]
							+ iCharSpacingX[iFontNr];
				}
			}

			if (showsomething)
				tradWidths[iFontNr][j] = tradWidths[iFontNr][j] + 3;
		}
	}

	public void printString(Graphics g, int x, int y, String text) {
		drawText(g, x, y, text);
	}

	/**
	 * Afterwards every slot is null, so startMusic does nothing until loadMidiWaveFile fills a
	 * slot again.
	 */
	public void freeMusicnSFX() {
		for (int t = 0; t < MAX_PLAYERS; t++) {
			if (players[t] != null)
				players[t].close();
			players[t] = null;
		}

		System.gc();
	}

	public String sName = "";
	/**
	 * Read in pairs: either code of entries 0-1 sets up, 2-3 down, 4-5 left, 6-7 right, 8-9
	 * menu_left and 10-11 menu_right.
	 */
	int[] codes = { -1, 1, -2, 6, -3, 2, -4, 5, -5, -6, -7, -8 };
	int[] cheatsequense = { 52, 54, 50, 56, 52, 54, 50, 56 };
	int cheatnr = 0;
	boolean bCheatCode = false;
	int[] cheatsequense2 = { 50, 52, 56, 54, 54, 56, 52, 50, 53 };
	int cheatnr2 = 0;
	boolean bCheatCode2 = false;

	public void keyPressed(int x) {

		// A matching key advances; completing the sequence sets the flag and restarts, while any
		// other key resets progress and clears the flag. The breaking key is not counted as a new
		// start.
		if (cheatsequense[cheatnr] == x) {
			cheatnr++;
			if (cheatnr == cheatsequense.length) {
				bCheatCode = true;
				cheatnr = 0;
			}
		} else {
			cheatnr = 0;
			bCheatCode = false;
		}

		if (cheatsequense2[cheatnr2] == x) {
			cheatnr2++;
			if (cheatnr2 == cheatsequense2.length) {
				bCheatCode2 = true;
				cheatnr2 = 0;
			}
		} else {
			cheatnr2 = 0;
			bCheatCode2 = false;
		}

		if (x == codes[0] || x == codes[1])
			up = true;
		if (x == codes[2] || x == codes[3])
			down = true;

		if (x == codes[4] || x == codes[5])
			left = true;
		if (x == codes[6] || x == codes[7])
			right = true;

		if (x == codes[8] || x == codes[9])
			menu_left = true;
		if (x == codes[10] || x == codes[11])
			menu_right = true;

		// Codes 48 to 57 are the number keys, stored as key_num 0 to 9.
		if (x >= 48 && x <= 57) {
			key_num[x - 48] = true;
		}

	}

	InputStream[] in;

	public void keyReleased(int x) {

		if (x == codes[0] || x == codes[1])
			up = false;
		if (x == codes[2] || x == codes[3])
			down = false;

		if (x == codes[4] || x == codes[5])
			left = false;
		if (x == codes[6] || x == codes[7])
			right = false;

		if (x == codes[8] || x == codes[9])
			menu_left = false;
		if (x == codes[10] || x == codes[11])
			menu_right = false;

		if (x >= 48 && x <= 57)
			key_num[x - 48] = false;

	}

	void loadMidiWaveFile(String sFileName, boolean midifile, boolean loopit,
			int kanal) {
		try {
			// kanal picks a player slot. The player is realized and prefetched here, and a loop
			// count of -1 repeats it without end. Media and I/O errors are ignored, leaving the
			// slot as it stood when the error came.
			in[kanal] = getClass().getResourceAsStream(sFileName);
			if (midifile)
				players[kanal] = Manager.createPlayer(in[kanal], "audio/midi");
			else
				players[kanal] = Manager.createPlayer(in[kanal], "audio/x-wav");

			players[kanal].realize();
			if (loopit)
				players[kanal].setLoopCount(-1);
			else
				players[kanal].setLoopCount(1);
			players[kanal].prefetch();
		} catch (MediaException me) {
		} catch (IOException ioe) {
		}

	}

	boolean loadTrad() {

		boolean load;
		byte[] temp_byte = new byte[1];

		tradCount = 0;
		// The code's bytes are compared with the text after each '['; a header only has to begin
		// with the code, so "en" also matches "[eng]". Reaching end of file first throws, and
		// false is returned with no strings counted.
		byte[] lang = sLanguage.getBytes();
		InputStream stream = getClass().getResourceAsStream("/level/trad.txt");

		boolean langfound = false;

		try {
			while (langfound == false) {
				if (stream.read(temp_byte) < 0)
					throw new IOException("no [" + sLanguage + "] in trad.txt");
				if (temp_byte[0] == '[') {
					langfound = true;
					for (int i = 0; i < sLanguage.length(); i++) {

						stream.read(temp_byte);
						if (temp_byte[0] != lang[i]) {
							i = sLanguage.length();
							langfound = false;
						}
					}

					while (temp_byte[0] != ']')
						stream.read(temp_byte);

				}
			}

			String trad = "";

			// Skips the line break after ']'; lines are taken to end in CR LF.
			stream.read(temp_byte);
			stream.read(temp_byte);

			while (temp_byte[0] != '[') {
				stream.read(temp_byte);

				// At CR the LF and the next line's first byte are read and the finished line
				// stored; that byte is then kept below unless it is '[', which ends the section,
				// so the last string also needs CR LF and a following '[' line.
				if (temp_byte[0] == 13) {
					stream.read(temp_byte);
					stream.read(temp_byte);
					sTrad[tradCount] = trad;

					trad = "";
					tradCount++;

					if (tradCount == MAXNOFTRADS) {
						System.out
								.println("iNofTrads>MAXNOFTRADS !! make MAXNOFTRADS bigger !(MultiOutPut Class)");
					}
				}

				if (temp_byte[0] != '[')
					trad += (char) temp_byte[0];

			}

			load = true;
		} catch (IOException ioe) {
			System.out.println("ERROR: chargement trad.txt");
			load = false;
		}
		try {
			stream.close();
		} catch (IOException ioe) {
		}
		return load;

	}

	/**
	 * Widths depend on the strings, so each font's widths are recomputed after reading, whether or
	 * not loadTrad succeeded.
	 */
	void loadTradManually(String lg) {
		sLanguage = lg;
		loadTrad();
		for (int i = 0; i < fontNmb; i++) {
			computeFontSizes(i);
		}
	}

	public void print(Graphics g, int x, int y, int id, int alig) {
		if (id < MAXNOFTRADS) {

			/* Not very nice: textalign INSIDE graphic-function */
			int _x = 0, _y = 0;
			// Anchoring uses the string's width and the font height: RIGHT for a 40 px string on a
			// 176 px screen puts it at 136 + x.
			if ((alig & (Graphics.RIGHT)) != 0)
				_x = SCREENWIDTH - tradWidths[iActualFont][id];
			if ((alig & (Graphics.BOTTOM)) != 0)
				_y = SCREENHEIGHT - iCharSizeY[iActualFont];
			// bit 2 centres horizontally, bit 1 vertically
			if ((alig & (Graphics.VCENTER)) != 0)
				_x = (SCREENWIDTH - tradWidths[iActualFont][id]) >> 1;
			if ((alig & (Graphics.HCENTER)) != 0)
				_y = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;

			print(g, _x + x, _y + y, id);

		}
	}

	public void print(Graphics g, int x, int y, int id) {
		if (id < MAXNOFTRADS) {

			drawText(g, x, y, sTrad[id]);

		}
	}

	private void drawText(Graphics g, int x, int y, String st) {

		boolean nospace = true;
		int c, i, xpos, ypos;

		// A translation reading exactly "ABCDE" prints the entered name instead.
		if (st.compareTo("ABCDE") == 0)
			st = sName;

		for (i = 0; i < st.length(); i++) {

			/* check character */
			c = st.charAt(i);
			nospace = false;

			if (c == ' ') {
				nospace = true;
			} else {
				// Glyph index: a to z give 0 to 25, A to Z 26 to 51, digits 52 to 61, then '!' 62,
				// '?' 63 and ',' 64; space and '*' only advance x.
				if (c >= 97 && c <= 122) /* found small caps */
				{
					c = c - 97;
				} else if (c >= 65 && c <= 90) /* found big caps */
				{
					c = c - 39;
				} else if (c >= 48 && c <= 57) {
					c = c + 4;
				} else {
					if (c == 42) {
						nospace = true; /* '*' is a "space" */
					}

					if (c == 33)
						c = 62; /* '!' */
					if (c == 63)
						c = 63; /* '?' */
					if (c == 44)
						c = 64; /* ',' */
				}
			}

			// Cells run 13 per row: 'C' becomes 67 - 39 = 28, column 2 of row 2, so the sheet is
			// drawn two cells left and two rows up under a one-cell clip.
			xpos = c % 13 * iCharSizeX[iActualFont];
			ypos = c / 13 * iCharSizeY[iActualFont];

			if (nospace) {
				// NO PRINTING, only advance to the next character
				x = x + iSpaceSize[iActualFont];
			} else {
				// DRAW ONLY INSIDE THE CHARACTER
				g.setClip(x, y, iCharSizeX[iActualFont], iCharSizeY[iActualFont]);
				// Draw shifted, so not whole image is drawn
				g.drawImage(fontImages[iActualFont], x - xpos, y - ypos, 0);

				// Custom spacing between the characters
				x = x + iCharSpacingX[iActualFont];
			}
		}
	}

	public void printKeyboardChar(Graphics g, int x, int y, char c) {
		// Use only one character
		drawText(g, x, y, "" + c);
	}

	public void printKeyboardName(Graphics g, int x, int y) {
		drawText(g, x, y, sName);
	}

	public void printValue(Graphics g, int x, int y, int value, int alig) {
		// Width estimate: one cell for the first digit and one advance for each further digit, so
		// 345 loops twice. Values below 10, negatives included, count as one digit.
		int _x = 0, _y = 0, laenge = value, counter = iCharSizeX[iActualFont];

		while (laenge > 9) {
			laenge = laenge / 10;
			counter = counter + iCharSpacingX[iActualFont];
		}

		if ((alig & (Graphics.RIGHT)) != 0)
			_x = SCREENWIDTH - counter;
		if ((alig & (Graphics.BOTTOM)) != 0)
			_y = SCREENHEIGHT - iCharSizeY[iActualFont];
		// bit 2 centres horizontally, bit 1 vertically
		if ((alig & (Graphics.VCENTER)) != 0)
			_x = (SCREENWIDTH - counter) >> 1;
		if ((alig & (Graphics.HCENTER)) != 0)
			_y = (SCREENHEIGHT - iCharSizeY[iActualFont]) >> 1;

		printString(g, _x + x, _y + y, "" + value);
	}

	public void printValue(Graphics g, int x, int y, int value) {
		drawText(g, x, y, "" + value);
	}

	public void resetKeys() {
		for (int a = 0; a < 10; a++)
			key_num[a] = false;
		up = false;
		down = false;
		left = false;
		right = false;
		menu_left = false;
		menu_right = false;
	}

	boolean up = false, down = false, left = false, right = false,
			menu_left = false, menu_right = false, key_num[] = new boolean[10];

	public void setFont(int f) {
		if (f != iActualFont && (f >= 0 && f < fontNmb))
			iActualFont = f;
	}

	/**
	 * Channel last started by startMusic, -1 until then; the no-argument start and stop use it.
	 */
	public int iMusicPlayed = -1;
	private Player[] players = null;

	void startMusic() {
		if (iMusicPlayed != -1)
			startMusic(iMusicPlayed);
	}

	/**
	 * Returns early for a channel at or above the slot count, an empty slot or music switched off.
	 * Otherwise it waits 200 ms, realizes the player again and starts it, logging and ignoring
	 * media errors.
	 */
	void startMusic(int kanal) {
		/* Check valid channel */
		if (kanal >= MAX_PLAYERS)
			return;

		/* Does the track exist? */
		if (players[kanal] == null) {
			return;
		}

		/* Is music switched off? */
		if (!useMusic)
			return;

		iMusicPlayed = kanal;

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

		try {
			players[kanal].realize();
		} catch (MediaException me) {
			System.out.println("Start realize exc: " + me);
		}
		currentMusic = kanal;

		try {
			players[kanal].start();
		} catch (MediaException me) {
			System.out.println("Start musix exc: " + me);
		}

	}

	void stopMusic() {
		if (iMusicPlayed != -1)
			stopMusic(iMusicPlayed);
	}

	void stopMusic(int kanal) {
		try {
			players[kanal].stop();
		} catch (MediaException me) {
			System.out.println("Stop musix exc: " + me);
		}
	}
}
