package app;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

import unnamed.GameAssets;
import unnamed.GameScreen;
import unnamed.TrialController;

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

	/** One of the trial forms' commands: "tryCommand", "buyCommand" or "okCommand". */
	public static Command trial(String name) throws Exception {
		Field f = TrialController.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Command) f.get(TrialController.getInstance());
	}

	/** Waits for the trial form and answers it with one of its commands. */
	public static void answerTrial(String name) throws Exception {
		waitFor(new Check() { public boolean ok() { return midlet.currentScreen instanceof Form; } });
		TrialController.getInstance().commandAction(trial(name), midlet.currentScreen);
	}

	public static boolean shown(int state) {
		return GameAssets.getGameAssets().isStateActivated(state);
	}

	public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
			FIRE = Canvas.FIRE;
}
