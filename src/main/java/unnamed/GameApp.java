package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet skeleton: builds the game's canvas once and shows it.
 */
public abstract class GameApp extends MIDlet {

    private GameCanvas canvas;

    /**
     * Called once; the canvas starts its own loop thread.
     */
    public abstract GameCanvas createCanvas();

    public void startApp() {
        // startApp runs again after every pause, and must not build a second canvas.
        if (canvas == null) {
            canvas = createCanvas();
        }
        GameCanvas.setApp(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
