/*
 * Stand-in for Nokia's device API class com.nokia.mid.ui.FullCanvas, which no package registry
 * serves. It is a plain MIDP 2.0 Canvas that asks for the whole screen; the game uses only its
 * constructor.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
