/*
 * Lets the player enter a name on a 7 by 4 letter grid, writing it into the shared MultiOutPut's
 * sName and moving a cursor from that object's key flags. Each run() call moves the cursor,
 * appends or deletes a letter, and returns false when the wide cell at the end of the last row is
 * chosen. paint() draws the grid, the cursor box, the name and two corner labels.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class Keyboard {
	private int cursorX = 0, cursorY = 0, maxLength;
	int BOARDX1, BOARDY1, BOARDX2, BOARDY2, namex, namey;
	private MultiOutPut output;
	private int screenWidth, screenHeight;
	private Image2 image = null;

	public Keyboard(int SCREENWIDTH, int SCREENHEIGHT, int x1, int y1, int x2,
			int y2, int _namex, int _namey, MultiOutPut out, String whichName,
			int MAXLENGTH) {
		output = out;
		// Each new keyboard starts from an empty name.
		output.sName = "";
		screenWidth = SCREENWIDTH;
		screenHeight = SCREENHEIGHT;
		maxLength = MAXLENGTH;
		BOARDX1 = x1;
		BOARDX2 = x2;
		BOARDY1 = y1;
		BOARDY2 = y2;
		namex = _namex;
		namey = _namey;
	}

	public void paint(Graphics g) {

		// A cell is a seventh of the board width and a quarter of its height, with the glyph
		// centred: 20 px cells and 8 px glyphs start 6 px in.
		int xgap = (BOARDX2 - BOARDX1), ygap = BOARDY2 - BOARDY1;
		int k = 97;

		int xg = xgap / 7;
		int xstart = xg / 2 - (output.iCharSizeX[output.iActualFont] / 2);

		int yg = ygap / 4;
		int ystart = yg / 2 - (output.iCharSizeY[output.iActualFont] / 2);

		for (int j = 0; j < 4; j++) {
			for (int h = 0; h < 7; h++) {
				// k advances for skipped cells too, so the 26 cells show a to z in order, and the
				// last two cells of row 3 form the wide cell labelled by string 56.
				if (h < 5 || j < 3)
					output.printKeyboardChar(g, BOARDX1 + xstart + h * xg,
							BOARDY1 + ystart + j * yg, (char) k);
				k++;
			}
		}

		output.print(g, BOARDX1 + xstart + xg * 5 - 2, BOARDY1 + ystart + yg
				* 3, 56);
		// The printing calls left the clip on one glyph; the cursor lines need the whole screen.
		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0, 0, 0);

		// Columns 5 and 6 of row 3 are one cell, so there the box spans two cell widths.
		if (cursorX != 5 && cursorX != 6 || cursorY != 3) {
			g.drawLine(BOARDX1 + cursorX * xg, BOARDY1 + cursorY * yg,
					BOARDX1 + cursorX * xg, BOARDY1 + cursorY * yg + yg);
			g.drawLine(BOARDX1 + cursorX * xg, BOARDY1 + cursorY * yg,
					BOARDX1 + cursorX * xg + xg, BOARDY1 + cursorY * yg);
			g.drawLine(BOARDX1 + cursorX * xg + xg, BOARDY1 + cursorY * yg,
					BOARDX1 + cursorX * xg + xg, BOARDY1 + cursorY * yg + yg);
			g.drawLine(BOARDX1 + cursorX * xg, BOARDY1 + cursorY * yg + yg,
					BOARDX1 + cursorX * xg + xg, BOARDY1 + cursorY * yg + yg);
		} else {
			g.drawLine(BOARDX1 + 5 * xg, BOARDY1 + cursorY * yg, BOARDX1 + 5
					* xg, BOARDY1 + cursorY * yg + yg);
			g.drawLine(BOARDX1 + 5 * xg, BOARDY1 + cursorY * yg, BOARDX1 + 5
					* xg + xg * 2, BOARDY1 + cursorY * yg);
			g.drawLine(BOARDX1 + 5 * xg + xg * 2, BOARDY1 + cursorY * yg,
					BOARDX1 + 5 * xg + xg * 2, BOARDY1 + cursorY * yg + yg);
			g.drawLine(BOARDX1 + 5 * xg, BOARDY1 + cursorY * yg + yg, BOARDX1
					+ 5 * xg + xg * 2, BOARDY1 + cursorY * yg + yg);
		}

		output.print(g, namex, namey, 55);

		output.printString(g, namex
				+ (output.sTrad[55].length() + 1)
				* output.iCharSizeX[output.iActualFont], namey, output.sName);

		output.print(g, 0, 0, 53, Graphics.BOTTOM);
		output.print(g, 0, 0, 54, Graphics.BOTTOM | Graphics.RIGHT);

	}

	boolean run() {

		boolean flag = false;

		if (output.left || output.key_num[1] || output.key_num[4]
				|| output.key_num[7]) {
			flag = true;
			// On the wide cell the step starts from column 5, so one move leaves it; moving left
			// from column 0 wraps onto the wide cell.
			if (cursorY == 3 && cursorX == 6)
				cursorX = 5;
			cursorX--;
			if (cursorX < 0)
				cursorX = 6;
		}

		if (output.right || output.key_num[3] || output.key_num[6]
				|| output.key_num[9]) {
			flag = true;
			if (cursorY == 3 && cursorX == 5)
				cursorX = -1;
			cursorX++;
			if (cursorX > 6)
				cursorX = 0;
		}

		if (output.up || output.key_num[1] || output.key_num[2]
				|| output.key_num[3]) {
			flag = true;
			cursorY--;
			if (cursorY < 0)
				cursorY = 3;
		}

		if (output.down || output.key_num[7] || output.key_num[8]
				|| output.key_num[9]) {
			flag = true;
			cursorY++;
			if (cursorY > 3)
				cursorY = 0;
		}

		if (output.menu_left || output.key_num[5]) {
			flag = true;
			if ((cursorX == 5 || cursorX == 6) && cursorY == 3)
				return false;
			else {
				// The appended capital matches the lowercase glyph under the cursor: row 1, column
				// 2 gives 9 + 65, 'J', where 'j' is shown. Past maxLength the letter is dropped.
				if (output.sName.length() < maxLength)
					output.sName = output.sName
							+ (char) ((cursorY * 7 + cursorX) + 65);
			}

		}

		if (output.menu_right) {
			output.menu_right = false;
			if (output.sName.length() > 0)
				output.sName = output.sName.substring(0,
						output.sName.length() - 1);

		}

		// Clearing every flag makes one press act once, not on each call until release.
		if (flag) {
			output.resetKeys();
		}

		return true;
	}
}
