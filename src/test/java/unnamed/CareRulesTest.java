/*
 * Checks PetStats on its own, with no emulator: habit ranges, medicine doses, habit 5's wrap with
 * capacity growth, and the weight bounds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class CareRulesTest {

	@Test
	public void needsStayWithinZeroToFourAndRefuseOutOfRangeValues() {
		PetStats stats = new PetStats(5, 4, 0, 3, true, true);
		// Habit 0 stays at 4 and habit 1 stays at 0, and the out-of-range 7 for habit 2 does not
		// stick: it reads 3.
		stats.adjustHabit(0, 0);
		stats.adjustHabit(1, 1);
		stats.setHabit(2, 7);
		stats.adjustHabit(2, 2);
		assertEquals(4, stats.getHabit(0));
		assertEquals(0, stats.getHabit(1));
		assertEquals(3, stats.getHabit(2));
		stats.setSchedule(7, PetStats.newHungerSchedule());
		// Setting habit 0 to 9 leaves schedule 7 empty.
		stats.setHabit(0, 9);
		assertNull(stats.getSchedule(7));
	}

	@Test
	public void dosesWrapAtTheStageCountAndCure() {
		PetStats stats = new PetStats(5, 0, 0, 0, false, true);
		stats.reset(5, 2, false, 100);
		stats.setSchedule(8, PetStats.newSickSchedule());
		// After this reset, habit 3 goes from 0 to 1 on the first dose and wraps to 0 on the
		// second; only the wrap cures and drops schedule 8.
		stats.adjustHabit(3, 0);
		assertEquals(1, stats.getHabit(3));
		assertFalse(stats.healthy);
		stats.adjustHabit(3, 0);
		assertEquals(0, stats.getHabit(3));
		assertTrue(stats.healthy);
		assertNull(stats.getSchedule(8));
	}

	@Test
	public void habitFiveWrapsAtThreeAndGrowsCapacityByATenth() {
		PetStats stats = new PetStats(5, 0, 0, 0, true, true);
		// Six increments wrap habit 5 twice, and each wrap grows capacity by a tenth: 100, then
		// 110, then 121.
		for (int i = 0; i < 6; i++) {
			stats.adjustHabit(5, 0);
		}
		assertEquals(0, stats.getHabit(5));
		assertEquals(121, stats.capacity);
		stats.adjustHabit(5, 1);
		assertEquals(0, stats.getHabit(5));
	}

	@Test
	public void weightStaysBetweenTheStageFloorAnd99() {
		PetStats stats = new PetStats(5, 0, 0, 0, true, true);
		stats.reset(10, 2, true, 100);
		// setLevel(3) clamps up to the floor of 10, and setLevel(150) clamps down to 99.
		stats.setLevel(3);
		assertEquals(10, stats.level);
		stats.setLevel(150);
		assertEquals(99, stats.level);
	}
}
