/*
 * Stand-in for the Nokia UI API's full-screen canvas, which no package registry serves; only what
 * the game uses. On a Nokia phone the phone's own class is used instead.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
