package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

import unnamed.GameScreen;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a window, then presses its keys and soft
 * keys through the canvas as the phone would. Each test class runs in a JVM of its own.
 */
public class Phone {

	public static MainMIDlet midlet;

	public static MainMIDlet start() {
		if (midlet == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
					"org/microemu/device/large/device.xml", "app.MainMIDlet" });
			waitFor(new Check() { public boolean ok() { return GameScreen.currentState == -2; } });
			midlet = MainMIDlet.getInstance();
		}
		return midlet;
	}

	public interface Check {
		boolean ok();
	}

	public static void waitFor(Check check) {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Presses a game action (Canvas.UP, FIRE...) or a digit key ('1' to '3'). */
	public static void press(int action) {
		int code = action >= '0' ? action : midlet.canvas.getKeyCode(action);
		midlet.canvas.keyPressed(code);
		midlet.canvas.keyReleased(code);
		sleep(250);
	}

	/** Sends a soft key command and waits until the game loop has handled it. */
	public static void command(Command c) {
		midlet.canvas.commandAction(c, midlet.canvas);
		sleep(400);
	}

	public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE;
}
