package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: MicroEmulator, headless in this JVM, running the game's MIDlet. Tests
 * that drive states by hand use a second canvas that is never shown, so its loop stays waiting and
 * a requested transition only sets its flag.
 */
class Phone {
	/** 16 ms in 16.16 seconds, the loop's shortest frame. */
	static final int FRAME = 1048;
	static final int UP = 0x2, DOWN = 0x1, LEFT = 0x8, RIGHT = 0x4, FIRE = 0x10, KEY0 = 0x4000, SOFT = 0x20000;

	private static AssetGame midletCanvas, game;
	private static javax.microedition.lcdui.Graphics screen;

	/** Starts the MIDlet and returns the canvas it shows, its loop running. */
	static synchronized AssetGame start() throws Exception {
		if (midletCanvas == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"com.valnerex.games.spring.Spring"});
			for (int i = 0; i < 100 && midletCanvas == null; i++) {
				Thread.sleep(50);
				midletCanvas = (AssetGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
		}
		return midletCanvas;
	}

	/** A canvas whose states the test drives by hand. */
	static synchronized AssetGame game() throws Exception {
		if (game == null) {
			start();
			game = new AssetGame();
			screen = Image.createImage(176, 208).getGraphics();
		}
		return game;
	}

	static GameState state(int id) throws Exception {
		GameState s = game().createState(id);
		s.start();
		return s;
	}

	/** One frame with these keys held, counted and rendered as the loop does. */
	static int frame(GameState s, int keys, int dt) throws Exception {
		game().keys = keys;
		int next = s.update(dt);
		game().elapsed += dt;
		s.render(screen);
		return next;
	}

	/** Press and release a key, one frame each; returns what the two frames asked for. */
	static int press(GameState s, int key) throws Exception {
		int a = frame(s, key, FRAME), b = frame(s, 0, FRAME);
		return a != -1 ? a : b;
	}

	static void freshStore() throws Exception {
		game();
		try {
			javax.microedition.rms.RecordStore.deleteRecordStore("GameData");
		} catch (javax.microedition.rms.RecordStoreNotFoundException e) {
		}
	}

	static boolean transitionRequested() throws Exception {
		Field f = GameCanvas.class.getDeclaredField("pendingTransition");
		f.setAccessible(true);
		boolean pending = f.getBoolean(game());
		f.setBoolean(game(), false);
		return pending;
	}

	/** Disposes the state as the loop does, then creates and starts the next one. */
	static GameState next(GameState s, int id) throws Exception {
		s.dispose();
		return state(id);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o.getClass(), name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Polls until the condition holds, for the jobs that run on the MIDlet's own loop. */
	static boolean await(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}
}
