package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu state.
 */
public class MenuState extends MenuScreen {
    private Image background;

    
    public MenuState(GameCanvas app){
        super.app = app;
    }
    
    
    public void start() {
        super.start();
        // generate the main menu
        progress = 32768;
        try {
            // If loading fails, background stays null and render's drawImage throws, which paint
            // swallows.
            background = ((AssetGame)super.app).assets.getImage(0);
        } catch (Exception ex) {
        }
        SubMenu playMenu = null;
        progress = 45056;
        // with a saved game, PLAY opens a submenu to continue or start anew
        if (settings.savedGame != null) {
            // Ids 101 to 104 are acted on in update below; others go to handleKey.
            playMenu = new SubMenu("PLAY", 2);
            playMenu.addItem(new MenuItem("CONTINUE", 102));
            playMenu.addItem(new MenuItem("NEW GAME", 101));
            playMenu.addItem(new MenuItem("BACK", -100));
        }
        progress = 53248;
        menu = new SubMenu("", 2);
        if (playMenu != null) {
            menu.addItem(playMenu);
        } else {
            menu.addItem(new MenuItem("PLAY", 101));
        }
        menu.addItem(new MenuItem("HELP", 103));
        menu.addItem(menuOptions);
        menu.addItem(new MenuItem("EXIT", 104));
        // play music
        progress = 61440;
        player.selectMelody(0);
        musicDelay = 16384;
        musicRepeats = 1;
        progress = 65537;
    }

    public int update(int deltaTime) {
        // process input and delegate to other menu scenes
        tick(deltaTime);
        int choice = menu.handleInput(keys, deltaTime);
        // process top-levels
        switch (choice) {
            case 104: // exit
                super.app.quit();
                break;
            case 101: // new game
                Settings.continueGame = false;
                // GameCanvas sends every requested transition to state 2; Settings.continueGame and
                // settings.tutorial carry which choice was made.
                super.app.requestTransition();
                break;
            case 102: // continue
                Settings.continueGame = true;
                super.app.requestTransition();
                break;
            case 103: // help
                Settings.continueGame = false;
                settings.tutorial = true;
                super.app.requestTransition();
                break;
            default:
                handleKey(choice);
                break;
        }
        // Always -1, so this state is left only through requestTransition or quit.
        return -1;
    }

    public void render(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        menu.render(g, 145, 148, 20);
    }

    public void onPause() {
        player.stop();
    }

    public void onResume() {
        if (settings.volume > 0) {
            musicDelay = 8192;
        }
    }

}
