/*
 * Boots the application: the constructor builds the canvas, screen manager, game controller and
 * menu, picks a locale index from the device property, and restores language, sound and vibration
 * settings from a SaveStore. startApp shows the menu inside the canvas on first launch and starts
 * its loop, while later calls only restart the loop. pauseApp and destroyApp stop the loop and the
 * backlight timer. The toggles and setLanguage apply a setting at once and write it back under its
 * KEY_ name so the next launch restores it. The trial controller is created in the constructor,
 * started in startApp and closed in quit.
 */
package app;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.CommandScreen;
import unnamed.Dimensions;
import unnamed.Effects;
import unnamed.GameController;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.GenericRenderer;
import unnamed.LocaleParser;
import unnamed.LocaleStrings;
import unnamed.SaveStore;
import unnamed.ScreenManager;
import unnamed.TrialController;

public class MainMIDlet extends MIDlet {
	/**
	 * Set from the device locale only; it is never copied into languageIndex, which is the index
	 * the setters use and persist.
	 */
	public int localeIndex;
	public boolean soundOn;
	public boolean vibraOn;
	public final boolean ready;
	public Dimensions canvas;
	public GameScreen menu;
	public GameController game;
	public int languageIndex;
	public Displayable currentScreen;
	private String storageName;
	public SaveStore storage;
	/**
	 * Assigned in the constructor before anything else is built.
	 */
	private static MainMIDlet instance;

	public static MainMIDlet getInstance() { return instance; }

	private boolean started;
	private Timer activityTimer;

	public MainMIDlet() {

		super();
		this.localeIndex = 0;
		this.storageName = "app.storage";
		// Must be set this early because TrialController.getInstance, first called at the end of
		// this constructor, reads MainMIDlet.getInstance() while building itself.
		instance = this;
		this.started = false;
		this.running = true;
		this.ready = true;
		System.out.println("MIDlet Started....");
		System.out.println(new StringBuffer()
				.append("MainMIDLet time -- A ")
				.append(System.currentTimeMillis()).toString());
		LocaleStrings.setMidlet(this);
		System.out.println("Text Resource Initiated....");
		System.out.println(new StringBuffer()
				.append("MainMIDLet time -- B ")
				.append(System.currentTimeMillis()).toString());
		this.canvas = new Dimensions();
		System.out.println("Main Canvas constructed....");
		System.out.println(new StringBuffer()
				.append("MainMIDLet time -- C ")
				.append(System.currentTimeMillis()).toString());
		new ScreenManager(this.canvas);
		System.out.println("Control Mgr constructed....");
		System.out.println(new StringBuffer()
				.append("MainMIDLet time -- D ")
				.append(System.currentTimeMillis()).toString());
		this.game = new GameController(this);
		System.out.println("Game Controller constructed....");
		System.out.println(new StringBuffer()
				.append("MainMIDLet time -- E ")
				.append(System.currentTimeMillis()).toString());
		try {
			// A negative result, or any exception from the lookup, falls back to index 0.
			int p = LocaleParser.languageIndex(System.getProperty("microedition.locale"));
			if (p > -1){
				this.localeIndex = p;
			} else{
				this.localeIndex = 0;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			this.localeIndex = 0;
		}
		System.out.println(new StringBuffer()
				.append("Default locale set.... ")
				.append(this.localeIndex).toString());
		// If opening the store or GameData.load throws, all three settings take defaults: language
		// 0, with sound and vibration on. An IOException on a single key affects only that
		// setting: a failed language read leaves languageIndex at its default 0 without saving it,
		// a failed sound read turns sound off, and a failed vibration read leaves vibraOn false.
		try {
			this.storage = new SaveStore(this.storageName);
			GameData.load();
			try {
				setLanguage(this.storage.getInt("KEY_LANGUAGE"));
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				this.soundOn = this.storage.getBoolean("KEY_SOUND");
			} catch (IOException e) {
				this.soundOn = false;
				e.printStackTrace();
			}
			try {
				this.vibraOn = this.storage.getBoolean("KEY_VIBRA");
			} catch (IOException e) {

				e.printStackTrace();
			}
		} catch (Exception e) {
			setLanguage(0);
			this.vibraOn = true;
			this.soundOn = true;
		}
		System.out.println("Persistent storage loaded....");
		this.menu = new GameScreen(this);
		System.out.println("Menu Controller constructed....");
		TrialController.getInstance().createPASClient();
	}

	public void startApp() {
		System.out.println(new StringBuffer()
				.append("startApp..")
				.append(this.started).toString());
		// First launch only: the menu is placed in the canvas and started before the canvas
		// becomes the current displayable.
		if (!this.started) {
			System.out.println(new StringBuffer()
					.append("StartApp time -- A ")
					.append(System.currentTimeMillis()).toString());
			this.canvas.showScreen(this.menu);
			System.out.println(new StringBuffer()
					.append("StartApp time -- B ")
					.append(System.currentTimeMillis()).toString());
			this.menu.startMenu();
			System.out.println(new StringBuffer()
					.append("StartApp time -- C ")
					.append(System.currentTimeMillis()).toString());
			this.started = true;
			this.setScreen(this.canvas);
			this.canvas.startLoop();
			System.out.println(new StringBuffer()
					.append("StartApp time -- D ")
					.append(System.currentTimeMillis()).toString());
		} else {
			// On resume everything is already built, so only the loop restarts. A fresh Timer is
			// made on every call because pauseApp cancels the old one, and a cancelled Timer
			// cannot be rescheduled.
			this.canvas.startLoop();
		}
		// Keeps the backlight on while the game runs
		(this.activityTimer = new Timer()).schedule(new TimerTask(){

			public final void run() {
				DeviceControl.setLights(0, 100);
			}
		}, 0L, 14000L);
		// Runs after setScreen, so on first launch the current displayable that startPAS records
		// is the canvas.
		TrialController.getInstance().startPAS();
	}

	public void pauseApp() {
		TrialController.getInstance();
		// Only a running game screen is handed to the screen manager with transition code 2; any
		// other screen is left unchanged.
		if (this.canvas.screen instanceof GameController) {
			ScreenManager.getInstance().handleTransition(this.canvas.screen, 2);
		}
		// No null check is needed because the MIDP lifecycle calls startApp, which creates the
		// timer, before pauseApp can run. Failures from stopLoop are only logged, so pausing still
		// completes.
		this.activityTimer.cancel();
		try {
			this.canvas.stopLoop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void destroyApp(boolean unconditional) {
		// destroyApp can arrive before startApp ever ran, when no timer exists yet.
		if (this.activityTimer != null) {
			this.activityTimer.cancel();
		}
		try {
			this.canvas.stopLoop();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * notifyDestroyed does not call destroyApp, so it is called here first to cancel the timer and
	 * stop the loop.
	 */
	public final void quit() {
		TrialController.getInstance().closePAS();
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	public static Effects getSoundController() {
		return Effects.get();
	}

	public boolean running;

	/**
	 * The Display is switched only when the displayable actually changes.
	 */
	public final synchronized void setScreen(final Displayable s) {
		if (s != this.currentScreen) {
			Display.getDisplay(this).setCurrent(s);
		}
		this.currentScreen = s;
	}

	public final void toggleSound() {
		this.soundOn = !this.soundOn;
		this.setSoundEnabled(this.soundOn);
	}

	/**
	 * Starts the title track when sound turns on, unless GameScreen.currentState is -2. The
	 * setting is saved in a separate try, so it is stored even if playback fails.
	 */
	public final void setSoundEnabled(final boolean sound) {
		this.soundOn = sound;
		try {
			if (this.soundOn) {
				if (GameScreen.currentState != -2) {
					getSoundController().playTrackTitle();
				}
			} else {
				getSoundController().clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.storage.putBoolean("KEY_SOUND", this.soundOn);
		} catch (Exception e) {
			System.out.println("cannot save sound settings");
			e.printStackTrace();
		}
	}

	public final void toggleVibra() {
		this.vibraOn = !this.vibraOn;
		try {
			// The flag is flipped first because vibrateFor returns at once while vibraOn is false;
			// this gives a 500 ms buzz only when vibration is turned on.
			if (this.vibraOn) {
				this.vibrate2();
			}
		} catch (Exception ex) {
		}
		try {
			this.storage.putBoolean("KEY_VIBRA", this.vibraOn);
		} catch (Exception e) {
			System.out.println("cannot save vibra settings");
			e.printStackTrace();
		}
	}

	public final void cycleLanguage() {
		this.languageIndex++;
		// Wraps through indices 0, 1 and 2, for example 2 becomes 3 and then resets to 0.
		if (this.languageIndex >= 3) {
			this.languageIndex = 0;
		}
		this.setLanguage(this.languageIndex);
	}

	public final void setLanguage(final int languageIndex) {
		this.languageIndex = languageIndex;
		// Removes the cmdBlank1 reference held before initCommands rebuilds the commands for the
		// new index.
		this.canvas.removeCommand(CommandScreen.cmdBlank1);
		CommandScreen.initCommands();
		GenericRenderer.setupEvolutionIds(this.languageIndex);
		try {
			this.storage.putInt("KEY_LANGUAGE", this.languageIndex);
		} catch (Exception e) {
			System.out.println("cannot save language settings");
			e.printStackTrace();
		}
	}

	public final void vibrate2() {
		this.vibrateFor(500);
	}

	public final void vibrateFor(final int ms) {
		if (!this.vibraOn) {
			return;
		}
		try {
			System.out.println("Starting vibrate...");
			Display.getDisplay(this).vibrate(ms);
		} catch (Exception ex) {
		}
	}
}
