package unnamed;

/**
 * Growth stage 13, which only a well kept stage 10 reaches. Like PetState it holds the timer, one
 * schedule item and four miss counters.
 */
public final class SpecialStage extends PetBase {

	private int timer;
	private AlarmSchedule schedule;
	private Pet2 pet;
	private int[] misses = new int[4];

	/**
	 * With load set, only the images are refreshed; the stats and schedules stay as they are.
	 */
	public SpecialStage(int stage, Pet2 pet, boolean load) {
		this.pet = pet;
		growthStage = stage;
		if (load) {
			updatePetImages(stage);
		} else {
			setAge(stage);
		}
	}

	public final int getTimer() {
		return timer;
	}

	public final AlarmSchedule getPetImage() {
		return schedule;
	}

	public final void setPetImage(AlarmSchedule schedule) {
		this.schedule = schedule;
	}

	public final void setTimer(int timer) {
		this.timer = timer;
	}

	public final void recordMiss(int kind) {
		misses[kind]++;
	}

	public final int getStat(int kind) {
		return misses[kind];
	}

	public final void setStat(int kind, int value) {
		misses[kind] = value;
	}

	/**
	 * Bedtime 22:00, hunger and happiness every 1:26, no selfish calls, one dose cures, and six
	 * days to live out.
	 */
	public final void setAge(int age) {
		PetStats stats = pet.petStats;
		AlarmSchedule bedtime = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
		bedtime.dueTime = new Stats(Stats.today, 22, 0, 0);
		int interval = Stats.of(0, 1, 26, 0);
		stats.setHabit(2, 4);
		stats.setSchedule(0, bedtime);
		stats.setSchedule(1, null);
		stats.setSchedule(3, new AlarmSchedule(Stats.now(), interval, interval));
		stats.setSchedule(4, new AlarmSchedule(Stats.now(), interval, interval));
		stats.setSchedule(5, null);
		stats.reset(20, 1, false, 100);
		interval = Pet2.getDuration() * 60 + 2;
		stats.setSchedule(9, new AlarmSchedule(Stats.now(), interval, interval));
		Pet2.refresh();
		updatePetImages(age);
		pet.setPaused(false);
		pet.changeScreen(400, null);
		timer = Stats.elapsed + 6;
	}
}
