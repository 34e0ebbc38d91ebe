package unnamed;

/**
 * The pet's world: the one current pet, its care stats (petStats), its growth phase (petBase) and
 * its calls (alertManager). tick() brings the schedules, the calls and the growth due, and keeps
 * the pet's look on the main screen.
 */
public final class Pet2 {

	private static Pet2 instance;

	public String name;
	public PetStats petStats;
	public PetBase petBase;
	public AlertManager alertManager;
	/**
	 * The display state standing for the pet: its look, or what playAnimation put in its place.
	 * 0 means none, and is never deactivated, as state 0 holds every object's rest frame.
	 */
	private int display;
	private int animation;
	private long animationEnd;
	private int[] icons;

	/**
	 * Makes this the current pet, restores the world's day, the pet's age in days and the world's
	 * start time, and builds the phase of the stage from the save. An egg has nothing to restore,
	 * so it is always set up new.
	 */
	public Pet2(String name, int weight, int elapsed, int growthStage, int worldDay, Stats initTime) {
		instance = this;
		this.name = name;
		Stats.elapsed = elapsed;
		Stats.today = worldDay;
		Stats.setCurrent(initTime);
		petStats = new PetStats(weight, 0, 0, 0, true, true);
		alertManager = new AlertManager(this);
		petBase = growthStage < 3 ? new PetStage(growthStage, this, growthStage > 0)
				: growthStage < 7 ? new Pet(growthStage, this, true)
				: growthStage < 13 ? new PetState(growthStage, this, true)
				: new SpecialStage(growthStage, this, true);
	}

	/**
	 * Returns the current pet, laying a new egg when there is none.
	 */
	public static Pet2 create() {
		if (instance == null) {
			new Pet2("Pet", 5, 0, 0, Stats.today, Stats.now());
		}
		return instance;
	}

	public static Pet2 getInstance() {
		return instance;
	}

	public static void resetPet() {
		instance = null;
	}

	/**
	 * Runs every frame on the pet screen and while a save loads. While asleep the pet's needs,
	 * mess and selfish calls (slots 2 to 5) are skipped, not saved up. A death is shown once the
	 * controller is back on its main screen (state 2).
	 */
	public void tick() {
		GameController game = GameController.getInstance();
		if (isDead()) {
			if (game.state == 2) {
				stop();
				off(display);
				game.setState(12);
			}
			return;
		}
		Stats now = Stats.now();
		if (now.hours < Stats.lastHour) {
			Stats.today++;
			Stats.elapsed++;
		}
		Stats.lastHour = now.hours;
		if (isActive() && System.currentTimeMillis() > animationEnd) {
			stop();
			showIcons(true);
		}
		alertManager.checkAlerts();
		AlarmSchedule schedule = petBase.getPetImage();
		if (schedule != null && schedule.isDue()) {
			grow();
		}
		for (int i = 0; i < 10; i++) {
			schedule = petStats.getSchedule(i);
			if (schedule != null && schedule.isDue()) {
				if (petStats.awake || i < 2 || i > 5) {
					due(i, schedule);
				}
				schedule.randomizeDueTime();
			}
		}
		if (game.state == 2) {
			if (GameData.isDirty()) {
				GameAssets.getGameAssets().activateState(GameData.codeFor(GameData.consumeMood()));
			}
			if (!isActive() && look() != display) {
				playAnimation(look());
			}
		}
	}

	private void due(int slot, AlarmSchedule schedule) {
		switch (slot) {
			case 0:
				// Bedtime. The wake-up comes the stage's sleep time after the bedtime, and the
				// hunger and sickness timers wait through the night.
				setPaused(true);
				int night = PetBase.getStageDuration();
				petStats.setSchedule(1, new AlarmSchedule(schedule.dueTime, night, night));
				for (int i = 7; i < 9; i++) {
					AlarmSchedule timer = petStats.getSchedule(i);
					if (timer != null) {
						timer.dueTime = Stats.add(timer.dueTime, night);
					}
				}
				if (GameData.isLightOn()) {
					alertManager.setAlertNow(3, callType());
				}
				break;
			case 1:
				// Waking up. Stages 2 to 6 and 10 grow once their days are over.
				setPaused(false);
				petStats.setSchedule(1, null);
				int stage = PetBase.getGrowthStage();
				if (stage > 1 && (stage < 7 || stage == 10) && Stats.elapsed >= petBase.getTimer()) {
					grow();
				}
				break;
			case 2:
				// Mess hides while a care screen is up. Too much of it makes the pet sick.
				GameData.addMess();
				if (GameController.getInstance().state != 2) {
					GameData.hideAllMess();
				}
				if (GameData.getWorldMess() * petStats.capacity > 200) {
					petStats.healthy = false;
					petStats.setSchedule(8, PetStats.newSickSchedule());
				}
				break;
			case 3:
			case 4:
				petStats.adjustHabit(slot - 3, 1);
				refresh();
				break;
			case 5:
				alertManager.setAlertNow(0, callType());
				Effects.get().playTrack11();
				break;
			case 6:
				// The baby's time is over.
				petStats.setSchedule(6, null);
				grow();
				break;
			case 9:
				// Left alone too long: the pet's needs come sooner for the rest of the stage.
				petStats.setSchedule(9, null);
				petBase.shortenSchedules(petStats);
				break;
			default:
				// Hunger or sickness ignored too long.
				petStats.readyToDie = true;
		}
	}

	private void grow() {
		petBase = PetEvolver.evolve(this, petBase, PetBase.getGrowthStage());
	}

	/**
	 * Calls for an empty hunger (slot 2) or happiness (slot 1) meter unless one is already
	 * pending. An empty hunger meter also starts the hunger-ignored timer.
	 */
	public static void refresh() {
		Pet2 pet = instance;
		for (int i = 0; i < 2; i++) {
			if (pet.petStats.getHabit(i) == 0 && !pet.alertManager.hasAlert(2 - i)) {
				pet.alertManager.setAlertNow(2 - i, callType());
			}
		}
		if (pet.petStats.getHabit(0) == 0) {
			pet.petStats.setSchedule(7, PetStats.newHungerSchedule());
		}
	}

	/**
	 * A baby's calls run out in minutes (type 1), every other stage's in 15 minutes or an hour.
	 */
	private static int callType() {
		return PetBase.getGrowthStage() == 1 ? 1 : 0;
	}

	/**
	 * true puts the pet to sleep, false wakes it.
	 */
	public void setPaused(boolean paused) {
		petStats.awake = !paused;
	}

	public void recordMiss(int kind) {
		petBase.recordMiss(kind);
	}

	/**
	 * The look for the pet's state: dark room, egg, asleep, healthy or sick.
	 */
	private int look() {
		return !GameData.isLightOn() ? 1014
				: PetBase.getGrowthStage() == 0 ? 40
				: !petStats.awake ? 56
				: petStats.healthy ? 50 : 54;
	}

	/**
	 * Shows display state id in the pet's place and returns the one it replaced.
	 */
	public int playAnimation(int id) {
		int old = display;
		off(old);
		GameAssets.getGameAssets().activateState(display = id);
		return old;
	}

	/**
	 * Plays animation id for 1.6 seconds in the pet's place, with icons hidden until it ends.
	 */
	public void changeScreen(int id, int[] icons) {
		stop();
		this.icons = icons;
		showIcons(false);
		off(display);
		GameAssets.getGameAssets().activateState(animation = id);
		animationEnd = System.currentTimeMillis() + 1600;
	}

	public boolean isActive() {
		return animationEnd > 0;
	}

	/**
	 * Cuts a running animation short and shows the pet's place again. The icons are left to the
	 * caller.
	 */
	public void stop() {
		if (isActive()) {
			animationEnd = 0;
			off(animation);
			GameAssets.getGameAssets().activateState(display);
		}
	}

	private void showIcons(boolean on) {
		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				if (on) {
					GameAssets.getGameAssets().activateState(icons[i]);
				} else {
					off(icons[i]);
				}
			}
		}
	}

	private static void off(int state) {
		if (state != 0) {
			GameAssets.getGameAssets().deactivateState(state);
		}
	}

	/**
	 * Restarts the pending idle timer (slot 9), as the player has just looked after the pet.
	 */
	public void reset() {
		if (petStats.getSchedule(9) != null) {
			int idle = getDuration() * 60 + 2;
			petStats.setSchedule(9, null);
			petStats.setSchedule(9, new AlarmSchedule(Stats.now(), idle, idle));
		}
	}

	/**
	 * The current stage's sleep time in minutes.
	 */
	public static int getDuration() {
		return PetBase.getStageDuration() / 60;
	}

	public boolean canAct() {
		return petStats.awake;
	}

	public boolean wantsMeal() {
		return hunger() < 4 && wantsSnack();
	}

	/**
	 * Nothing is eaten while a selfish call is pending.
	 */
	public static boolean wantsSnack() {
		return !instance.alertManager.hasAlert(0);
	}

	/**
	 * Kind 0 is a meal (hunger and 1 weight), 1 a snack (happiness and 2 weight).
	 */
	public void feed(int kind, int[] icons) {
		petStats.adjustHabit(kind, 0);
		petStats.setLevel(petStats.level + 1 + kind);
		alertManager.clearAlert(2 - kind);
		changeScreen(1002 + kind, icons);
	}

	public void refuseFood(int[] icons, boolean food) {
		changeScreen(food ? 1004 : 1005, icons);
	}

	/**
	 * The pet says no.
	 */
	public void setTask(int[] icons) {
		refuseFood(icons, false);
	}

	/**
	 * Switching the light off at bedtime answers the call for it.
	 */
	public void switchLight(boolean on) {
		GameData.setLightOn(on);
		if (!on) {
			alertManager.clearAlert(3);
		}
	}

	/**
	 * Only a healthy pet plays.
	 */
	public boolean hasMinigame() {
		return petStats.healthy;
	}

	/**
	 * A game costs 1 weight, and a won one gives happiness.
	 */
	public void recordResult(boolean won) {
		petStats.setLevel(petStats.level - 1);
		if (won) {
			petStats.adjustHabit(1, 0);
			alertManager.clearAlert(1);
		}
	}

	/**
	 * Medicine (care menu 3): a sick pet needs it.
	 */
	public boolean needsBath() {
		return !petStats.healthy;
	}

	/**
	 * One dose of medicine; reaching the stage's dose count cures the pet.
	 */
	public void doBath() {
		petStats.adjustHabit(3, 0);
		changeScreen(55, null);
	}

	/**
	 * Bath (care menu 5): there is mess to wash away.
	 */
	public boolean canTrain() {
		return GameData.getWorldMess() > 0;
	}

	public void endTraining() {
		GameData.clearMess();
	}

	/**
	 * Discipline (care menu 7): scolding a selfish call raises discipline.
	 */
	public void startCleaning() {
		if (alertManager.hasAlert(0)) {
			petStats.adjustHabit(2, 0);
			alertManager.clearAlert(0);
		}
		changeScreen(53, null);
	}

	public int getWeight() {
		return petStats.level;
	}

	public int hunger() {
		return petStats.getHabit(0);
	}

	public int happiness() {
		return petStats.getHabit(1);
	}

	public int discipline() {
		return petStats.getHabit(2);
	}

	/**
	 * The pet's age in days.
	 */
	public static int getAge() {
		return Stats.elapsed;
	}

	public boolean isDead() {
		return petStats.readyToDie;
	}

	/**
	 * Ages the pet by the days that passed while the game was closed.
	 */
	public void passDays(int days) {
		if (days > 0) {
			Stats.elapsed += days;
		}
	}
}
