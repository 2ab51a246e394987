package Plane;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import game.GameScene;
import game.MidiPlayer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts PlaneMIDlet in MicroEmulator's headless host, once per JVM, and plays it by keys. */
public final class Host {

	private static MIDlet midlet;

	private Host() {
	}

	public static void start() throws Exception {
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] {"--appclassloader", "system", "Plane.PlaneMIDlet"});
			waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null);
			midlet = MIDletBridge.getCurrentMIDlet();
		}
	}

	/** Starts the host if needed and waits for the menu, through the splash. */
	public static GameCanvas menu() throws Exception {
		start();
		waitFor("the menu", () -> current() instanceof GameCanvas && PlaneMIDlet.gameCanvas.menuScene != null);
		sync();
		return PlaneMIDlet.gameCanvas;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static void show(Displayable d) throws Exception {
		Display.getDisplay(midlet).setCurrent(d);
		waitFor("the screen", () -> current() == d);
		sync();
	}

	/** Presses and releases each key, and returns once the host has handled them. */
	public static void keys(int... codes) throws Exception {
		for (int code : codes) {
			display().keyPressed(code);
			display().keyReleased(code);
		}
		sync();
	}

	/** Returns once the host's event thread has handled all that was queued before. */
	public static void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		if (!done.await(30, TimeUnit.SECONDS))
			throw new AssertionError("the host's event thread did not answer");
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * Hides the canvas, as a call would, and steps its battle by hand until the condition holds, so
	 * that the canvas's own loop does not step it at the same time. The canvas stays hidden.
	 */
	public static void play(BooleanSupplier until, int maxSteps) throws Exception {
		GameScene scene = PlaneMIDlet.gameCanvas.battle;
		show(new Form("来电"));
		Graphics g = Image.createImage(176, 220).getGraphics();
		for (int i = 0; i < maxSteps && !until.getAsBoolean(); i++) {
			scene.update();
			scene.render(g);
		}
		if (!until.getAsBoolean())
			throw new AssertionError("the battle did not get there in " + maxSteps + " steps");
	}

	/** Whether the given track of GameCanvas.sounds is the one MidiPlayer last started. */
	public static boolean playing(int track) {
		return !(Boolean) get(PlaneMIDlet.gameCanvas.sounds[track], "stopped") && get(MidiPlayer.class, "thread") != null;
	}

	/** Reads a field that the game keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		try {
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The strings that the game's canvas paints now. */
	public static String painted() {
		Recorder g = new Recorder();
		PlaneMIDlet.gameCanvas.paint(g);
		return g.text.toString();
	}

	/** Keeps the strings and images drawn on it, and where the images went. */
	public static class Recorder extends Graphics {
		public final StringBuilder text = new StringBuilder();
		public final List<Image> images = new ArrayList<Image>();
		public final List<String> places = new ArrayList<String>();
		private Font font = Font.getDefaultFont();

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
		}

		public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
			text.append(chars, offset, length).append('\n');
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			images.add(image);
			places.add(x + "," + y);
		}

		public void setFont(Font f) {
			font = f;
		}

		public Font getFont() {
			return font;
		}

		public void setClip(int x, int y, int width, int height) {
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawRect(int x, int y, int width, int height) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
		}
	}
}
