/*
 * Exercises the pet model directly while the emulator runs. startPhone boots the phone and makes a
 * new Pet2 the controller's pet. The tests then call AlarmSchedule, Stats, PetEvolver,
 * AlertManager and the save path without going through keys. The static pet is shared: callsRunOut
 * replaces its petBase and alertManager, and the save test leaves pet pointing at the loaded
 * instance.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

/**
 * The rules the pet's life rests on: schedules, times, the stage table, calls and misses, and
 * the save record.
 */
public class LifeRulesTest {

	static Pet2 pet;

	@BeforeClass
	public static void startPhone() {
		Phone.start();
		pet = Pet2.create();
		Phone.midlet.game.pet = pet;
	}

	@Test
	public void schedulesComeDueAtTheirTimeAndPauseKeepsTheTimeLeft() {
		AlarmSchedule s = new AlarmSchedule(Stats.now(), 60, 60);
		// Equal low and high frequencies of 60 make the schedule due 60 s after its start, with 1
		// s allowed for the clock moving.
		assertEquals(60, Stats.diff(s.dueTime, Stats.now()), 1);
		assertFalse(s.isDue());
		s.dueTime = Stats.now();
		assertTrue(s.isDue());
		for (int i = 0; i < 50; i++) {
			// With a range of 10 to 30, each of 50 random draws must fall between 10 and 29
			// seconds.
			s = new AlarmSchedule(new Stats(0, 10, 0, 0), 10, 30);
			int offset = Stats.diff(s.dueTime, new Stats(0, 10, 0, 0));
			assertTrue(offset >= 10 && offset < 30);
		}
		// Negative frequencies make randomizeDueTime leave no due time.
		s.setFrequencies(-1, -1);
		s.randomizeDueTime();
		assertNull(s.dueTime);

		s = new AlarmSchedule(Stats.now(), 100, 100);
		// Paused 40 s into a 100 s wait, 60 s remain. A paused schedule is not due even after its
		// dueTime passes. resumeAt adds the 60 s, giving 05:01:00 from 05:00:00, whatever dueTime
		// was set to in between.
		s.pause(Stats.add(Stats.now(), 40));
		s.dueTime = Stats.add(Stats.now(), -10);
		assertFalse(s.isDue());
		s.resumeAt(new Stats(2, 5, 0, 0));
		assertEquals(new Stats(2, 5, 1, 0), s.dueTime);
	}

	@Test
	public void schedulesSurviveTheirStoredForm() {
		AlarmSchedule s = new AlarmSchedule(new Stats(3, 21, 0, 0), 300, 900);
		s.pause(new Stats(3, 21, 2, 0));
		// The round trip must keep equality, dueTime and the paused state; "null" reads back as
		// null, which the save test writes for an empty slot through String.valueOf.
		AlarmSchedule back = AlarmSchedule.deserialize(s.serialize());
		assertEquals(s, back);
		assertEquals(s.dueTime, back.dueTime);
		assertFalse(back.isDue());
		assertNull(AlarmSchedule.deserialize("null"));
	}

	@Test
	public void timesCarryIntoDaysAndTheDayRollsOverAtMidnight() {
		// Times carry and borrow across days: day 3 23:59:50 plus 15 s is day 4 00:00:05. Stats.of
		// gives total seconds, 86400 + 7200 + 180 + 4 = 93784. diff is the first time minus the
		// second.
		assertEquals(new Stats(4, 0, 0, 5), Stats.add(new Stats(3, 23, 59, 50), 15));
		assertEquals(new Stats(2, 23, 59, 59), Stats.add(new Stats(3, 0, 0, 0), -1));
		assertEquals(93784, Stats.of(1, 2, 3, 4));
		assertEquals(-3600, Stats.diff(new Stats(1, 22, 0, 0), new Stats(1, 23, 0, 0)));
		assertEquals(new Stats(7, 8, 9, 10), Stats.parse(new Stats(7, 8, 9, 10).serialize()));

		int day = Stats.today;
		int age = Stats.elapsed;
		// Setting lastHour to 24 makes the next tick see the hour fall; across two ticks, today
		// and elapsed must each move on by exactly one.
		Stats.lastHour = 24;
		pet.tick();
		pet.tick();
		assertEquals(day + 1, Stats.today);
		assertEquals(age + 1, Stats.elapsed);
		assertEquals(age + 1, Pet2.getAge());
	}

	@Test
	public void theStageTableTakesCareAndDisciplineMisses() {
		// stage, care misses, discipline misses, next stage
		int[][] table = { { 0, 9, 9, 1 }, { 2, 2, 1, 3 }, { 2, 2, 2, 4 }, { 2, 3, 1, 5 }, { 2, 3, 2, 6 },
				{ 3, 2, 0, 7 }, { 3, 2, 1, 8 }, { 3, 2, 2, 10 }, { 3, 3, 1, 9 }, { 3, 3, 3, 12 }, { 3, 3, 4, 11 },
				{ 4, 3, 1, 8 }, { 4, 3, 2, 10 }, { 4, 4, 7, 12 }, { 4, 4, 8, 11 },
				{ 5, 2, 1, 9 }, { 5, 2, 2, 12 }, { 5, 2, 3, 11 }, { 5, 3, 3, 12 }, { 5, 3, 4, 11 },
				{ 6, 2, 0, 9 }, { 6, 2, 1, 12 }, { 6, 2, 2, 11 }, { 6, 3, 5, 12 }, { 6, 3, 6, 11 },
				{ 10, 5, 0, 13 }, { 10, 6, 0, 10 }, { 10, 0, 1, 10 } };
		for (int i = 0; i < table.length; i++) {
			int[] row = table[i];
			// Care misses are split over stats 0, 1 and 2 as row[1] / 3 each, with the remainder
			// on stat 2, and discipline misses go to stat 3; e.g. 5 care misses give 1, 1 and 3.
			PetBase old = new PetState(7, pet, true);
			old.setStat(0, row[1] / 3);
			old.setStat(1, row[1] / 3);
			old.setStat(2, row[1] - 2 * (row[1] / 3));
			old.setStat(3, row[2]);
			PetBase next = PetEvolver.evolve(pet, old, row[0]);
			String at = "row " + i;
			// A stage-10 row whose next stage is also 10 must return the same object, with no new
			// stage built.
			if (row[0] == 10 && row[3] == 10) {
				assertSame(at, old, next);
				continue;
			}
			assertEquals(at, row[3], PetBase.getGrowthStage());
			// The class follows the new stage: below 3 PetStage, below 7 Pet, below 13 PetState,
			// and SpecialStage otherwise.
			Class kind = row[3] < 3 ? PetStage.class : row[3] < 7 ? Pet.class : row[3] < 13 ? PetState.class : SpecialStage.class;
			assertSame(at, kind, next.getClass());
			// A new stage starts with stats 0 and 3 at zero and has a daily schedule 0 (86400 s)
			// from stage 2 up. It has schedule 5 only when selfishOn is set, and a timer past the
			// current age except at stage 1.
			assertEquals(at, 0, next.getStat(0) + next.getStat(3));
			PetStats stats = pet.petStats;
			assertEquals(at, row[3] > 1, stats.getSchedule(0) != null && stats.getSchedule(0).lowestFrequency == 86400);
			assertEquals(at, stats.selfishOn, stats.getSchedule(5) != null);
			assertTrue(at, next.getTimer() > Stats.elapsed || row[3] == 1);
		}
	}

	@Test
	public void callsRunOutIntoMissesOfTheirKind() {
		// Each slot's deadline is 120 s (300 for slot 3) when raised with 1 and 900 s (3600) with
		// 0. State 109 shows while a call is open. A lapsed call clears and adds one miss to stat
		// kind[slot].
		pet.petBase = new Pet(3, pet, true);
		AlertManager alerts = pet.alertManager = new AlertManager(pet);
		int[] kind = { 3, 1, 0, 2 };
		int[] baby = { 120, 120, 120, 300 };
		int[] later = { 900, 900, 900, 3600 };
		for (int slot = 0; slot < 4; slot++) {
			alerts.setAlertNow(slot, 1);
			assertEquals(baby[slot], Stats.diff(alerts.getAlert(slot).dueTime, Stats.now()), 1);
			alerts.setAlertNow(slot, 0);
			assertEquals(later[slot], Stats.diff(alerts.getAlert(slot).dueTime, Stats.now()), 1);
			assertTrue(GameAssets.getGameAssets().isStateActivated(109));
			alerts.getAlert(slot).dueTime = Stats.add(Stats.now(), -1);
			alerts.checkAlerts();
			assertFalse(alerts.hasAlert(slot));
			assertEquals(1, pet.petBase.getStat(kind[slot]));
		}

		// Switching the light off while the bedtime call leads also ends the calls still open.
		alerts = pet.alertManager = new AlertManager(pet);
		alerts.setAlertNow(2, 0);
		alerts.setAlertNow(0, 0);
		alerts.setAlert(3, 0, null);
		// Each count was 1 from the loop above. Ending alerts 0 and 2 adds one miss each to stats
		// 3 and 0, while alert 3 ends without adding to stat 2.
		pet.switchLight(false);
		pet.switchLight(true);
		assertEquals(2, pet.petBase.getStat(0));
		assertEquals(2, pet.petBase.getStat(3));
		assertEquals(1, pet.petBase.getStat(2));
		assertFalse(alerts.hasAlert(0) || alerts.hasAlert(2) || alerts.hasAlert(3));
		assertFalse(GameAssets.getGameAssets().isStateActivated(109));
	}

	@Test
	public void theSaveRecordBringsEveryFieldBack() {
		// Sets a distinct value in each part of the record, then saves schedules 0 to 8 and alerts
		// 0 to 3 as strings before the save and load.
		pet.petBase = new Pet(4, pet, false);
		PetStats stats = pet.petStats;
		stats.setLevel(33);
		stats.setHabit(0, 2);
		stats.setHabit(1, 3);
		stats.setHabit(3, 1);
		stats.healthy = false;
		stats.setSchedule(8, PetStats.newSickSchedule());
		stats.setSchedule(1, new AlarmSchedule(Stats.now(), 600, 600));
		pet.alertManager.setAlertNow(1, 0);
		pet.petBase.setStat(2, 3);
		String[] saved = new String[14];
		for (int i = 0; i < 9; i++) {
			saved[i] = String.valueOf(stats.getSchedule(i) == null ? null : stats.getSchedule(i).serialize());
		}
		for (int i = 0; i < 4; i++) {
			saved[9 + i] = String.valueOf(pet.alertManager.hasAlert(i) ? pet.alertManager.getAlert(i).serialize() : null);
		}
		int timer = pet.petBase.getTimer();
		Phone.midlet.game.saveGame();
		Phone.midlet.game.loadGame();

		Pet2 back = Pet2.getInstance();
		assertNotSame(pet, back);
		PetStats loaded = back.petStats;
		assertEquals(pet.name, back.name);
		assertEquals(4, PetBase.getGrowthStage());
		assertEquals(33, back.getWeight());
		assertEquals(stats.floor, loaded.floor);
		assertEquals(stats.selfishOn, loaded.selfishOn);
		assertEquals(stats.capacity, loaded.capacity);
		assertFalse(loaded.readyToDie);
		assertTrue(loaded.awake);
		assertFalse(loaded.healthy);
		for (int i = 0; i < 6; i++) {
			assertEquals("habit " + i, stats.getHabit(i), loaded.getHabit(i));
		}
		// Slots 0 to 5 must come back as the same string. Slots 6 to 8 need only a due time within
		// 1 s when present, and slot 8 must be present.
		for (int i = 0; i < 9; i++) {
			AlarmSchedule s = loaded.getSchedule(i);
			if (i < 6) {
				assertEquals("slot " + i, saved[i], String.valueOf(s == null ? null : s.serialize()));
			} else if (s != null) {
				assertEquals("slot " + i, 0, Stats.diff(AlarmSchedule.deserialize(saved[i]).dueTime, s.dueTime), 1);
			}
		}
		assertNotNull(loaded.getSchedule(8));
		for (int i = 0; i < 4; i++) {
			assertEquals("call " + i, saved[9 + i], String.valueOf(back.alertManager.hasAlert(i) ? back.alertManager.getAlert(i).serialize() : null));
		}
		assertEquals(timer, back.petBase.getTimer());
		assertEquals(3, back.petBase.getStat(2));
		// Later code in this class then works on the loaded instance.
		pet = back;
	}
}
