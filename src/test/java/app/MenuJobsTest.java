package app;

import static app.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CommandScreen;
import unnamed.GameAssets;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.GraphicsUtil;
import unnamed.Pet2;
import unnamed.SaveStore;
import unnamed.TrialController;

/**
 * Jobs 1 to 11, driven in the order a user meets them; the methods run by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

	/**
	 * Set once before the first test and shared by all of them, so screen and pet state carry over
	 * from one method to the next.
	 */
	static MainMIDlet m;

	@BeforeClass
	public static void startPhone() {
		m = start();
	}

	static String text(int id) {
		// Finds the menu-asset object for this id, then returns the text pool entry whose position
		// points at it; returns null when no entry does, so indexOf or startsWith on the result
		// would throw.
		int pos = GameAssets.getMenuAssets().findObjectForId(id);
		for (int i = 0; i < GameAssets.textPoolPos.length; i++) {
			if (GameAssets.textPoolPos[i] == pos) {
				return GameAssets.textPool[i];
			}
		}
		return null;
	}

	static void waitForPetScreen() {
		// The pet screen counts as ready only when the canvas shows the game screen and the game
		// state is 2.
		waitFor(new Check() { public boolean ok() { return m.canvas.screen == m.game && m.game.state == 2; } });
	}

	@Test
	public void t01_soundPromptSavesTheChoice() throws Exception {
		// Phone.start stops waiting at state -2, so this check only holds while this method runs
		// first.
		assertEquals(-2, GameScreen.currentState);
		command(CommandScreen.cmdNo);
		waitFor(new Check() { public boolean ok() { return GameScreen.currentState == -3; } });
		// Answering No must clear soundOn and also write false under KEY_SOUND; a new SaveStore
		// reads the stored record rather than the value in memory.
		assertFalse(m.soundOn);
		assertFalse(new SaveStore("app.storage").getBoolean("KEY_SOUND"));
	}

	@Test
	public void t02_trialNoticeOffersTryAndBuyButStaysUnpaid() throws Exception {
		waitFor(new Check() { public boolean ok() { return m.currentScreen instanceof Form; } });
		assertEquals("Trial Version", ((Form) m.currentScreen).getTitle());
		// Buy is pressed first to show it leaves the private activated flag false; the test can
		// only read that flag through reflection.
		TrialController.getInstance().commandAction(trial("buyCommand"), m.currentScreen);
		Field activated = TrialController.class.getDeclaredField("activated");
		activated.setAccessible(true);
		assertFalse(activated.getBoolean(TrialController.getInstance()));
		// Try must put the canvas back on the display with the state still at -3.
		TrialController.getInstance().commandAction(trial("tryCommand"), m.currentScreen);
		assertSame(m.canvas, m.currentScreen);
		assertEquals(-3, GameScreen.currentState);
	}

	@Test
	public void t03_splashStartsPlayWithAnEgg() {
		assertTrue(shown(401));
		command(CommandScreen.cmdStart);
		waitForPetScreen();
		assertNotNull(Pet2.getInstance());
		assertEquals(0, Pet2.getInstance().petBase.getGrowthStage());
	}

	@Test
	public void t05_menuPausesThePetAndBackResumesIt() {
		Pet2 pet = Pet2.getInstance();
		// The menu blocks game input but must keep the same Pet2 instance, and Back resumes it;
		// the final cmdMenu leaves the menu open for t06.
		command(CommandScreen.cmdMenu);
		assertSame(m.menu, m.canvas.screen);
		assertTrue(m.game.inputBlocked);
		assertTrue(shown(500));
		command(CommandScreen.cmdBack);
		waitForPetScreen();
		assertFalse(m.game.inputBlocked);
		assertSame(pet, Pet2.getInstance());
		command(CommandScreen.cmdMenu);
	}

	@Test
	public void t06_mainMenuRowsFollowTheKeysAndOpen() {
		GameAssets assets = GameAssets.getMenuAssets();
		// UP from the starting row must move the highlight below y 60. Three DOWN presses then
		// land it halfway between 60 and that row; e.g. a last row at y 140 gives 60 + 80 / 2 =
		// 100.
		int highlight = assets.findObjectForId(100073);
		press(UP);
		int lastRow = assets.drawYs[highlight][0];
		assertTrue(lastRow > 60);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		assertEquals(60 + (lastRow - 60) / 2, assets.drawYs[highlight][0]);
		// FIRE opens the screen shown as state 170, and Back returns to the main menu at state
		// 500.
		press(FIRE);
		assertTrue(shown(170));
		command(CommandScreen.cmdBack);
		assertTrue(shown(500));
	}

	@Test
	public void t07_settingsChangeShowAndAreSaved() throws Exception {
		// Two UP presses from the row t06 left lead to the screen shown as state 180.
		press(UP);
		press(UP);
		press(FIRE);
		assertTrue(shown(180));
		// The first row turns sound back on after t01 turned it off, and the menu text must show
		// it.
		press(FIRE);
		assertTrue(m.soundOn);
		assertTrue(text(101061).indexOf("Sound: On") >= 0);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertTrue(GameData.isCareIconOn());
		press(DOWN);
		press(FIRE);
		// Frame colour 1 also changes the game assets: object 50010 must then refer to image 251.
		assertEquals(1, GameData.getFrameColor());
		GameAssets assets = GameAssets.getGameAssets();
		assertEquals(251, assets.imageRefs[assets.findObjectForId(50010)]);
		press(DOWN);
		// The language row sets languageIndex to 1, which also relabels the shared soft-key
		// commands.
		press(FIRE);
		assertEquals(1, m.languageIndex);
		assertFalse("Back".equals(CommandScreen.cmdBack.getLabel()));
		// Every setting changed above must already be stored, read through a new SaveStore.
		SaveStore saved = new SaveStore("app.storage");
		assertTrue(saved.getBoolean("KEY_SOUND"));
		assertTrue(saved.getBoolean("KEY_CAREICON"));
		assertEquals(1, saved.getInt("KEY_FRAMECOLOR"));
		assertEquals(1, saved.getInt("KEY_LANGUAGE"));
		// Two more FIRE presses cycle the language back to index 0, so the Back label reads "Back"
		// again for later tests.
		press(FIRE);
		press(FIRE);
		assertEquals(0, m.languageIndex);
		assertEquals("Back", CommandScreen.cmdBack.getLabel());
		command(CommandScreen.cmdBack);
	}

	@Test
	public void t08_helpPagesTurnAndScroll() {
		press(DOWN);
		press(FIRE);
		assertTrue(shown(160));
		// Page counters read as current/total and wrap both ways: LEFT from 1/9 gives 9/9, then
		// two RIGHT presses give 2/9.
		assertEquals("1/9", text(100070));
		press(LEFT);
		assertEquals("9/9", text(100070));
		press(RIGHT);
		press(RIGHT);
		assertEquals("2/9", text(100070));
		command(CommandScreen.cmdBack);
		press(DOWN);
		press(FIRE);
		assertTrue(shown(170));
		press(RIGHT);
		press(RIGHT);
		// This screen has 13 pages: two RIGHT presses reach 3/13, and three LEFT presses wrap back
		// to 13/13.
		assertEquals("3/13", text(103100));
		press(LEFT);
		press(LEFT);
		press(LEFT);
		assertEquals("13/13", text(103100));
		press(DOWN);
		// DOWN scrolls by raising GraphicsUtil.lineSpacing above 0, and UP must bring it back to
		// exactly 0.
		assertTrue(GraphicsUtil.lineSpacing > 0);
		press(UP);
		assertEquals(0, GraphicsUtil.lineSpacing);
		command(CommandScreen.cmdBack);
	}

	@Test
	public void t09_resetAsksAndYesStartsOver() throws Exception {
		press(DOWN);
		press(FIRE);
		// Reset asks first (state 1800). FIRE on the first choice goes back to the menu and keeps
		// the pet. On the second visit, UP then FIRE takes the other choice, which clears Pet2 and
		// goes back to state -3.
		assertTrue(shown(1800));
		press(FIRE);
		assertTrue(shown(500));
		assertNotNull(Pet2.getInstance());
		press(FIRE);
		press(UP);
		press(FIRE);
		assertEquals(-3, GameScreen.currentState);
		assertNull(Pet2.getInstance());
		// Starting over passes through the trial form again, so it must be answered before Start.
		answerTrial("tryCommand");
		command(CommandScreen.cmdStart);
		waitForPetScreen();
	}

	static int timerThreads() {
		// Counts live threads named with the "Timer-" prefix that java.util.Timer threads get by
		// default. The array has 10 spare slots because activeCount is only an estimate, and
		// enumerate drops any threads that do not fit.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		int n = 0;
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
			n += threads[i].getName().startsWith("Timer-") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void t10_pauseAndResumeOfTheMidletKeepThePet() {
		Pet2 pet = Pet2.getInstance();
		// An equal Timer thread count before pauseApp and after resuming shows the pause and
		// resume leave that count unchanged.
		int timers = timerThreads();
		m.pauseApp();
		assertTrue(m.game.inputBlocked);
		m.startApp();
		command(CommandScreen.cmdBack);
		waitForPetScreen();
		assertSame(pet, Pet2.getInstance());
		assertEquals(timers, timerThreads());
	}

	@Test
	public void t11_aSavedPetIsLoaded() throws Exception {
		// Saving, dropping the pet and reopening the store make startMenu take the load path,
		// which shows state -4 and a "Loading." text.
		m.game.saveGame();
		Pet2 pet = Pet2.getInstance();
		command(CommandScreen.cmdMenu);
		Pet2.resetPet();
		m.storage = new SaveStore("app.storage");
		m.menu.startMenu();
		// startMenu asks the sound question again, so it is answered with No before the load
		// screen appears.
		command(CommandScreen.cmdNo);
		waitFor(new Check() { public boolean ok() { return GameScreen.currentState == -4; } });
		assertTrue(shown(1700));
		assertTrue(text(203051).startsWith("Loading."));
		answerTrial("tryCommand");
		waitForPetScreen();
		assertNotNull(Pet2.getInstance());
		// The loaded pet must be a new object, must be the one the controller holds, and must keep
		// the saved name.
		assertNotSame(pet, Pet2.getInstance());
		assertSame(Pet2.getInstance(), m.game.pet);
		assertEquals(pet.name, Pet2.getInstance().name);
	}

	@Test
	public void t12_exitAsksAndYesSavesAndQuits() throws Exception {
		command(CommandScreen.cmdMenu);
		press(UP);
		press(FIRE);
		assertTrue(shown(1900));
		// As with reset, the first choice returns to the menu. On the second visit, UP then FIRE
		// takes the other choice.
		press(FIRE);
		assertTrue(shown(500));
		// KEY_GAMESAVE is cleared first, so the final check shows the exit path wrote it.
		m.storage.putBoolean("KEY_GAMESAVE", false);
		press(FIRE);
		press(UP);
		press(FIRE);
		assertTrue(new SaveStore("app.storage").getBoolean("KEY_GAMESAVE"));
	}
}
