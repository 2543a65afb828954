/*
 * Runs the play screen of a block-breaking game. A ball knocks tiles out of a three-row,
 * eight-column grid while a countdown runs, and an optional scripted tutorial moves a cursor and
 * text boxes over the same play. start loads images, fills the grid, builds the pause menu and
 * restores a saved game when continuing. Each frame, update runs the tutorial script, the scenery,
 * the pause menu, the ball, the countdown, game over and collisions in that order, and render
 * draws the result. Most timing and positions are 16.16 fixed point with 65536 as one unit, and
 * the save and load pair must keep the same byte layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on the inherited app, keys, menu, settings and player fields. start must run before
 * update or render because it allocates the grid, ball, menu and images they use.
 */
public class TutorialScreen extends MenuScreen {
	/**
	 * Menu action codes returned by menu.handleInput and handled in update's paused branch.
	 */
	private static final int OPT_RESUME 		 = 201;
	private static final int OPT_SAVE_QUIT 		 = 202;
	private static final int OPT_QUIT			 = 203;
	private static final int OPT_TUTORIAL_SKIP   = 204;

	/**
	 * Tutorial opcodes. Each script row holds one opcode, and WAIT_TIME, SET_TEXT, JUMP and IF
	 * also read an operand from the second slot.
	 */
	private static final int TUTORIAL_CURSOR_IN     = 1;
	private static final int TUTORIAL_CURSOR_OUT    = 2;
	private static final int TUTORIAL_WAIT_SLOW	    = 3;
	private static final int TUTORIAL_SHOW_INFO	    = 4;
	private static final int TUTORIAL_WAIT_FOR_CLEAR= 5;
	private static final int TUTORIAL_WAIT_FOR_REL	= 6;
	private static final int TUTORIAL_WAIT_FOR_ANY	= 7;
	private static final int TUTORIAL_WAIT_FOR_ANYR	= 8;
	private static final int TUTORIAL_WAIT_GROUND	= 9;
	private static final int TUTORIAL_WAIT_TIME	    = 10;
	private static final int TUTORIAL_START_TIMER	= 11;
	private static final int TUTORIAL_SET_TEXT	    = 12;
	private static final int TUTORIAL_NEXT_TEXT	    = 13;
	private static final int TUTORIAL_ACTIVATE	    = 14;
	private static final int TUTORIAL_DEACTIVATE	= 15;
	private static final int TUTORIAL_JUMP	        = 16;
	private static final int TUTORIAL_IF		    = 17;
	private static final int TUTORIAL_WAIT_3ROWS	= 18;
	private static final int TUTORIAL_TIME_BLOCK_ROW= 19;
	private static final int TUTORIAL_WAIT_POPUP	= 20;
	private static final int TUTORIAL_INF_TIME		= 21;
	private static final int TUTORIAL_END_SLOW		= 22;
	private static final int TUTORIAL_HALT			= 999;
	
	private SpriteSheet blockSheet;
	private BouncingBall ball;
	private Image bgFar, bgNear;
	/**
	 * Scroll offsets of the two background layers in 16.16 pixels, wrapped at 208 pixels, the
	 * height at which render repeats them.
	 */
	private int bgScrollFar = 0;
	private int bgScrollNear = 0;
	/**
	 * Background colour, blended each frame from neighbouring TutorialData.colors entries.
	 * palettePos is the 16.16 position through that palette and wraps at one unit.
	 */
	private int bgColor;
	private int palettePos = 0;
	
	private Image hudImage;
	private DigitRenderer digitDisplay;
	private BitmapFont bodyFont = null;
	
	private boolean paused = false;
	private Image pieceImage, pauseBox, textBuffer;
	
	/**
	 * Laid-out size of the last tutorial text frame drawn into textBuffer; render clips to this
	 * size when showing it.
	 */
	private int pieceWidth, pieceHeight, currentPiece;
	private boolean waitingForInput = false;
	/**
	 * Cursor glide state: start and target points, current position, and moveProgress running from
	 * 0 to 65536. At 65536 the glide is finished and the cursor is idle.
	 */
	private int startX = 0, startY = 0, targetX = 0, targetY = 0;
	private int cursorX = 0, cursorY = 0, moveProgress = 0;
	/**
	 * scriptPc indexes script. savedPc and savedPiece hold where to return after the low-time
	 * detour at step 64.
	 */
	private int scriptPc, savedPc, savedPiece;
	
	private SpriteSheet arrowSprite;
	
	/**
	 * gameOver is set once time has run out and the ball lands. message scrolls left, using
	 * messageTimer as its 16.16 x position.
	 */
	private boolean gameOver = false;
	private String message = null;
	private int messageTimer;
	
	private final int tileEmpty = 0;
	private final int tileSingle = 1;
	private final int tileDouble = 2;
	private final int tileTriple = 3;
	private final int tileQuad = 4;
	
	private final int dirNone = 0;
	private final int dirLeft = 1;
	private final int dirRight = 2;
	private final int dirDown = 3;
	
	/**
	 * Three rows of eight tile codes. Row 0 is the top, row 2 is the bottom row that gets cleared,
	 * and each cell is 22 by 11 pixels.
	 */
	private int[][] grid;
	
	/**
	 * One animator per row; render uses its value as the sprite frame for that row's time blocks.
	 */
	private Oscillator[] rowAnimators;
	
	/**
	 * Each hit scores multiplier times the row's value. multiplier grows with every hit and drops
	 * back to 1 whenever the ball is on the ground.
	 */
	private int multiplier = 1;
	/**
	 * 16.16 lift of the rows; 65536 raises them by a full 11 pixel row. It is added when a row
	 * clears and decays in update.
	 */
	private int shake = 0;
	private int score = 0;
	private int rowsCleared = 0;
	/**
	 * Remaining and played time, both 16.16 with 65536 per displayed second. elapsed also sets
	 * generateRow's difficulty and, after game over, times the end screen.
	 */
	private int timeLeft;
	private int elapsed = 0;
	
	/**
	 * Floating "+Ns" text after a time block. popupY is 16.16 and drifts down while popupTimer
	 * counts down from four units.
	 */
	private int popupX, popupY, popupTimer = 0;
	private String popupText = "";
	
	/**
	 * Tutorial program, run one command per frame by update. Steps 10 to 25 form a retry loop:
	 * TUTORIAL_IF at 23 jumps to 26 once any point is scored, otherwise text 3 is set and step 25
	 * jumps back to 10. Step 63 halts by asking the app to transition.
	 */
	private final int[][] script = {
		// steps 0 - 9
		{TUTORIAL_CURSOR_IN}, {TUTORIAL_WAIT_SLOW}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_NEXT_TEXT},
		{TUTORIAL_CURSOR_IN}, {TUTORIAL_WAIT_SLOW}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_NEXT_TEXT},
		// step 10
		{TUTORIAL_CURSOR_IN}, {TUTORIAL_WAIT_SLOW}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_WAIT_FOR_REL},
		{TUTORIAL_ACTIVATE}, {TUTORIAL_CURSOR_OUT}, {TUTORIAL_WAIT_FOR_ANY}, {TUTORIAL_WAIT_FOR_ANYR}, {TUTORIAL_START_TIMER},
		// step 20
		{TUTORIAL_WAIT_TIME, 32768}, {TUTORIAL_WAIT_GROUND}, {TUTORIAL_DEACTIVATE}, {TUTORIAL_IF, 26}, {TUTORIAL_SET_TEXT, 3},
		{TUTORIAL_JUMP, 10}, {TUTORIAL_SET_TEXT, 4}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_WAIT_SLOW}, {TUTORIAL_SHOW_INFO},
		// step 30
		{TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_WAIT_FOR_REL}, {TUTORIAL_ACTIVATE}, {TUTORIAL_CURSOR_OUT}, {TUTORIAL_WAIT_3ROWS},
		{TUTORIAL_WAIT_GROUND}, {TUTORIAL_DEACTIVATE}, {TUTORIAL_NEXT_TEXT}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_TIME_BLOCK_ROW},
		// step 40
		{TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_WAIT_FOR_REL}, {TUTORIAL_CURSOR_OUT}, {TUTORIAL_ACTIVATE},
		{TUTORIAL_WAIT_POPUP}, {TUTORIAL_WAIT_GROUND}, {TUTORIAL_NEXT_TEXT}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_SHOW_INFO},
		// step 50
		{TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_NEXT_TEXT}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR},
		{TUTORIAL_NEXT_TEXT}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_NEXT_TEXT},
		// step 60
		{TUTORIAL_CURSOR_IN}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_HALT},
		// step 64: entered when the time runs low
		{TUTORIAL_SET_TEXT, 10}, {TUTORIAL_CURSOR_IN}, {TUTORIAL_SHOW_INFO}, {TUTORIAL_WAIT_FOR_CLEAR}, {TUTORIAL_INF_TIME},
		{TUTORIAL_CURSOR_OUT}, {TUTORIAL_END_SLOW},
	};
	
	/**
	 * Only stores the canvas; all loading waits for start.
	 */
	public TutorialScreen(GameCanvas canvas) {
		super.app = canvas;
	}

	/**
	 * Loads assets and builds the grid, row animators, pause menu and ball, picks music, and when
	 * continuing restores the saved game in a paused state. progress rises in 16.16 steps from one
	 * half to 65537, one past a full unit, as each stage completes.
	 */
	public void start() {
	    super.start();
		
	    super.progress = 32768;
		
		// The tutorial gets 299 seconds (19595264 = 299 << 16) and a normal game gets 60 (3932160
		// = 60 << 16).
		timeLeft = settings.tutorial ? 19595264 : 3932160;
		bgColor = TutorialData.colors[0];
		
		SpriteSheet ballSheet = null;
		Image pauseFrameImage = null;
		ResourceCache assets = ((AssetGame)app).assets;
		
		try {
			this.bgFar = assets.getImage(1);
			this.bgNear = assets.getImage(2);
			this.hudImage = assets.getImage(3);
			super.progress = 33792;
	
			pauseFrameImage = assets.getImage(9);
			this.pieceImage = assets.getImage(8);
			this.pauseBox = assets.createBlankImage("p", 140, 60);
			this.textBuffer = assets.createBlankImage("t", 144, 124);
			super.progress = 34816;
	
			this.blockSheet = new SpriteSheet(assets.getImage(6), 22);
			this.digitDisplay = new DigitRenderer(assets.getImage(4), 6);
			super.progress = 35840;
			
			ballSheet = new SpriteSheet(assets.getImage(5), 18);
			this.arrowSprite = new SpriteSheet(assets.getImage(12), 14);
			super.progress = 36864;
		} catch (Exception ex) {
			
		}
		// The cached font's spacing is set here, before any text is measured or drawn with it.
		this.bodyFont = (BitmapFont) assets.get("fontBody");
		this.bodyFont.charSpacing = 0;
		this.bodyFont.spaceWidth = 3;
		
		super.progress = 40960;
		// The ball reads input from the inherited keys object itself.
		this.ball = new BouncingBall(super.keys, ballSheet, this.arrowSprite);

		this.grid = new int[3][];
		rowAnimators = new Oscillator[3];
		super.progress = 45056;
		
		// Every row starts filled through generateRow. Row slot's animator gets 98304 * (3 - slot)
		// as its third argument: 4.5, 3.0 and 1.5 units for rows 0, 1 and 2.
		for (int slot = 0; slot < 3; slot++) {
			this.grid[slot] = new int[8];
			generateRow(slot);
			
			rowAnimators[slot] = new Oscillator();
			rowAnimators[slot].configure(1, 2, 98304 * (3 - slot), 2);
		}
		
		super.progress = 49152;
		super.menu = new SubMenu("", 2);
		// The tutorial menu offers SKIP instead of saving. The normal menu nests SAVE GAME and
		// DON'T SAVE under QUIT, and BACK's -100 is passed on to handleKey.
		if (settings.tutorial) {
			super.menu.addItem(new MenuItem("RESUME", OPT_RESUME));
			super.menu.addItem(new MenuItem("SKIP", OPT_TUTORIAL_SKIP));
			super.menu.addItem(new MenuItem("QUIT", OPT_QUIT));
		} else {
			SubMenu quitMenu = new SubMenu("QUIT", 2);
			quitMenu.addItem(new MenuItem("SAVE GAME", OPT_SAVE_QUIT));
			quitMenu.addItem(new MenuItem("DON'T SAVE", OPT_QUIT));
			quitMenu.addItem(new MenuItem("BACK", -100));

			super.menu.addItem(new MenuItem("RESUME", OPT_RESUME));
			super.menu.addItem(super.menuOptions);
			super.menu.addItem(quitMenu);
		}
		
		super.progress = 53248;
		// TextFrame borders are static. 5 pixel borders are set only to draw the pause frame once
		// into pauseBox, then 7 pixel borders are set for the tutorial frames drawn later, so this
		// order must be kept.
		TextFrame.leftBorder = 5; TextFrame.stepX = 10; TextFrame.rightBorder = 5;
		TextFrame.topBorder = 5; TextFrame.stepY = 10; TextFrame.bottomBorder = 5;
		new TextFrame(pauseFrameImage, 140, 60).draw(this.pauseBox.getGraphics(), 0, 0, 17);
		TextFrame.leftBorder = 7; TextFrame.stepX = 10; TextFrame.rightBorder = 7;
		TextFrame.topBorder = 7; TextFrame.stepY = 10; TextFrame.bottomBorder = 7;
		
		super.progress = 57344;
		// The tutorial starts the script at step 0 with the ball inactive and the cursor at its
		// home point. A normal game instead queues the high-score message at x = 176 (11534336 =
		// 176 << 16), the screen's right edge.
		if (settings.tutorial) {
			this.currentPiece = 0;
			this.scriptPc = 0;
			ball.deactivate();
			
			this.cursorX = TutorialData.cursorHome.x;
			this.cursorY = TutorialData.cursorHome.y;
		} else {
			message = WrappedText.replaceAll(
					"Current high-score is ~{HighScore}", 
					"~{HighScore}", 
					settings.highScore + "");
			messageTimer = 11534336;
		}
		
		super.progress = 61440;
		// The 16-bit random value modulo 2 selects melody 2 or 3.
		player.selectMelody(2 + (GameCanvas.random.nextInt() & 0xffff) % 2);
		super.musicDelay = 1;
		super.musicRepeats = -1;
		
		// One tick runs before a saved game is restored. Loading then overwrites the grid, score
		// and timers and leaves the screen paused with the ball inactive, so play resumes from the
		// menu.
		tick(1);
		if (Settings.continueGame) {
			loadState();
			this.paused = true;
			super.fillImage = super.iconImage;
			this.ball.deactivate();
		}
		super.progress = 65537;
	}
	
	/**
	 * Renders the text for currentPiece into textBuffer. Each frameRects row holds x, y, width,
	 * height and flags. Width and height go to TextFrame, whose laid-out size is kept for render's
	 * clip.
	 */
	private void drawTutorialPiece() {
		int x = 0, y = 0;
		int frameWidth = TutorialData.frameRects[currentPiece][2];
		int frameHeight = TutorialData.frameRects[currentPiece][3];
		int flags = TutorialData.frameRects[currentPiece][4];
		
		TextFrame frame = new TextFrame(
				this.pieceImage, 
				TutorialData.tutorialTexts[currentPiece], 
				bodyFont, frameWidth, frameHeight, 2);
		pieceWidth = frame.width;
		pieceHeight = frame.height;

		// Bits 2 and 4 shift the drawing x by half or all of the frame width, and 0x20 and 0x40 do
		// the same for y. The shifted point is passed to draw with the same flags, and render
		// copies only the top-left pieceWidth by pieceHeight of the buffer.
		if ((flags & 2) != 0) 
			x += pieceWidth >> 1;
		else if ((flags & 4) != 0) 
			x += pieceWidth;

		if ((flags & 0x20) != 0) 
			y += pieceHeight >> 1;
		else if ((flags & 0x40) != 0) 
			y += pieceHeight;
		
		frame.draw(this.textBuffer.getGraphics(), x, y, flags);		
	}
	
	/**
	 * Refills one grid row. Tutorial rows are all single tiles; a negative row means row 0 with a
	 * time block at column 4, as used by TUTORIAL_TIME_BLOCK_ROW. In normal play the row made
	 * right after each 50th clear is all triples, and other rows are singles with at most one
	 * double or triple.
	 */
	private void generateRow(int row) {
		if (settings.tutorial) {
			boolean special = false;
			if (row < 0) {
				row = 0;
				special = true;
			}
				
			for (int col = 0; col < 8; col++) {
				this.grid[row][col] = tileSingle;
			}
			if (special) {
				this.grid[row][4] = tileDouble;
			}
			return;
			
		} else if ((rowsCleared % 50) == 0 && rowsCleared > 0) {
			// After 720 seconds played (47185920 = 720 << 16), each triple becomes a single when a
			// random value from 0 to 299 is below the seconds past 720. At 870 seconds about half
			// revert, and from 1020 seconds every cell does.
			for (int col = 0; col < 8; col++) {
				this.grid[row][col] = tileTriple;
				if (elapsed > 47185920 && 
						((300 * (GameCanvas.random.nextInt() & 0xffff)) >> 16) < 
						((elapsed - 47185920) >> 16)) {
					this.grid[row][col] = tileSingle;
				}
			}
			return;
		}

		for (int col = 0; col < 8; col++) {
			this.grid[row][col] = tileSingle;
		}

		// (n * (random & 0xffff)) >> 16 scales a 16-bit random value to 0..n-1. Here it picks one
		// column, a 1 in 10 roll for a triple instead of a double, and a 0..99 percentage.
		int col = (8 * (GameCanvas.random.nextInt() & 0xffff)) >> 16;
		int roll = (10 * (GameCanvas.random.nextInt() & 0xffff)) >> 16;
		int kind = tileDouble;
		if (roll == 0) {
			kind = tileTriple;
		}

		int chance = (100 * (GameCanvas.random.nextInt() & 0xffff)) >> 16;

		// The special tile's odds fall with time played: always under 60 seconds, 65% under 120,
		// 35% under 180, 25% under 600, and 10% after that.
		if (elapsed < 3932160) {
			this.grid[row][col] = kind;
		} else if (elapsed < 7864320) {
			if (chance < 65) 
				this.grid[row][col] = kind;
		} else if (elapsed < 11796480) {
			if (chance < 35)
				this.grid[row][col] = kind;
		} else if (elapsed < 39321600) {
			if (chance < 25)
				this.grid[row][col] = kind;
		} else {
			if (chance < 10)
				this.grid[row][col] = kind;
		}
	}

	/**
	 * Leaving the screen turns tutorial mode off and records a higher score, tutorial scores
	 * included, before the superclass cleans up.
	 */
	public void dispose() {
		settings.tutorial = false;
		if (score > settings.highScore) {
			settings.highScore = score;
		}
		super.dispose();
	}
	
	/**
	 * Advances one frame by delta (16.16). Returns -1 to stay on this screen or 1 to leave it.
	 * While paused, or while a tutorial box waits for input, it returns before the ball, rows and
	 * clock move.
	 */
	public int update(int delta) {
		tick(delta);
		if (!paused && settings.tutorial) {
			// Runs one command per call. Wait commands leave scriptPc unchanged until their
			// condition holds; JUMP and IF set it directly.
			switch (script[this.scriptPc][0]) {
			// Starts a glide from the current cursor position to the point for currentPiece; the
			// glide itself is advanced further down.
			case TUTORIAL_CURSOR_IN:
				this.moveProgress = 0;
				this.startX = this.cursorX;
				this.startY = this.cursorY;
				this.targetX = TutorialData.positions[this.currentPiece].x;
				this.targetY = TutorialData.positions[this.currentPiece].y;
				scriptPc++;
			break;

			case TUTORIAL_CURSOR_OUT:
				this.moveProgress = 0;
				this.startX = this.cursorX;
				this.startY = this.cursorY;
				this.targetX = TutorialData.cursorHome.x;
				this.targetY = TutorialData.cursorHome.y;
				scriptPc++;
			break;

			// Waits until the glide reaches 65536.
			case TUTORIAL_WAIT_SLOW:
				if (this.moveProgress == 65536) {
					scriptPc++;
				}
			break;

			// Draws the box, stops the ball and sets waitingForInput, which freezes play below
			// until WAIT_FOR_CLEAR sees the key.
			case TUTORIAL_SHOW_INFO:
				drawTutorialPiece();
				waitingForInput = true;
				ball.deactivate();
				scriptPc++;
			break;

			case TUTORIAL_WAIT_FOR_CLEAR:
				if (super.keys.isPressed(16384)) {
					waitingForInput = false;
					scriptPc++;
				}
			break;

			// After the press that closed a box, waits for that same key to be released.
			case TUTORIAL_WAIT_FOR_REL:
				if (super.keys.isReleased(16384)) {
					scriptPc++;
				}
			break;

			case TUTORIAL_WAIT_FOR_ANY:
				if (super.keys.isPressed(131071)) {
					scriptPc++;
				}
			break;

			case TUTORIAL_WAIT_FOR_ANYR:
				if (super.keys.isReleased(131071)) {
					scriptPc++;
				}
			break;

			case TUTORIAL_WAIT_GROUND:
				if (ball.isOnGround()) {
					scriptPc++;
				}
			break;

			// Compares against app.elapsed, which START_TIMER zeroes, so step 20 waits half a unit
			// (32768) after step 19.
			case TUTORIAL_WAIT_TIME:
				if (super.app.elapsed > script[this.scriptPc][1]) {
					scriptPc++;
				}
			break;

			case TUTORIAL_START_TIMER:
				super.app.elapsed = 0;
				scriptPc++;
			break;

			case TUTORIAL_SET_TEXT:
				this.currentPiece = script[this.scriptPc][1];
				scriptPc++;
			break;

			case TUTORIAL_JUMP:
				scriptPc = script[this.scriptPc][1];
			break;
				
			case TUTORIAL_IF:
				if (score > 0) {
					scriptPc = script[this.scriptPc][1];
				} else {
					scriptPc++;
				}
			break;
				
			case TUTORIAL_NEXT_TEXT:
				this.currentPiece++;
				scriptPc++;
			break;

			case TUTORIAL_ACTIVATE:
				ball.activate();
				scriptPc++;
			break;

			case TUTORIAL_DEACTIVATE:
				ball.deactivate();
				scriptPc++;
			break;

			// Does not advance; it requests the transition again on every frame.
			case TUTORIAL_HALT:
				super.app.requestTransition();
			break;

			case TUTORIAL_WAIT_3ROWS:
				if (rowsCleared >= 3) {
					scriptPc++;
				}
			break;

			case TUTORIAL_TIME_BLOCK_ROW:
				generateRow(-1);
				scriptPc++;
			break;
				
			// Advances once a time block has been hit, the only event that sets popupTimer.
			case TUTORIAL_WAIT_POPUP:
				if (this.popupTimer > 0) {
					scriptPc++;
				}
			break;
				
			// Refills the clock to the tutorial's 299 seconds.
			case TUTORIAL_INF_TIME:
				timeLeft = 19595264;
				scriptPc++;
			break;
				
			// Jumps back to the saved step and text without incrementing, so the script resumes at
			// the command that was due when the detour began.
			case TUTORIAL_END_SLOW:
				this.scriptPc = savedPc;
				this.currentPiece = savedPiece;
				ball.activate();
			break;

			// Unknown opcodes are logged and skipped.
			default:
				System.out.println("Error@" + scriptPc +", Tutorial command: " + script[scriptPc][0]);
				scriptPc++;
			break;
			}
			
			// when time runs low, jump to the hint at step 64 once the cursor is idle
			if (timeLeft < 327680 && scriptPc < 64) {
				// Below 5 seconds (327680), the detour to step 64 starts only when no box is open
				// and the cursor is idle. Until then timeLeft is set back to 327679 each frame
				// before the countdown subtracts delta, so time cannot run out while waiting.
				if (!waitingForInput && this.moveProgress == 65536) {
					savedPc = this.scriptPc;
					savedPiece = this.currentPiece;
					this.scriptPc = 64;
				} else {
					timeLeft = 327679;
				}
			}
			
			// The step is (delta >> 8) times (lerp(0x10000, 0x5000, moveProgress) >> 8), two 8.8
			// values whose product is 16.16. The rate falls from 1.0 toward 0x5000 as progress
			// grows, so the cursor slows near its target. Example: delta 6554 at progress 0 gives
			// 25 * 256 = 6400.
			if (this.moveProgress < 65536) {
				this.moveProgress += 
					(delta >> 8) * 
					(MathUtil.lerp(0x00010000, 0x00005000, this.moveProgress) >> 8);
				
				// An overshoot snaps to the target and also resets start there, so the next glide
				// begins from the exact end point.
				if (this.moveProgress > 65536) {
					this.moveProgress = 65536;
					this.startX = this.cursorX = this.targetX;
					this.startY = this.cursorY = this.targetY;
				} else {
					this.cursorX = MathUtil.lerp(this.startX, this.targetX, this.moveProgress);
					this.cursorY = MathUtil.lerp(this.startY, this.targetY, this.moveProgress);
				}
			}
			
		}
		
		// Scenery moves at full speed in play, half speed while paused or while a tutorial box is
		// open, and a quarter speed once time is out.
		int scrollStep;
		if (this.timeLeft <= 0) {
			scrollStep = delta >> 2;
		} else if (!paused && !waitingForInput) { 
			scrollStep = delta; 
		} else { 
			scrollStep = delta >> 1; 
		}
		
		// palettePos moves by scrollStep >> 8 and wraps at 65536. lerp over colors.length << 16
		// splits it into an index in the high 16 bits and a blend fraction in the low 16. Example:
		// with 4 colours and palettePos 40960, the phase is 2.5, blending colours 2 and 3 evenly.
		if ((palettePos += scrollStep >> 8) >= 65536) {
			palettePos -= 65536;
		}
		int phase = MathUtil.lerp(0, TutorialData.colors.length << 16, palettePos);
		int fraction = phase & 0xffff;
		int colorIndex = phase >> 16;
		int colorA = TutorialData.colors[colorIndex];
		int colorB = TutorialData.colors[(colorIndex + 1) % TutorialData.colors.length];
		// Red, green and blue are blended separately, and alpha is forced opaque.
		bgColor = 
			0xFF000000 | 
			MathUtil.lerp((colorA & 0x00FF0000) >> 16, (colorB & 0x00FF0000) >> 16, fraction) << 16 | 
			MathUtil.lerp((colorA & 0x0000FF00) >>  8, (colorB & 0x0000FF00) >>  8, fraction) << 8 | 
			MathUtil.lerp((colorA & 0x000000FF), (colorB & 0x000000FF), fraction);
		
		// The near layer moves 35 for every 20 of the far layer, and both wrap at 13631488 = 208
		// << 16.
		if ((bgScrollFar += 20 * scrollStep) >= 13631488) 
			bgScrollFar -= 13631488;

		if ((bgScrollNear += 35 * scrollStep) >= 13631488) 
			bgScrollNear -= 13631488;
		
		// While paused only the menu runs. SKIP asks the app to transition but still returns -1.
		if (paused) {
			int action = super.menu.handleInput(super.keys, delta);
			switch (action) {
				case OPT_RESUME:
					this.paused = false;
					super.fillImage = null;
					ball.activate();
				break;

				// SAVE_QUIT writes the save, then falls through into QUIT's return of 1.
				case OPT_SAVE_QUIT:
					saveState();
				case OPT_QUIT:
					return 1;

				case OPT_TUTORIAL_SKIP:
					super.app.requestTransition();
				break;

				// Any other result, such as BACK's -100, goes to the inherited handleKey.
				default:
					this.handleKey(action);
				break;
			}
			return -1;
			
		} else if (super.keys.isPressed(393216) && !gameOver) {
			// The pause key has no effect once the game is over.
			this.paused = true;
			super.fillImage = super.iconImage;
			ball.deactivate();
			return -1;
			
		} else if (waitingForInput) {
			// An open tutorial box freezes the rows, ball and clock.
			return -1;
		}
				
		for (int row = 0; row < 3; row++) {
			this.rowAnimators[row].advance(delta);
		}
		ball.update(delta);
		
		// messageTimer falls by 70 * delta per frame. The message is dropped once its x is more
		// than 40 plus its pixel width past the left edge, which covers both the icon and the text
		// drawn 40 pixels to its right.
		if (message != null && 
				(messageTimer -= delta * 70) < 
				-((40 + bodyFont.stringWidth(message)) << 16)) 
			message = null;

		
		int previousTime = timeLeft;
		timeLeft -= delta;

		// Each hint fires only on the frame where the whole-second count crosses 10 or 20.
		if (settings.hints != 0) {
			if ((timeLeft >> 16) <= 10 && (previousTime >> 16) > 10) {
				message = "Hurry up, get a time block quick!";
				messageTimer = 11534336;
			} else if ((timeLeft >> 16) <= 20 && (previousTime >> 16) > 20) {
				message = "20 seconds left!";
				messageTimer = 11534336;
			}
		}
		
		// When time runs out the clock stays at 0. The game ends only once the ball is active and
		// on the ground, and elapsed is reset there to time the end screen.
		if (timeLeft < 0) {
			this.timeLeft = 0;
			if (ball.isOnGround() && ball.active) {
				this.elapsed = 0;
				ball.deactivate();
				this.gameOver = true;
				player.selectMelody(1);
				super.musicDelay = 1;
				super.musicRepeats = 1;
			}
			if (!ball.active) {
				// After 4 seconds (262144) the results appear and any continued save is discarded.
				// From then until 34 seconds (2228224) a key in the mask leaves the screen, and at
				// 34 seconds it leaves on its own.
				if (elapsed < 262144) {
					if ((elapsed += delta) >= 262144) {
						if (Settings.continueGame) {
							settings.savedGame = null;
						}
						super.fillImage = super.hintIcons;
					}

				} else if (elapsed >= 2228224) {
					return 1;
					
				} else {
					this.elapsed += delta;
					
					if (super.keys.isPressed(393232)) {
						return 1;
						
					}
				}
			}
			

		} else {
			// elapsed counts play time only while time remains.
			this.elapsed += delta;
		}

		// shake falls by two units per unit of delta, so one row clear settles in half a unit.
		if (shake > 0) {
			shake -= 2 * delta;
			if (shake < 0) {
				shake = 0;
			}
		}

		// Collisions are tested only while the ball's integer y is at most 44, close to the grid's
		// three 11 pixel rows. Only the columns spanned by the ball are scanned.
		if (ball.active && (ball.location.y >> 16) <= 44) {
			// ball.location is 16.16. The ball box is 18 pixels wide centred on x, and ball.offset
			// tall centred on y. Example: x = 100 gives ballLeft 91 and columns 91 / 22 = 4
			// through 108 / 22 = 4.
			int ballLeft = (ball.location.x >> 16) - 9;
			int ballTop = (ball.location.y >> 16) - (ball.offset >> 1);
			int firstCol = ballLeft / 22;
			int lastCol = (ballLeft + 18 - 1) / 22;
			for (int row = 0; row < 3; row++) {
				for (int col = firstCol; col <= lastCol; col++) {
					int cell = grid[row][col];

					if (cell != tileEmpty) {
						int cellX = col * 22;
						int cellY = row * 11 - ((shake * 11) >> 16);

						// Box overlap test against the 22 by 11 cell, using the same shake lift as
						// render.
						if ((cellX < (ballLeft + 18)) && (ballLeft < (cellX + 22)) && 
							(cellY < (ballTop + ball.offset)) && (ballTop < (cellY + 11))) {
							int previousScore = this.score;
							// Rows are worth 3, 2 and 1 from top to bottom. Example: the third hit
							// of one flight on row 0 scores 3 * 3 = 9.
							this.score += multiplier * (3 - row);

							// Each hint compares the previous score with the new one, so it fires
							// only on the hit that crosses its threshold.
							if (settings.hints != 0) {
								if (score < settings.highScore) {
									if (score >= settings.highScore - 1000 && previousScore < settings.highScore - 1000) {
										message = "1000 more points to beat the highscore";
										messageTimer = 11534336;
									}
								} else {
									if (previousScore < settings.highScore) { 
										message = "Well done you just beat the highscore.";
										messageTimer = 11534336;
									} else if (score >= settings.highScore + 5000 && previousScore < settings.highScore + 5000) {
										message = "Dude, you're totally thrashing the highscore!";
										messageTimer = 11534336;
									}
								}
							}

							multiplier++;

							// A double adds 8, 6 or 4 seconds on rows 0, 1 and 2 (4 + 2 * (2 -
							// row)); a triple adds 10.
							if (cell >= tileDouble) {
								int bonus;
								if (cell == tileDouble) { // Time block
									bonus = 4 + (2 * (2 - row));
								} else { // jackpot time block
									bonus = 10;
								}

								int previousTimeLeft = timeLeft;
								timeLeft += bonus << 16;
								if (settings.hints != 0) {
									if ((timeLeft >> 16) >= 180 && 
											(previousTimeLeft >> 16) < 180) {
										message = "Wow, you're really racking up the time, keep it up.";
										messageTimer = 11534336;

									} else if ((timeLeft >> 16) >= 120 && 
											(previousTimeLeft >> 16) < 120) {
										message = "Keep them time blocks comin' baby!";
										messageTimer = 11534336;
									}
								}

								// The popup lasts four seconds and starts at the cell's centre.
								// Because + binds tighter than <<, popupY is (row * 11 + 5) << 16.
								popupTimer = 262144;
								this.popupText = "+" + bonus + "s";
								popupX = col * 22 + 11;
								popupY = row * 11 + 5 << 16;
							}

							grid[row][col] = tileEmpty;

							// Only hits in the bottom row can clear rows. While row 2 is empty,
							// the rows shift down one, a new top row is generated, rowsCleared
							// rises and shake gains one unit, so several emptied rows can clear on
							// one hit.
							if (row == 2) {
								boolean again = true;
								while (again) {
									for (int scanCol = 0; scanCol < 8; scanCol++) {
										if (grid[2][scanCol] != tileEmpty) {
											again = false;
											break;
										}
									}
									if (again) {
										for (int r2 = row; r2 > 0; r2--) {
											for (int shiftCol = 0; shiftCol < 8; shiftCol++) {
												grid[r2][shiftCol] = grid[r2-1][shiftCol];
											}
										}
										rowsCleared++;
										// Runs after rowsCleared++, so the row created by the 50th
										// clear is the all-triple row.
										generateRow(0);
										if (settings.hints != 0 && (rowsCleared % 50) == 45) {
											message = "Only 5 more rows to a big time bonus.";
											messageTimer = 11534336;
										}
										shake += 65536;
									}
								}
							}
						}
					}
				}
			}
		}

		// Checked after the collision pass, so hits made in the landing frame still use the
		// current multiplier.
		if (ball.isOnGround()) {
			this.multiplier = 1;
		}
		
		if (this.popupTimer > 0) {
			// popupY is 16.16, so the text drifts 33 pixels per unit of delta.
			popupY += 33 * delta;
			if ((popupTimer -= delta) < 0) {
				popupTimer = 0;
			}
		}
		
		return -1; 
	}

	/**
	 * Draws in layers: scenery, HUD, fill image, grid, counters, ball and off-screen arrow, popup,
	 * game-over text, tutorial box or scrolling message, and the pause box last. The screen is 176
	 * by 208, with the play area above y = 183.
	 */
	public void render(Graphics graphics) {
		graphics.setColor(bgColor);
		graphics.setClip(0, 0, 176, 183);
		graphics.fillRect(0, 0, 176, 183);

		// Each layer starts one tile height above its scroll offset and repeats every 208 pixels
		// until past the play area, so the wrap in update does not show a seam.
		for (int y = (bgScrollFar >> 16) - 208; 
				y < 183; y+= 208) {
			graphics.drawImage(bgFar, 0, y, Graphics.TOP | Graphics.LEFT);
		}
		for (int y = (bgScrollNear >> 16) - 208; 
				y < 183; 
				y+= 208) {
			graphics.drawImage(bgNear, 0, y, Graphics.TOP | Graphics.LEFT);			
		}

		graphics.setClip(0, 183, 176, 25);
		graphics.drawImage(this.hudImage, 0, 183, Graphics.TOP | Graphics.LEFT);

		if (super.fillImage != null) {
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(super.fillImage, 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
		}
		// Triples use frame 3, doubles the row animator's frame and singles frame 0. All use the
		// same shake lift as the collision test.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 8; col++) {
				int cell = grid[row][col];
				if (cell == tileEmpty) {
					continue;
				} else if (cell == tileTriple) {
					this.blockSheet.drawFrame(
							graphics, 3, col * 22, 
							row * 11 - ((shake * 11) >> 16));
				} else if (cell == tileDouble) {
					this.blockSheet.drawFrame(
							graphics, this.rowAnimators[row].getValue(), 
							col * 22, 
							row * 11 - ((shake * 11) >> 16));
				} else {
					this.blockSheet.drawFrame(
							graphics, 0, col * 22, 
							row * 11 - ((shake * 11) >> 16));
				}
			}
		}

		digitDisplay.drawNumber(graphics, 30, 186, score, 5);

		// (timeLeft & 0xc000) is zero for a quarter of each second, which makes values blink. The
		// row count blinks from 46 to 49 rows into each 50, the time blinks under 11 seconds
		// (720896), and neither blinks when the time is exactly 0.
		if ((rowsCleared % 50) <= 45 || (timeLeft & 0xc000) != 0 || timeLeft == 0) {
			digitDisplay.drawNumber(graphics, 97, 186, rowsCleared, 3);
		}
		if (timeLeft >= 720896 || 
				(timeLeft & 0xc000) != 0 || 
				timeLeft == 0) {
			digitDisplay.drawTime(
					graphics, 148, 186, 
					(timeLeft >> 16), 1);
		}
		
		ball.paint(graphics);

		// While the ball is above the screen, an arrow is drawn at its x on the top edge. Example:
		// with ball.offset 8, ballTop is -8, and a y of -4.0 gives a ratio of one half and frame
		// 11.
		if (ball.location.y < 0) {
			int ballTop = -4 - (ball.offset >> 1);
			// ball.location.y / ballTop is a 16.16 ratio because only y is fixed point. The
			// ratio picks indicator frames 9 to 12, clamped to 12.
			int frameIndex = 9 + 
			                 ((4 * 
			                   (ball.location.y / ballTop)) >> 
			                  16);

			int maxFrame = 13;
			if (frameIndex >= maxFrame) {
				frameIndex = maxFrame - 1;
			}
			arrowSprite.drawFrame(graphics, frameIndex,
					(ball.location.x >> 16) - 7, 0);
		}
		
		if (this.popupTimer > 0) {
			bodyFont.drawString(
					graphics, popupText, popupX, popupY >> 16, 
					34);
		}

		// game over
		if (gameOver) {
			// Results appear after four seconds. They compare against the stored high score, which
			// dispose updates only on exit, so a new record shows both the new and the old value.
			bodyFont.drawString(graphics, "Game Over", 88, 60, 18);
			
			if (elapsed >= 262144) {
				
				if (score > settings.highScore) {
					bodyFont.drawString(graphics, "New highscore", 88, 95 - 25, 18);
					bodyFont.drawString(graphics, "Old highscore", 88, 115 - 25, 18);
				} else {
					bodyFont.drawString(graphics, "You scored", 88, 95 - 25, 18);
					bodyFont.drawString(graphics, "Highscore", 88, 115 - 25, 18);
				}
				bodyFont.drawString(graphics, Integer.toString(score), 88, 103 - 25, 18);
				bodyFont.drawString(graphics, Integer.toString(settings.highScore), 88, 123 - 25, 18);				
			}
		}

		if (settings.tutorial) {
			if (waitingForInput) {
				// Copies the buffer's top-left area to the frame's screen position, clipped to its
				// laid-out size. The pointer arrow, when this text has one, bobs with app.elapsed.
				int clipX = TutorialData.frameRects[currentPiece][0];
				int clipY = TutorialData.frameRects[currentPiece][1];
				
				graphics.setClip(clipX, clipY, pieceWidth, pieceHeight);
				graphics.drawImage(this.textBuffer, clipX, clipY, Graphics.TOP | Graphics.LEFT);

				Point point;
				if ((point = TutorialData.pointerPositions[currentPiece]) != null) {
					int pointerY = point.y + (int) (12L * 
							MathUtil.sin(super.app.elapsed) >> 30);
					this.arrowSprite.drawFrame(graphics, TutorialData.pointerFrames[currentPiece], point.x, pointerY);
				}
			}
			
			if (!paused) {
				// The cursor icon is hidden while paused.
				iconSheet.drawFrame(graphics, iconAnimator.getValue(), cursorX, cursorY);
			}

		} else if(message != null) {
			// The text is drawn 40 pixels right of messageTimer's x and the icon at that x, so the
			// two scroll together.
			bodyFont.drawString(graphics, message, (messageTimer >> 16) + 
					20 + 20, 50, 32);
			if (!paused) {
				iconSheet.drawAligned(graphics, iconAnimator.getValue(), messageTimer >> 16, 50, 32);
			}
		}

		// The pause frame pre-drawn in start sits at 18, 62, and the menu is rendered over it.
		if (paused) {
			graphics.setClip(18, 62, 140, 60);
			graphics.drawImage(this.pauseBox, 18, 62, Graphics.TOP | Graphics.LEFT);
			super.menu.render(graphics, 126, 75, 20);
		}
	}
	

	/**
	 * Reads the layout that saveState writes: ball state, 24 grid bytes row by row, then
	 * multiplier, shake, score, rowsCleared, timeLeft and elapsed. On a read failure the save is
	 * discarded, and any values already read stay in place.
	 */
	private void loadState() {
		try {
			ByteArrayInputStream input = new ByteArrayInputStream(settings.savedGame);
			DataInputStream dataIn = new DataInputStream(input);
			ball.readState(dataIn);
			
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 8; col++) {
					grid[row][col] = dataIn.readByte();
				}
			}
			
			multiplier  = dataIn.readInt();
			shake 	    = dataIn.readInt();
			score 	    = dataIn.readInt();
			rowsCleared = dataIn.readInt();
			timeLeft    = dataIn.readInt();
			elapsed 	= dataIn.readInt();
			
		} catch (Exception ex) {
			settings.savedGame = null;
		}
	}

	/**
	 * Writes that same layout into settings.savedGame. The 80 only sets the stream's starting
	 * capacity, and grid codes 0 to 3 each fit in a byte. Any failure leaves no save.
	 */
	private void saveState() {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream(80);
			DataOutputStream dataOut = new DataOutputStream(output);
			ball.writeState(dataOut);
			
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 8; col++) {
					dataOut.writeByte(grid[row][col]);
				}
			}
			
			dataOut.writeInt(multiplier);
			dataOut.writeInt(shake);
			dataOut.writeInt(score);
			dataOut.writeInt(rowsCleared);
			dataOut.writeInt(timeLeft);
			dataOut.writeInt(elapsed);
			
			settings.savedGame = output.toByteArray(); 
			
		} catch (Exception ex) {
			settings.savedGame = null;
		}
	}

	/**
	 * A system pause stops the music and, if play was running, pauses it the way the pause key
	 * does.
	 */
	public void onPause() {
		player.stop();
		if (!paused) {
			this.paused = true;
			super.fillImage = super.iconImage;
			ball.deactivate();
		}
	}

	/**
	 * Only sets musicDelay, and only when volume is on. The screen stays paused until RESUME is
	 * chosen.
	 */
	public void onResume() {
		if (settings.volume > 0) {
			super.musicDelay = 8192; 
		}
	}
	
	

}
