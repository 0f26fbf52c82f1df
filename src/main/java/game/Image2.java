/*
 * Holds a sprite sheet loaded from a resource path and cut into px columns by py rows of equal
 * frames, each dx by dy, with the sizes worked out on each load. Every draw method loads on first
 * use and returns without drawing while loading fails. The variants taking flags p turn bottom,
 * right and centre flags into an offset from a fixed 176 by 208 screen before passing on to the
 * plain methods.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
	public Image im = null, im2;
	private String fileName;
	/**
	 * Frame counts px and py, plus sheet and frame sizes; the sizes are set only by load().
	 */
	public int px = 1, py = 1, wi = 0, he = 0, dx = 1, dy = 1, SCREENWIDTH = 176, SCREENHEIGHT = 208;
	public boolean loaded;
	private boolean alternate = false;
	
	public Image2(String name, int _px, int _py, boolean load) {
		fileName = name;
		px = _px;
		py = _py;
		im = null;
		loaded = false;
		if(load) 
		{
			load();
		}
		
	}

	/**
	 * dy follows the doubled row count only after the next load().
	 */
	public void NokiaFlip() {
		py = py << 1;
	}

	public void deLoad() {
		im = null;
		loaded = false;
	}

	public void draw(Graphics g, int x, int y, int p) {

		if (!loaded)
			load();
		if (!loaded)
			return;

		int _x = 0, _y = 0;

		if ((p & (Graphics.BOTTOM)) != 0)
			_y = (SCREENHEIGHT - dy);
		if ((p & (Graphics.RIGHT)) != 0)
			_x = (SCREENWIDTH - dx);

		// bit 2 centres horizontally, bit 1 vertically
		if ((p & (Graphics.VCENTER)) != 0)
			_x = ((SCREENWIDTH - dx) / 2);
		if ((p & (Graphics.HCENTER)) != 0)
			_y = ((SCREENHEIGHT - dy) / 2);

		draw(g, _x + x, _y + y);
	}

	public void draw(Graphics g, int x, int y) {
		if (!loaded)
			load();
		if (!loaded)
			return;

		g.setClip(x, y, wi, he);
		g.drawImage(im, x, y, 0);
	}

	public void drawCentered(Graphics g, int x, int y, int fra) {
		drawFrame(g, x - (dx >> 1), y - (dy >> 1), fra);
	}

	public void drawCentered(Graphics g, int x, int y) {
		draw(g, x - (dx >> 1), y - (dy >> 1));
	}

	public void drawFrame(Graphics g, int x, int y, int frame) {

		if (!loaded)
			load();
		if (!loaded)
			return;

		g.setClip(x, y, dx, dy);

		// Frames run row by row: px 4 and 16 px frames put frame 6 at column 2, row 1, so the
		// sheet is drawn 32 px left and 16 px up and the clip shows only that frame.
		int u = frame % px;
		if (u < 0)
			u = -u;
		int v = (frame / px);

		x -= (u * dx);
		y -= (v * dy);


		if(alternate)
			g.drawImage(im2, x, y, 0);
		else
			g.drawImage(im, x, y, 0);
	}

	public void drawFrame(Graphics g, int x, int y, int frame, int p) {

		if (!loaded)
			load();
		if (!loaded)
			return;

		int _x = 0, _y = 0;

		if ((p & (Graphics.BOTTOM)) != 0)
			_y = (SCREENHEIGHT - dy);
		if ((p & (Graphics.RIGHT)) != 0)
			_x = (SCREENWIDTH - dx);

		// bit 2 centres horizontally, bit 1 vertically
		if ((p & (Graphics.VCENTER)) != 0)
			_x = ((SCREENWIDTH - dx) / 2);
		if ((p & (Graphics.HCENTER)) != 0)
			_y = ((SCREENHEIGHT - dy) / 2);

		drawFrame(g, _x + x, _y + y, frame);
	}

	public boolean load() {
		try {
			im = Image.createImage(fileName);
			wi = im.getWidth();
			he = im.getHeight();

			dx = wi / px;
			dy = he / py;
			loaded = true;
		} catch (Exception e) {
			System.out.println("ERROR: chargement d'Image: " + fileName);
			loaded = false;
		}
		return loaded;
	}

 
}
