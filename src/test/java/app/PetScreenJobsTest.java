/*
 * Plays the pet screen through each care action using one shared MIDlet, then checks the cursor
 * and mini-game rules those actions depend on. startPhone answers the sound prompt and the trial,
 * starts a game and toggles care icons once. Before each test, backToThePetScreen waits for
 * animations to end, leaves any sub-screen with Back and presses '3' to reach the clock page.
 * State changes happen on the game thread, so checks read controller internals by reflection and
 * wait under GameController's private lock. Growth, weight and habits carry over between tests,
 * e.g. t11 hatches the egg that the later care tests rely on.
 */
package app;

import static app.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CommandScreen;
import unnamed.GameAssets;
import unnamed.GameController;
import unnamed.GameData;
import unnamed.Pet2;
import unnamed.PetBase;
import unnamed.PetStats;
import unnamed.Stats;

/**
 * Jobs 12 to 20 on the pet screen, then the rules they rest on; the methods run by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetScreenJobsTest {

	static MainMIDlet m;
	static Pet2 pet;
	static PetStats stats;
	/**
	 * GameController's private static lock, fetched once so checks can synchronize on the same
	 * monitor as the controller.
	 */
	static Object lock;

	@BeforeClass
	public static void startPhone() throws Exception {
		m = start();
		Field l = GameController.class.getDeclaredField("lock");
		l.setAccessible(true);
		lock = l.get(null);
		command(CommandScreen.cmdNo);
		answerTrial("tryCommand");
		command(CommandScreen.cmdStart);
		waitForState(2);
		pet = Pet2.getInstance();
		stats = pet.petStats;
		// Toggled once here; t21 toggles it again and checks that the extra icon states then
		// disappear.
		GameData.toggleCareIcon();
	}

	/** Each test starts on the pet screen at the clock page. */
	@Before
	public void backToThePetScreen() {
		// A test may end during an animation or on a sub-screen; this clears both before the next
		// test starts.
		waitFor(new Check() { public boolean ok() { return !Pet2.getInstance().isActive(); } });
		if (m.game.state != 2) {
			command(CommandScreen.cmdBack);
		}
		waitForState(2);
		// The '3' key returns to the clock page; t12 shows that it clears every icon highlight and
		// puts cmdClock back.
		key('3');
	}

	static int image(int id) {
		// Returns the image index that the game-asset object with this id currently refers to.
		GameAssets a = GameAssets.getGameAssets();
		return a.imageRefs[a.findObjectForId(id)];
	}

	static int field(String name) throws Exception {
		// Reads a private int field of the shared GameController through reflection.
		Field f = GameController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(m.game);
	}

	/** Waits under the controller's lock, so a state change on the game thread has finished. */
	static void waitForState(final int state) {
		waitFor(new Check() { public boolean ok() {
			synchronized (lock) {
				return m.game.state == state && !m.game.inputBlocked && !Pet2.getInstance().isActive();
			}
		} });
	}

	/** Presses once the controller takes keys again (cooldown over, no animation running). */
	static void key(int k) {
		waitFor(new Check() { public boolean ok() {
			try {
				// Reflection failures are rethrown unchecked because Check.ok cannot declare
				// exceptions.
				return field("inputCooldown") == 0 && !Pet2.getInstance().isActive();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} });
		press(k);
	}

	static void waitShown(final int state) {
		waitFor(new Check() { public boolean ok() { return shown(state); } });
	}

	/** Opens care icon i (not 4) from the clock page (8), moving right. */
	static void openCare(int i) {
		// Indices below 4 start one step earlier (j = -1), so icon i takes i + 1 RIGHT presses,
		// but icons from 5 on take only i, because the cursor passes over index 4. E.g.
		// openCare(3) presses RIGHT four times and openCare(5) five times.
		for (int j = i < 4 ? -1 : 0; j < i; j++) {
			key(RIGHT);
		}
		key(FIRE);
	}

	@Test
	public void t11_theEggKeepsTheIconsStill() {
		// At growth stage 0 the cursor keys highlight no icon; making the pet image schedule due
		// moves the pet to stage 1.
		key(RIGHT);
		key(DOWN);
		assertFalse(shown(100));
		assertFalse(shown(105));
		pet.petBase.getPetImage().dueTime = Stats.now();
		waitFor(new Check() { public boolean ok() { return PetBase.getGrowthStage() == 1; } });
		waitShown(50);
	}

	@Test
	public void t12_careIconsMoveSkipIndexFourAndJumpRows() {
		// From icon 3 (state 103), one RIGHT lands on 105, so index 4 is never selected. UP from
		// 105 goes to 100 and DOWN from 107 goes to 102, so rows are five indices apart. State 980
		// goes with the first row and 981 with the second.
		key(RIGHT);
		assertTrue(shown(100) && shown(982) && shown(980));
		key(RIGHT);
		key(RIGHT);
		key(RIGHT);
		assertTrue(shown(103) && shown(985));
		key(RIGHT);
		assertTrue(shown(105) && shown(986) && shown(981));
		assertFalse(shown(103) || shown(985) || shown(980));
		key(UP);
		assertTrue(shown(100));
		key(DOWN);
		assertTrue(shown(105));
		key(RIGHT);
		key(RIGHT);
		assertTrue(shown(107) && shown(988));
		key(DOWN);
		assertTrue(shown(102) && shown(984) && shown(980));
		key('3');
		assertFalse(shown(102) || shown(984) || shown(980));
		assertSame(CommandScreen.cmdClock, m.game.getMenuCommand());
	}

	@Test
	public void t13_foodIsEatenWhenWantedAndRefusedOtherwise() {
		// With habits 0 and 1 at 1 the food is accepted. The first item makes hunger() 2 and adds
		// 1 weight, and the second makes happiness() 2 and adds 2 more.
		stats.setHabit(0, 1);
		stats.setHabit(1, 1);
		int weight = pet.getWeight();
		openCare(0);
		assertEquals(3, m.game.state);
		assertTrue(shown(1089) && shown(200));
		key(FIRE);
		assertEquals(2, pet.hunger());
		assertEquals(weight + 1, pet.getWeight());
		assertTrue(shown(1002));
		assertFalse(shown(1089));
		waitShown(1089);
		key(DOWN);
		assertTrue(shown(201));
		key(FIRE);
		assertEquals(2, pet.happiness());
		assertEquals(weight + 3, pet.getWeight());
		waitShown(1089);
		// With habit 0 at 4 the food is refused (2002 and 1004), and weight stays unchanged.
		stats.setHabit(0, 4);
		key(UP);
		key(FIRE);
		assertTrue(shown(2002) && shown(1004));
		assertEquals(weight + 3, pet.getWeight());
		waitShown(1089);
		// With alert 0 open, the second item is refused too (2003), and happiness stays at 2.
		pet.alertManager.setAlertNow(0, 1);
		key(DOWN);
		key(FIRE);
		assertTrue(shown(2003));
		assertEquals(2, pet.happiness());
		pet.alertManager.clearAlert(0);
		waitShown(1089);
		key('3');
		assertEquals(2, m.game.state);
		assertTrue(shown(50) && shown(100));
	}

	@Test
	public void t14_lightsDarkenAndLightTheRoom() {
		// Alert 3 is raised first so the test can show that turning the light off clears it.
		pet.alertManager.setAlertNow(3, 1);
		openCare(1);
		assertEquals(4, m.game.state);
		assertTrue(shown(1087));
		key(DOWN);
		key(FIRE);
		assertFalse(GameData.isLightOn());
		assertFalse(pet.alertManager.hasAlert(3));
		waitShown(1014);
		assertTrue(shown(30));
		// Two FIRE presses turn the light back on, which hides state 30, the state shown while
		// dark.
		key(FIRE);
		key(FIRE);
		assertTrue(GameData.isLightOn());
		assertFalse(shown(30));
		waitShown(50);
	}

	@Test
	public void t15_playtimeRunsFiveRoundsAndScores() throws Exception {
		// Weight is set to 20 before play; the game must take exactly 1 off it.
		stats.setLevel(20);
		int weight = pet.getWeight();
		int happiness = pet.happiness();
		openCare(2);
		assertEquals(5, m.game.state);
		for (int round = 0; round < 5; round++) {
			waitShown(60);
			// Alternating LEFT and RIGHT gives guesses of both kinds; each round ends when 51 or
			// 52 shows.
			key(round % 2 == 0 ? LEFT : RIGHT);
			waitFor(new Check() { public boolean ok() { return shown(51) || shown(52); } });
		}
		waitShown(997);
		// The short sleep lets the result screen set the score images before they are read.
		sleep(200);
		// Score images start at 150, so image minus 150 is the count. The two counts must add up
		// to 5 rounds, and happiness rises by 1 only when more than 2 were won: 3 wins give +1, 2
		// wins give +0.
		int won = image(80310) - 150;
		assertEquals(5, won + image(80320) - 150);
		assertEquals(weight - 1, pet.getWeight());
		assertEquals(happiness + (won > 2 ? 1 : 0), pet.happiness());
		command(CommandScreen.cmdBack);
		waitForState(2);
		// A sick pet refuses play: FIRE on the same icon shows state 14 and 1005.
		stats.healthy = false;
		key(FIRE);
		assertEquals(14, m.game.state);
		assertTrue(shown(1005));
		waitForState(2);
	}

	@Test
	public void t16_medicineCuresASickPetInDoses() {
		// The first dose leaves the pet sick, the second cures it, and a dose given while healthy
		// shows 1005 with habit 3 at 0.
		stats.healthy = false;
		openCare(3);
		assertEquals(6, m.game.state);
		assertTrue(shown(55));
		assertFalse(stats.healthy);
		waitForState(2);
		key(FIRE);
		assertTrue(stats.healthy);
		waitForState(2);
		key(FIRE);
		assertTrue(shown(1005));
		assertEquals(0, stats.getHabit(3));
		waitForState(2);
	}

	@Test
	public void t17_bathWashesTheMessAway() {
		// Mess level 2 shows 1052; the bath must bring the mess to 0 and hide all of 1050 to 1052.
		// FIRE with no mess left stays at state 2.
		GameData.setWorldMess(2);
		assertTrue(shown(1052));
		openCare(5);
		assertEquals(8, m.game.state);
		assertTrue(shown(1050));
		waitForState(2);
		waitFor(new Check() { public boolean ok() { return GameData.getWorldMess() == 0; } });
		assertFalse(shown(1050) || shown(1051) || shown(1052));
		key(FIRE);
		assertEquals(2, m.game.state);
	}

	@Test
	public void t18_healthShowsFourPages() {
		// Habit bars are 112 × h / 4 wide, so habits 3, 2 and 1 give widths 84, 56 and 28 on pages
		// two to four.
		Stats.elapsed = 12;
		stats.setLevel(37);
		stats.setHabit(0, 3);
		stats.setHabit(1, 2);
		stats.setHabit(2, 1);
		openCare(6);
		assertEquals(9, m.game.state);
		assertTrue(shown(1081) && shown(1062) && shown(1064));
		assertEquals(152, image(70120));
		assertEquals(151, image(70130));
		assertEquals(157, image(70140));
		assertEquals(153, image(70150));
		GameAssets a = GameAssets.getGameAssets();
		int[] bars = { 70180, 70200, 70220 };
		for (int i = 0; i < 3; i++) {
			key(RIGHT);
			assertTrue(shown(1066 + 2 * i));
			assertEquals(112 * (3 - i) / 4, a.widths[image(bars[i])]);
		}
		// After the last page, RIGHT wraps to the first page and LEFT wraps back to the last.
		key(RIGHT);
		assertTrue(shown(1081));
		key(LEFT);
		assertTrue(shown(1070));
		command(CommandScreen.cmdBack);
		waitForState(2);
		// Elapsed is static and shared, so it is reset for the tests that follow.
		Stats.elapsed = 0;
	}

	@Test
	public void t19_scoldingASelfishCallRaisesDiscipline() {
		// Scolding while alert 0 is open raises discipline by 1 and clears the alert; scolding
		// again still enters state 10 but adds nothing.
		int discipline = pet.discipline();
		pet.alertManager.setAlertNow(0, 1);
		openCare(7);
		assertEquals(10, m.game.state);
		assertEquals(discipline + 1, pet.discipline());
		assertFalse(pet.alertManager.hasAlert(0));
		waitForState(2);
		key(FIRE);
		assertEquals(10, m.game.state);
		assertEquals(discipline + 1, pet.discipline());
		waitForState(2);
	}

	@Test
	public void t20_clockShowsTheTimeAndSelectReturns() throws Exception {
		key(FIRE);
		assertEquals(11, m.game.state);
		assertTrue(shown(1) && shown(80) && shown(70));
		waitFor(new Check() { public boolean ok() { return shown(770) || shown(771) || shown(772) || shown(773) || shown(774); } });
		// The hour digit must reach image 150 plus the last digit of the 12-hour value; e.g. 15:00
		// gives 3, so 153, and 22:00 gives 10, so 150.
		final int hour = Stats.now().hours % 12;
		waitFor(new Check() { public boolean ok() { return image(90040) == 150 + hour % 10; } });
		// The first FIRE leaves clockStep at 0 and shows 32. The second sets it to 2 and shows 33,
		// after which the screen goes back to state 2 by itself.
		key(FIRE);
		assertEquals(0, field("clockStep"));
		waitShown(32);
		key(FIRE);
		assertEquals(2, field("clockStep"));
		assertTrue(shown(33));
		waitFor(new Check() { public boolean ok() {
			return m.game.state == 2 && !(shown(1) || shown(770) || shown(771) || shown(772) || shown(773) || shown(774));
		} });
	}

	@Test
	public void t21_careIndexWrapsAtBothEndsAndIndexThreeHasNoRowPartner() {
		// From the clock page, LEFT shows icon 0, and a second LEFT goes back to the clock page
		// with cmdClock.
		key(LEFT);
		assertTrue(shown(100));
		key(LEFT);
		assertFalse(shown(100));
		assertSame(CommandScreen.cmdClock, m.game.getMenuCommand());
		key(LEFT);
		key(RIGHT);
		key(RIGHT);
		key(RIGHT);
		// Index 3 has no partner in the other row, so UP and DOWN keep it selected.
		key(UP);
		assertTrue(shown(103) && shown(980));
		key(DOWN);
		assertTrue(shown(103));
		command(CommandScreen.cmdMenu);
		waitFor(new Check() { public boolean ok() { return m.canvas.screen == m.menu; } });
		// With care icons toggled off, the extra states 985, 980, 986 and 981 must no longer
		// appear alongside the icons.
		GameData.toggleCareIcon();
		command(CommandScreen.cmdBack);
		waitForState(2);
		assertFalse(shown(985) || shown(980));
		key(RIGHT);
		assertTrue(shown(105));
		assertFalse(shown(986) || shown(981));
	}

	@Test
	public void t22_miniGameTalliesEachGuessOnceAndStartsOver() throws Exception {
		// Play needs a healthy pet, as t15 shows.
		stats.healthy = true;
		openCare(2);
		assertEquals(5, m.game.state);
		// A key pressed before the first prompt (60) is ignored and records no tally.
		key(LEFT);
		assertFalse(shown(63));
		assertEquals(0, field("playerWins") + field("opponentWins"));
		// Each round counts only its first guess: a second key after the result adds nothing, and
		// the next prompt must come within 1.5 s of it.
		for (int round = 1; round <= 5; round++) {
			waitShown(60);
			key(RIGHT);
			assertEquals(round, field("playerWins") + field("opponentWins"));
			waitFor(new Check() { public boolean ok() { return shown(51) || shown(52); } });
			long reaction = System.currentTimeMillis();
			key(LEFT);
			assertEquals(round, field("playerWins") + field("opponentWins"));
			waitShown(round < 5 ? 60 : 997);
			assertTrue(System.currentTimeMillis() - reaction < 1500);
		}
		// After five rounds the game shows 34, clears both tallies and starts a new set at 60.
		waitShown(34);
		assertEquals(0, field("playerWins") + field("opponentWins"));
		waitShown(60);
		key('3');
		assertEquals(2, m.game.state);
	}
}
