// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package registry serves:
// only what the game uses, a Canvas that covers the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
