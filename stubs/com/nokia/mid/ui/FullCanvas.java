// Stand-in for the Nokia UI API's FullCanvas, which no registry here serves: a Canvas that takes
// the whole screen. GameCanvas and SplashScreen use only what Canvas already has.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
