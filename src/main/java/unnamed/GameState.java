package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * GameCanvas calls start() right after creation and dispose() before the replacement is created;
 * update runs only while unpaused and not in the first frame after resume.
 */
public interface GameState {
    /**
     * Initialization for the state. Called right after the state has been
     * created by the GameCanvas, e.g. to load resources.
     */
    void start();
    /**
     * Dispose method for a game state.
     * This method is called each time a GameCanvas decides that the
     * current state needs to be changed.
     */
    void dispose();
    /**
     * A method called periodically by the main loop.
     * @param step time elapsed since the last update, in 16.16
     *          fixed-point seconds
     * @returns the ID of the state to switch to, or -1 if the state
     *          remains the same.
     */
    int  update(int step);
    /**
     * Render the state.
     * @param g graphics object used for rendering
     */
    void render(Graphics g);

    /**
     * Render the state while a transition to a new state is in progress.
     * @param g graphics object used for rendering
     */
    void renderPaused(Graphics g);
    
    /**
     * pause this state.
     */
    void onPause();
    /**
     * resume this state.
     */
    void onResume();
}
