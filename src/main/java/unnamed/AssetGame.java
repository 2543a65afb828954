package unnamed;

import javax.microedition.lcdui.Image;

/**
 * user interface game stuff
 */
public class AssetGame extends GameCanvas {
	// resource cache and the archive holding this application's data like
	// images and font widths.
	public ResourceCache assets;
	/**
	 * Field initializers run after super(), so the loop thread is already running while the
	 * archive loads.
	 */
	public ResourceArchive archive = new ResourceArchive("b", 64 * 1024);

	public AssetGame() {
		super();
		// load the fonts and register them in the cache
		assets = new ResourceCache(archive);
		Image menuFontImage0 = assets.getImage(16);
		Image menuFontImage1 = assets.getImage(15);
		Image textFontImage = assets.getImage(18);
		byte[] menuFontWidths0 = assets.getBytes(17);
		// Index 17 again, so the cache hands back the same array: both menu fonts share one width
		// table.
		byte[] menuFontWidths1 = assets.getBytes(17);
		byte[] textFontWidths = assets.getBytes(19);

		assets.put("fontMenuNormal", new BitmapFont(menuFontImage0,
				menuFontWidths0));
		assets.put("fontMenuActive", new BitmapFont(menuFontImage1,
				menuFontWidths1));
		assets.put("fontBody", new BitmapFont(textFontImage, textFontWidths));
		// Every TextFrame created after this is 14 plus a whole number of 10-pixel steps wide and
		// high.
		TextFrame.leftBorder = 7;
		TextFrame.stepX = 10;
		TextFrame.rightBorder = 7;
		TextFrame.topBorder = 7;
		TextFrame.stepY = 10;
		TextFrame.bottomBorder = 7;
	}

	/**
	 * @param nextID -
	 *            1 for the menu, 2 for the tutorial screen, anything else
	 *            for the game scene
	 */
	public GameState createState(int nextID) {
		GameState next = null;
		switch (nextID) {
		case 1:
			next = new MenuState(this);
			break;
		case 2:
			next = new TutorialScreen(this);
			break;
		// Any other id, including 0 from the first frame, builds a GameScene.
		default:
			next = new GameScene(this);
			break;
		}
		return next;
	}
}
