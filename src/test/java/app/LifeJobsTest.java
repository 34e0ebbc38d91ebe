/*
 * Drives the game on an emulated phone through whole stretches of the pet's life. All tests share
 * static state, so they run in name order, and each begins where the previous one left the pet.
 * startPhone starts the MIDlet once and begins a game. It then swaps in proxies for the sound
 * players and the device, which record the tracks started and count vibrations. Helpers pause
 * ticks (hold), push every schedule three days off and resume (quiet), or make one schedule fire
 * on the next tick (due), and the waits poll until the game loop has reacted.
 */
package app;

import static app.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import unnamed.AlarmSchedule;
import unnamed.CommandScreen;
import unnamed.Effects;
import unnamed.GameAssets;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.Pet;
import unnamed.Pet2;
import unnamed.PetBase;
import unnamed.PetStage;
import unnamed.PetState;
import unnamed.PetStats;
import unnamed.SaveStore;
import unnamed.SpecialStage;
import unnamed.Stats;
import unnamed.TrialController;

/**
 * Jobs 21 to 26, the pet's life over time, driven by the game loop's Pet2.tick() on the real
 * schedules; tests only set due times. The methods run by name, each going on from the last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifeJobsTest {

	/**
	 * The running MIDlet, used by every helper and test.
	 */
	static MainMIDlet m;
	/**
	 * The game screen's private inputCooldown, which key polls before each press.
	 */
	static Field cooldown;
	/**
	 * The slot index of every player whose start was called, in order and with repeats; tests
	 * clear it before the sound they look for.
	 */
	static Vector played = new Vector();
	/**
	 * Calls to vibrate on the wrapped device since a test last reset it.
	 */
	static int vibrations;

	@BeforeClass
	public static void startPhone() throws Exception {
		m = start();
		cooldown = m.game.getClass().getDeclaredField("inputCooldown");
		cooldown.setAccessible(true);
		command(CommandScreen.cmdYes);
		newGame();
		m.vibraOn = true;
		// The phone's player and vibrator, recording what the game asks of them.
		Field f = Effects.class.getDeclaredField("players");
		f.setAccessible(true);
		// The array is the Effects object's own, so storing proxies in it replaces the players the
		// game plays through.
		Player[] players = (Player[]) f.get(Effects.get());
		for (int i = 0; i < players.length; i++) {
			// Boxed once per slot, so each handler records its own track index.
			final Integer track = new Integer(i);
			players[i] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
					new InvocationHandler() {
						public Object invoke(Object p, Method method, Object[] a) {
							if (method.getName().equals("start")) {
								played.addElement(track);
							}
							// setMediaTime returns a primitive long, and a proxy handler returning
							// null there would throw a NullPointerException, so it answers 0.
							// getState reports PREFETCHED, and every other call returns null.
							if (method.getName().equals("setMediaTime")) {
								return new Long(0);
							}
							return method.getName().equals("getState") ? new Integer(Player.PREFETCHED) : null;
						}
					});
		}
		final Device device = DeviceFactory.getDevice();
		// The device is wrapped rather than replaced: each call, vibrate included, is passed on to
		// the real device, so the emulator keeps working while vibrations are counted.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method method, Object[] a) throws Throwable {
						if (method.getName().equals("vibrate")) {
							vibrations++;
						}
						return method.invoke(device, a);
					}
				}));
	}

	static void newGame() throws Exception {
		// Waits for GameScreen to report state -3 before answering the trial notice.
		waitFor(new Check() { public boolean ok() { return GameScreen.currentState == -3; } });
		answerTrial("tryCommand");
		command(CommandScreen.cmdStart);
		// Returns only once the pet screen (state 2) has a pet with its phase built, so tests can
		// use pet().petBase at once.
		waitFor(new Check() { public boolean ok() { return m.game.state == 2 && Pet2.getInstance() != null && pet().petBase != null; } });
	}

	/** Starts the program again over the saved record, as after a quit, up to the trial notice's Try. */
	static void restart() throws Exception {
		// The old pet is cleared so the start has to build one from the save, and the new
		// SaveStore reads that record afresh.
		Pet2.resetPet();
		m.storage = new SaveStore("app.storage");
		m.menu.startMenu();
		command(CommandScreen.cmdYes);
		answerTrial("tryCommand");
	}

	static void trialOver() throws Exception {
		waitFor(new Check() { public boolean ok() { return m.currentScreen instanceof Form; } });
		assertEquals("Trial is over", ((Form) m.currentScreen).getTitle());
		// The growth behind the form goes on to its end before a user could press OK.
		waitFor(new Check() { public boolean ok() { return pet().petBase.getTimer() == Stats.elapsed + 2; } });
		TrialController.getInstance().commandAction(trial("okCommand"), m.currentScreen);
		// OK drops both the pet and the save flag, so newGame lays a fresh egg at stage 0.
		assertNull(Pet2.getInstance());
		assertFalse(m.storage.getBoolean("KEY_GAMESAVE"));
		newGame();
		assertEquals(0, PetBase.getGrowthStage());
	}

	static Pet2 pet() {
		return Pet2.getInstance();
	}

	static AlarmSchedule slot(int i) {
		return pet().petStats.getSchedule(i);
	}

	/** Stops the game loop's ticks, so a test can set the pet up. */
	static void hold() {
		// The pause lets a tick already under way end before the test touches the pet.
		m.game.inputBlocked = true;
		sleep(250);
	}

	/** Moves every schedule three days ahead, then lets the game loop tick again. */
	static void quiet() {
		// Only the ten care slots move; the phase's growth schedule and any pending calls keep
		// their due times.
		for (int i = 0; i < 10; i++) {
			if (slot(i) != null) {
				slot(i).dueTime = Stats.add(Stats.now(), 3 * 86400);
			}
		}
		m.game.inputBlocked = false;
	}

	static void due(AlarmSchedule schedule) {
		// One second in the past, so the next tick finds it due.
		schedule.dueTime = Stats.add(Stats.now(), -1);
	}

	/** Waits until the pet has grown into phase class `phase` of stage `stage` and shows itself. */
	static void stage(final int stage, final Class phase) {
		waitFor(new Check() { public boolean ok() {
			PetBase now = pet().petBase;
			// A null growth schedule and no running animation mean that the growth and its
			// animation are both over.
			return PetBase.getGrowthStage() == stage && now.getClass() == phase && now.getPetImage() == null && !pet().isActive(); } });
	}

	/** Presses a key once the pet screen takes keys again (it skips keys for two frames after one). */
	static void key(int action) {
		waitFor(new Check() { public boolean ok() {
			try {
				// A failed read counts as not ready, so the wait goes on.
				return cooldown.getInt(m.game) == 0;
			} catch (Exception e) {
				return false;
			}
		} });
		press(action);
	}

	static void images(final int stage) {
		final GameAssets assets = GameAssets.getGameAssets();
		waitFor(new Check() { public boolean ok() {
			// Object 2010's image must match the first id listed for the stage in row stage - 1,
			// so stage counts from 1.
			return assets.imageRefs[assets.findObjectForId(2010)] == PetBase.getPetImageIds()[stage - 1][0]; } });
	}

	/** Brings slot's need due and checks it raises call `alert` with the sign, sound and vibration. */
	static void call(int slot, final int alert) {
		// Sign 109 must be off first, so seeing it later proves that this call raised it.
		assertFalse(shown(109));
		played.removeAllElements();
		vibrations = 0;
		due(slot(slot));
		// Track 3 is the call sound, and the 300 ms pause gives the sign and the vibration time to
		// follow.
		waitFor(new Check() { public boolean ok() { return pet().alertManager.hasAlert(alert) && played.contains(new Integer(3)); } });
		sleep(300);
		assertTrue(shown(109));
		assertTrue(vibrations > 0);
	}

	/** Care row 0-7 of the pet screen, then the sub choice (0 or 1) where it has one. */
	static void care(int row, int sub) {
		key('3');
		key(RIGHT);
		// The first RIGHT reaches row 0 and each further press the next row, except that row 3 is
		// followed by row 5. For row 7 that makes six presses in the loop. The loop ends only on a
		// row it lands on, so row 4 can't be asked for.
		for (int i = 0; i != row; ) {
			key(RIGHT);
			i += i == 3 ? 2 : 1;
		}
		key(FIRE);
		// A negative sub presses FIRE only once, for rows without a choice.
		if (sub >= 0) {
			for (int i = 0; i < sub; i++) {
				key(RIGHT);
			}
			key(FIRE);
		}
		// The care animation must end before '3' leaves the menu and the pet screen comes back.
		waitFor(new Check() { public boolean ok() { return !pet().isActive(); } });
		key('3');
		waitFor(new Check() { public boolean ok() { return m.game.state == 2; } });
	}

	static void miss(int slot, final int alert) {
		assertFalse(pet().alertManager.hasAlert(alert));
		// The slot raises the call, and then the call itself is made due, so it runs out
		// unanswered and the phase counts a miss.
		due(slot(slot));
		waitFor(new Check() { public boolean ok() { return pet().alertManager.hasAlert(alert); } });
		due(pet().alertManager.getAlert(alert));
		waitFor(new Check() { public boolean ok() { return !pet().alertManager.hasAlert(alert); } });
	}

	/** Bedtime, then the wake-up after the stage's days. */
	static void grow(int next, Class phase, int bedHour) {
		hold();
		// With the timer at the current age, the wake-up finds the stage's days over and grows the
		// pet.
		pet().petBase.setTimer(Stats.elapsed);
		m.game.inputBlocked = false;
		due(slot(0));
		// Bedtime puts the wake-up in slot 1, and making that due at once skips the night.
		waitFor(new Check() { public boolean ok() { return slot(1) != null; } });
		due(slot(1));
		stage(next, phase);
		if (slot(1) != null) {
			// The new stage's bedtime has already passed today: wake it.
			due(slot(1));
			waitFor(new Check() { public boolean ok() { return slot(1) == null; } });
		}
		hold();
		// The new stage's schedules: bedtime at bedHour, slot 5 only when selfish calls are on,
		// and the need and idle timers.
		assertEquals(bedHour, slot(0).dueTime.hours);
		assertEquals(pet().petStats.selfishOn, slot(5) != null);
		assertNotNull(slot(3));
		assertNotNull(slot(9));
		quiet();
		images(next);
	}

	static void skipTicks() throws Exception {
		Field ticks = m.game.getClass().getDeclaredField("stateTicks");
		Field duration = m.game.getClass().getDeclaredField("stateDuration");
		ticks.setAccessible(true);
		duration.setAccessible(true);
		// Sets the count three ticks short of the screen's duration, so the timed screen moves on
		// within a few frames.
		ticks.setLong(m.game, duration.getLong(m.game) - 3);
	}

	@Test
	public void t21_eggHatchesAfterFiveMinutesWithBirthSoundAndVibration() {
		assertEquals(0, PetBase.getGrowthStage());
		AlarmSchedule egg = pet().petBase.getPetImage();
		// The hatch is five minutes from the new game, and the range allows up to five seconds
		// spent getting here.
		int left = Stats.diff(egg.dueTime, Stats.now());
		assertTrue(left > 295 && left <= 300);
		played.removeAllElements();
		vibrations = 0;
		due(egg);
		stage(1, PetStage.class);
		// Track 2 is the birth sound.
		waitFor(new Check() { public boolean ok() { return played.contains(new Integer(2)); } });
		sleep(300);
		int calls = 0;
		for (int i = 0; i < played.size(); i++) {
			calls += played.elementAt(i).equals(new Integer(3)) ? 1 : 0;
		}
		// One vibration for each call sound (track 3) played, plus one for the birth.
		assertEquals(calls + 1, vibrations);
		images(1);
		// Look 50 is an awake, healthy pet in a lit room.
		waitFor(new Check() { public boolean ok() { return shown(50); } });
	}

	@Test
	public void t22_needsComeDueAndRaiseTheCallSignThatCareClears() {
		hold();
		quiet();
		// Row 0 feeds, choice 0 a meal and choice 1 a snack, which leaves hunger at 1 for slot 3
		// to take down to 0, raising call 2.
		care(0, 0);
		care(0, 1);
		call(3, 2);
		assertEquals(0, pet().hunger());
		care(0, 0);
		assertFalse(shown(109));
		assertEquals(1, pet().hunger());
		// Slot 4 takes happiness down the same way, raising call 1.
		call(4, 1);
		assertEquals(0, pet().happiness());
		care(0, 1);
		// Each round waits for one more mess and for slot 2 to be set to a new time, so the next
		// round can't act on the old due time.
		for (int i = 1; i <= 3; i++) {
			due(slot(2));
			final int level = i;
			waitFor(new Check() { public boolean ok() {
				return GameData.getWorldMess() == level && Stats.diff(slot(2).dueTime, Stats.now()) > 0; } });
		}
		// Three messes make the pet sick (look 54) and start the six-hour sickness timer, checked
		// to within a second.
		waitFor(new Check() { public boolean ok() { return shown(54); } });
		assertFalse(pet().petStats.healthy);
		assertEquals(6 * 3600, Stats.diff(slot(8).dueTime, Stats.now()), 1);
		// Bedtime with the light on calls for the light (call 3) and puts the pet to sleep.
		call(0, 3);
		assertFalse(pet().canAct());
		// Row 1 is the light: switching it off clears the call, and switching it on again restores
		// the room.
		care(1, 1);
		assertFalse(shown(109));
		care(1, 0);
		hold();
		// A stage-2 phase built without load sets up its own schedules, slot 5 among them.
		pet().petBase = new PetStage(2, pet(), false);
		quiet();
		stage(2, PetStage.class);
		call(5, 0);
		// Track 11 is the selfish call's sound.
		waitFor(new Check() { public boolean ok() { return played.contains(new Integer(11)); } });
		// Discipline answers the selfish call, which clears the sign and raises discipline to 1.
		care(7, -1);
		assertFalse(shown(109));
		assertEquals(1, pet().discipline());
	}

	@Test
	public void t23_unansweredCallsAreMissesThatPickEveryNextStage() {
		assertEquals(2, PetBase.getGrowthStage());
		// A missed selfish call and a missed hunger call each leave one phase counter, 3 and 0, at
		// 1.
		miss(5, 0);
		miss(3, 2);
		assertEquals(1, pet().petBase.getStat(3));
		assertEquals(1, pet().petBase.getStat(0));
		// Growth goes from stage 2 to 3, then to 10 and 13, with bedtimes at 21, 23 and 22. The
		// two later misses read 2, not 3, as the stage-3 phase starts its counters at zero.
		grow(3, Pet.class, 21);
		miss(5, 0);
		miss(5, 0);
		assertEquals(2, pet().petBase.getStat(3));
		grow(10, PetState.class, 23);
		grow(13, SpecialStage.class, 22);
		assertEquals(Stats.elapsed + 6, pet().petBase.getTimer());
	}

	@Test
	public void t24_trialEndsAtTheBabysEvolutionAndOkRestarts() throws Exception {
		hold();
		pet().petBase = new PetStage(1, pet(), false);
		// A new baby's growth is 45 minutes and 3 seconds away.
		assertEquals(45 * 60 + 3, Stats.diff(slot(6).dueTime, Stats.now()), 1);
		AlarmSchedule growth = slot(6);
		quiet();
		due(growth);
		// The baby's growth ends the trial.
		trialOver();
		// A saved baby whose time ran out while the game was closed grows while it loads.
		command(CommandScreen.cmdMenu);
		pet().petBase = new PetStage(1, pet(), false);
		// This time the saved baby's growth is already due, so the load itself grows it and the
		// trial ends the same way.
		due(slot(6));
		m.game.saveGame();
		restart();
		trialOver();
	}

	@Test
	public void t25_neglectEndsInTheDyingScreenThenObituaryAndTomb() throws Exception {
		hold();
		// A fresh stage-7 phase at age 12 puts slot 7 twelve hours off.
		Stats.elapsed = 12;
		pet().petBase = new PetState(7, pet(), false);
		pet().petBase.setTimer(Stats.elapsed);
		assertEquals(12 * 3600, Stats.diff(slot(7).dueTime, Stats.now()), 1);
		AlarmSchedule hunger = slot(7);
		quiet();
		// Letting the hunger-ignored timer run out marks the pet to die, and the next tick
		// switches to state 12 with screen 5001.
		due(hunger);
		waitFor(new Check() { public boolean ok() { return m.game.state == 12 && shown(5001); } });
		// Skipping that screen's ticks brings 5002 and 30, while the save still exists.
		skipTicks();
		waitFor(new Check() { public boolean ok() { return shown(5002); } });
		assertTrue(shown(30));
		assertTrue(m.storage.getBoolean("KEY_GAMESAVE"));
		skipTicks();
		// State 13 then shows 970 and 35, with objects 80230 and 80240 on images 151 and 152.
		waitFor(new Check() { public boolean ok() { return m.game.state == 13 && shown(970); } });
		assertTrue(shown(35));
		GameAssets assets = GameAssets.getGameAssets();
		assertEquals(151, assets.imageRefs[assets.findObjectForId(80230)]);
		assertEquals(152, assets.imageRefs[assets.findObjectForId(80240)]);
		// LEFT shows 37, and a second LEFT goes back to 35.
		key(LEFT);
		waitFor(new Check() { public boolean ok() { return shown(37); } });
		key(LEFT);
		waitFor(new Check() { public boolean ok() { return shown(35) && !shown(37); } });
	}

	@Test
	public void t26_quittingSavesThePetAndTheNextStartLoadsItDaysLater() throws Exception {
		command(CommandScreen.cmdMenu);
		// A new game is set up as a four-day-old baby with hunger 3 and weight 12.
		m.menu.restartGame();
		newGame();
		hold();
		Stats.elapsed = 4;
		pet().petBase = new PetStage(1, pet(), false);
		PetStats stats = pet().petStats;
		stats.setHabit(0, 3);
		stats.setLevel(12);
		// Call 2 is cleared and call 1 is pushed three days off, and its serialized form is kept
		// to compare after the load.
		pet().alertManager.clearAlert(2);
		pet().alertManager.getAlert(1).dueTime = Stats.add(Stats.now(), 3 * 86400);
		String call = pet().alertManager.getAlert(1).serialize();
		quiet();
		// Slot 4 falls due one minute after the save.
		slot(4).dueTime = Stats.add(Stats.now(), 60);
		Stats savedDue = slot(4).dueTime;
		int today = Stats.today;
		// Menu, then what Exit's Yes runs before the MIDlet ends (the end itself would stop this phone).
		command(CommandScreen.cmdMenu);
		m.game.saveGame();
		// The record's real day moved back: the game stands closed for two days.
		byte[] record = m.storage.getBytes("CRSave");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The record begins with two strings and three ints, and the third int is lowered by two.
		out.writeUTF(in.readUTF());
		out.writeUTF(in.readUTF());
		out.writeInt(in.readInt());
		out.writeInt(in.readInt());
		out.writeInt(in.readInt() - 2);
		// The rewritten head has the same byte length as the one read, so bytes.size() is also
		// where the rest starts in the original record.
		out.write(record, bytes.size(), record.length - bytes.size());
		m.storage.putBytes("CRSave", (byte) 0, bytes.toByteArray());
		restart();
		waitFor(new Check() { public boolean ok() { return m.canvas.screen == m.game && m.game.state == 2; } });
		assertSame(Pet2.getInstance(), m.game.pet);
		assertEquals(1, PetBase.getGrowthStage());
		assertEquals(3, pet().hunger());
		assertEquals(12, pet().getWeight());
		// Two days closed: age 4 becomes 6, and the world's day moves on by two.
		assertEquals(6, Stats.elapsed);
		assertEquals(today + 2, Stats.today);
		// Slot 4's due time moved along with the two days, give or take three minutes, and it is
		// at most a second overdue.
		assertTrue(Stats.diff(slot(4).dueTime, savedDue) > 2 * 86400 - 180);
		assertTrue(Stats.diff(slot(4).dueTime, Stats.now()) >= -1);
		// The pushed call comes back unchanged.
		assertEquals(call, pet().alertManager.getAlert(1).serialize());
	}
}
