package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An abstract class providing the skeleton for all derived classes.
 *
 * It runs the main loop in its own thread, guards the current
 * GameState-derived object, switches to a new one when the current state
 * requests it, forwards pause and resume events to the state and keeps track
 * of the keys held down.
 *
 * Derived classes create the states through createState().
 */
public abstract class GameCanvas extends FullCanvas implements Runnable {

    /**
     * The loop thread of execution.
     */
    private Thread loopThread;
    /**
     * The current application state.
     */
    private GameState state;
    /**
     * A back buffer used for rendering graphics onto and from which we bulk
     * draw everything at once; when null, drawing goes to the screen.
     */
    private Image backBuffer;
    /**
     * Key mask variable. Keep track of the keys pressed down at any one time.
     * Upon a keyPressed event the respective bit is set, and on a keyReleased
     * the bit is cleared.
     */
    public int keys = 0x00;
    /**
     * True while a new state is being created; paint then uses
     * renderPaused().
     */
    private boolean changingState;
    /**
     * A variable keeping track of whether the scene is paused or active.
     */
    private boolean paused = true;
    /**
     * A state transition request pending? When the loop thread detects this
     * variable to be set to true, it will terminate the current
     * GameState-derived object and create a new one, initializing it at last.
     */
    private boolean pendingTransition = false;
    /**
     * Frames to skip after resuming before the state is updated again.
     */
    private int pauseFrames = 0;
    /**
     * time elapsed since current state has been started, in 16.16
     * fixed-point seconds
     */
    public int elapsed;
    /**
     * main game class.
     */
    private static GameApp app;
    /**
     * Shared random number generator.
     */
    public static Random random;

    /**
     * Initialize the application and start the loop thread.
     */
    public GameCanvas() {
        // backBuffer is never assigned anything but null, so paint always draws straight to the
        // screen.
        backBuffer = null;
        random = new Random();
        loopThread = new Thread(this);
        // The loop starts before any subclass constructor has finished; it is held back only by
        // paused, which stays true until resume().
        loopThread.start();
    }

    public void showNotify() {
        // Without setApp, show and hide events are ignored and the loop never gets past its
        // initial wait.
        if (app != null) {
            resume();
        }
    }

    public void hideNotify() {
        if (app != null) {
            pause();
        }
    }

    public static void setApp(GameApp app) {
        GameCanvas.app = app;
    }

    /**
     * Instruct this GameCanvas to request transition to a new state.
     */
    public void requestTransition() {
        pendingTransition = true;
    }

    /**
     * Pause this GameCanvas and notify the current state.
     */
    public void pause() {
        paused = true;
        if (state != null) {
            state.onPause();
        }
    }

    /**
     * Resume this GameCanvas and notify the current state.
     */
    public void resume() {
        // With the loop's decrement, exactly one frame passes before update runs again.
        pauseFrames = 1;
        paused = false;
        if (state != null) {
            state.onResume();
        }
    }

    /**
     * Dispose the current state and end the application.
     */
    public void quit() {
        // app must be supplied through setApp, else the call throws.
        if (state != null) {
            state.dispose();
        }
        app.notifyDestroyed();
    }

    /**
     * The execution entry point - the main loop lives here.
     *
     * It updates the current state with the elapsed time, switches to a new
     * state when the current one returns a state id other than -1 (or a
     * transition was requested), and repaints the screen after every step.
     */
    public void run() {

        long startTime, endTime, deltaTime;
        // The wait below counts toward the first delta, which the 400 ms clamp then caps.
        startTime = System.currentTimeMillis();
        // loop waiting for paused condition goes away
        while (paused) {
            Thread.yield();
        }

        // main loop
        for (;;) {
            // Any exception, including one from update or createState, is dropped and the loop
            // carries on with the next frame.
            try {
                endTime = System.currentTimeMillis();
                deltaTime = endTime - startTime;
                // Frames run at most every 16 ms. In 16.16 seconds, 16 ms is (16 << 16) / 1000 =
                // 1048 and the 400 ms cap is 26214.
                if (deltaTime > 15) {
                    // ok, we have waited more than 15mSecs
                    if (deltaTime > 400) {
                        // prevent the model from exploding - clamp the time
                        // elapsed if it exceeds a reasonable threshold
                        deltaTime = 400;
                    }
                    startTime = endTime;
                    // Stays 0 if no state exists yet, so the first frame after resume creates
                    // state 0.
                    int transitionTo = 0;
                    if (pendingTransition) {
                        // caller elected to start a transition
                        // switch the scene here
                        transitionTo = 2;
                        pendingTransition = false;
                    } else if (paused) {
                        // do nothing, the game is paused
                        transitionTo = -1;
                    } else if (pauseFrames == 0) {
                        // update state with the elapsed time in 16.16
                        // fixed-point seconds
                        transitionTo = state.update((int) ((deltaTime << 16) /
                                1000));
                        // elapsed is a signed 16.16 int, so it overflows after about 32768 seconds
                        // in one state.
                        elapsed += (int) ((deltaTime << 16) / 1000);

                        //
                        // after each frame being processed the VM is given
                        // an opportunity to reclaim the objects that are no
                        // longer used
                        //
                        System.gc();
                    } else {
                        // we just switched to active mode
                        // we want a pause screen for at least one frame
                        if (state != null) {
                            transitionTo = -1;
                        }
                        pauseFrames--;
                    }
                    if (transitionTo != -1) {
                        // keeps the screen repainting while the new state
                        // is being created
                        final class TimerThread extends Thread {
                            private Canvas canvas = GameCanvas.this;
                            private boolean running = true;

                            /**
                             * Repaints about every 16 ms while the loop thread disposes and
                             * creates states; paint then uses renderPaused.
                             */
                            public void run() {
                                while (running) {
                                    canvas.repaint();
                                    canvas.serviceRepaints();
                                    try {
                                        Thread.sleep(16);
                                    } catch (Exception ex) {
                                    }
                                }
                            }

                            public void end() {
                                running = false;
                            }
                        }
                        TimerThread t = new TimerThread();
                        changingState = true;
                        t.start();
                        // Lets the timer thread start before the blocking dispose and create.
                        Thread.yield();
                        if (state != null) {
                            state.dispose();
                            state = null;
                            // The old state is released and collected before the new one is built,
                            // so both are never held at once.
                            System.gc();
                        }
                        // From here the timer can call renderPaused on the new state before its
                        // start() returns, so renderPaused has to cope with an unstarted state.
                        state = createState(transitionTo);
                        state.start();
                        // reset the elapsed time for the new state
                        elapsed = 0;
                        // end() only clears a flag; the timer may still repaint once more after
                        // changingState turns false.
                        t.end();
                        changingState = false;
                    }
                    // done, request a screen repaint and wait for it
                    repaint();
                    // serviceRepaints blocks until paint has run, so repaints never pile up behind
                    // the loop.
                    serviceRepaints();
                } else {
                    // wait about 1ms
                    Thread.sleep(1);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Do the real rendering on a backbuffer ready to be then bulked onto the
     * screen at once
     */
    public void paint(Graphics frontBuffer) {
        try {
            Graphics g = null;
            if (backBuffer != null) {
                g = backBuffer.getGraphics();
            }

            // fall back to the screen when there is no back buffer
            if (g == null) {
                g = frontBuffer;
            }
            // state is null between disposing the old state and creating the new one, and then
            // nothing is drawn.
            if (state != null) {
                // tell the state to draw itself
                if (changingState) {
                    state.renderPaused(g);
                } else {
                    state.render(g);
                }
            }
            if (backBuffer != null) {
                // dump everything to the screen at once
                frontBuffer.drawImage(backBuffer, 0, 0,
                        Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception x) {
            // ignore
        }
    }

    public void keyPressed(int keyCode) {
        // Digit keys are matched before game actions, so a digit that the device also maps to an
        // action sets only its digit bit. Digits 1 to 9 use 0x10 << n, and 0 uses 0x4000.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                keys |= 0x40;
                break;
            case Canvas.KEY_NUM8:
                keys |= 0x1000;
                break;
            case Canvas.KEY_NUM4:
                keys |= 0x100;
                break;
            case Canvas.KEY_NUM6:
                keys |= 0x400;
                break;
            case Canvas.KEY_NUM5:
                keys |= 0x200;
                break;
            case Canvas.KEY_NUM0:
                keys |= 0x4000;
                break;
            case Canvas.KEY_NUM1:
                keys |= 0x20;
                break;
            case Canvas.KEY_NUM3:
                keys |= 0x80;
                break;
            case Canvas.KEY_NUM7:
                keys |= 0x800;
                break;
            case Canvas.KEY_NUM9:
                keys |= 0x2000;
                break;
            case Canvas.KEY_STAR:
                keys |= 0x8000;
                break;
            case Canvas.KEY_POUND:
                keys |= 0x10000;
                break;
            case -6: // left soft key:
                keys |= 0x20000;
                break;
            case -7: // right soft key:
                keys |= 0x40000;
                break;
            default:
                // Translate Game Action
                int gameAction = getGameAction(keyCode);
                switch (gameAction) {
                    case Canvas.UP:
                        keys |= 0x2;
                        break;
                    case Canvas.DOWN:
                        keys |= 0x1;
                        break;
                    case Canvas.LEFT:
                        keys |= 0x8;
                        break;
                    case Canvas.RIGHT:
                        keys |= 0x4;
                        break;
                    case Canvas.FIRE:
                        keys |= 0x10;
                        break;
                }
            }
    }

    public void keyReleased(int keyCode) {
        // Must clear exactly the bits keyPressed sets, or a key stays held.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                keys &= ~0x40;
                break;
            case Canvas.KEY_NUM8:
                keys &= ~0x1000;
                break;
            case Canvas.KEY_NUM4:
                keys &= ~0x100;
                break;
            case Canvas.KEY_NUM6:
                keys &= ~0x400;
                break;
            case Canvas.KEY_NUM5:
                keys &= ~0x200;
                break;
            case Canvas.KEY_NUM0:
                keys &= ~0x4000;
                break;
            case Canvas.KEY_NUM1:
                keys &= ~0x20;
                break;
            case Canvas.KEY_NUM3:
                keys &= ~0x80;
                break;
            case Canvas.KEY_NUM7:
                keys &= ~0x800;
                break;
            case Canvas.KEY_NUM9:
                keys &= ~0x2000;
                break;
            case Canvas.KEY_STAR:
                keys &= ~0x8000;
                break;
            case Canvas.KEY_POUND:
                keys &= ~0x10000;
                break;
            case -6: // left soft key:
                keys &= ~0x20000;
                break;
            case -7: // right soft key:
                keys &= ~0x40000;
                break;
            default:
                // Translate Game Action
                int gameAction = getGameAction(keyCode);
                switch (gameAction) {
                    case Canvas.UP:
                        keys &= ~0x2;
                        break;
                    case Canvas.DOWN:
                        keys &= ~0x1;
                        break;
                    case Canvas.LEFT:
                        keys &= ~0x8;
                        break;
                    case Canvas.RIGHT:
                        keys &= ~0x4;
                        break;
                    case Canvas.FIRE:
                        keys &= ~0x10;
                        break;
                }
            }
    }

     /**
      * Must not return null; the loop calls start() on the result at once.
      */
     public abstract GameState createState(int stateId);

}
