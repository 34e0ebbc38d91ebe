/*
 * Per-pet state that, when the growth stage changes, rebuilds the pet's PetStats schedules and
 * settings and records when the current form ends. setAge is the main path: it picks values for
 * the stage and writes them into game.petStats. It then refreshes the owner, updates the images,
 * unpauses, switches the screen and sets the end timer. The constructor runs either that full
 * setup or only the image update, so owner.petStats must exist when imagesOnly is false. The four
 * miss counters are changed only through recordMiss and setStat.
 */
package unnamed;

/**
 * Holds the timer value for the current form, one schedule item, and four counters that
 * recordMiss raises for the values 0 to 3.
 */
public final class PetState extends PetBase {
    /**
     * The Stats.elapsed value at which the current form ends; setAge sets it to elapsed plus an
     * amount chosen per stage.
     */
    private int endAge;

    /**
     * Starts null in the constructor, and setAge never changes it.
     */
    private AlarmSchedule schedule;

    public Pet2 game;

	private int miscount0, miscount1, miscount2, miscount3;
    
    /**
     * game is assigned first because setAge reads game.petStats.
     */
    public PetState(int initialStage, Pet2 owner, boolean imagesOnly)
    {
        game = owner;
        growthStage = initialStage;
        schedule = null;

        if ( imagesOnly )
            updatePetImages( initialStage );
        else
            setAge(growthStage);
    }

    public final int getTimer()
    {
        return endAge;
    }

    public final AlarmSchedule getPetImage() {
		return schedule;
	}

	public final void setPetImage(AlarmSchedule schedule) {
		this.schedule = schedule;
	}

    public final void setTimer(int timer)
    {
        endAge = timer;
    }

	/**
	 * Other kinds change no counter, but all four counters are still printed.
	 */
	public final void recordMiss(int kind) {
		switch( kind ) {
			case 0:
				miscount0++;
				break;
			case 1:
				miscount1++;
				break;
			case 2:
				miscount2++;
				break;
			case 3:
				miscount3++;
				break;
		}
		System.out.println("Miscount: "+miscount0+"; "+miscount1+"; "+miscount2+"; "+miscount3);
	}

	/**
	 * An index outside 0 to 3 reads as 0.
	 */
	public final int getStat(int x) {
		switch( x ) {
			case 0: 
				return miscount0;
			case 1:
				return miscount1;
			case 2:
				return miscount2;
			case 3:
				return miscount3;
			default:
				return 0;
		}
	}

	/**
	 * An index outside 0 to 3 is ignored.
	 */
	public final void setStat(int where, int value) {
		switch( where ) {
			case 0: 
				miscount0 = value;
				break;
			case 1:
				miscount1 = value;
				break;
			case 2:
				miscount2 = value;
				break;
			case 3:
				miscount3 = value;
				break;
		}
	}

    /**
     * Only ages 7 to 12 are recognised. Any other age logs a message and still runs the update
     * below with the defaults: -1 counts, no schedules, xh at -100 and an end timer of elapsed -
     * 1.
     */
    public final void setAge(int age)
    {
        System.out.println("preEvolve: "+age);
        AlarmSchedule xd = null, xe = null, xf = null, xg = null;
        int xa = -1, xb = -1, xc = -1, xh = -100;
        boolean xj = false;
        int xk = -1;
        PetStats stats = game.petStats;

        // Each case chooses the reset arguments (xa, xb, xj, xh) and the value for habit 2 (xk).
        // It also builds slot 0 due at a fixed time today, and equal repeating schedules for slots
        // 3 and 4. Slot 5 is optional and uses two different lengths. xc is the amount added to
        // elapsed for the end timer.
        switch (age)
        {
            case 7:
                System.out.println("Evolve to mametchi ... ");
                xa = 30;
                xb = 1;
                xj = false;
                xh = 100;
                xk = 4;
                xd = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 22, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 26, 0), Stats.of(0, 1, 26, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 26, 0), Stats.of(0, 1, 26, 0));
                xc = 6;
                break;

            case 9:
                System.out.println("Evolve to kuchipatchi ... ");
                xa = 20;
                xb = 2;
                xj = false;
                xh = 100;
                xk = 4;
                xd = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 22, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 5, 0), Stats.of(0, 1, 5, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 5, 0), Stats.of(0, 1, 5, 0));
                xe = null;
                xc = 2;
                break;

            case 12:
                System.out.println("Evolve to nyorotchi ... ");
                xa = 10;
                xb = 3;
                xj = true;
                xh = 100;
                xk = 2;
                xd = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 22, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 5, 0), Stats.of(0, 1, 5, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 5, 0), Stats.of(0, 1, 5, 0));
                xe = new AlarmSchedule(Stats.now(), Stats.of(0, 6, 0, 0), Stats.of(0, 12, 0, 0));
                xc = 1;
                break;

            case 11:
                System.out.println("Evolve to tarakotchi ... ");
                xa = 20;
                xb = 2;
                xj = true;
                xh = 100;
                xk = 0;
                xd = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 22, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 0, 48, 0), Stats.of(0, 0, 48, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 0, 48, 0), Stats.of(0, 0, 48, 0));
                xe = new AlarmSchedule(Stats.now(), Stats.of(0, 3, 0, 0), Stats.of(0, 4, 0, 0));
                xc = 2;
                break;

            case 10:
                System.out.println("Evolve to masktchi ... ");
                xa = 30;
                xb = 1;
                xj = true;
                xh = 100;
                xk = 0;
                xd = new AlarmSchedule(new Stats(Stats.today, 23, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 23, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 0, 0), Stats.of(0, 1, 0, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 0, 0), Stats.of(0, 1, 0, 0));
                xe = new AlarmSchedule(Stats.now(), Stats.of(0, 3, 0, 0), Stats.of(0, 4, 0, 0));
                xc = 4;
                break;

            case 8:
                System.out.println("Evolve to ginjiortchi ... ");
                xa = 30;
                xb = 1;
                xj = true;
                xh = 100;
                xk = 2;
                xd = new AlarmSchedule(new Stats(Stats.today, 22, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                xd.dueTime = new Stats(Stats.today, 22, 0, 0);
                xf = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 26, 0), Stats.of(0, 1, 26, 0));
                xg = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 26, 0), Stats.of(0, 1, 26, 0));
                xe = new AlarmSchedule(Stats.now(), Stats.of(0, 6, 0, 0), Stats.of(0, 12, 0, 0));
                xc = 4;
                break;

            default:
                System.out.println("Wierd ..... Invalid petState ... ");
                break;
        }
        System.out.println("update pet state ...... ");
        // Slot 1 is always cleared; slot 5 is also cleared for ages 7 and 9, where xe stays null.
        stats.setHabit(2, xk);
        stats.setSchedule(0, xd);
        stats.setSchedule(1, null);
        stats.setSchedule(3, xf);
        stats.setSchedule(4, xg);
		stats.setSchedule(5, xe);
        stats.reset(xa, xb, xj, xh);
        // Slot 9 uses the owner's getAge value as its length, and its due time is now plus 60 *
        // age + 2 through Stats.add; age 5 gives an offset of 302.
        int myAge = game.getAge();
        AlarmSchedule xz = new AlarmSchedule(Stats.now(), Stats.of(0, 0, myAge, 0), Stats.of(0, 0, myAge, 0));
        xz.dueTime = Stats.add(Stats.now(), 60 * myAge + 2);
        stats.setSchedule(9, xz);
        // The owner is refreshed before the images change and the screen switches to 400; endAge
        // is set last, from Stats.elapsed at that moment.
        game.refresh();
        updatePetImages(age);
		game.setPaused(false);
		game.changeScreen(400,null);
		endAge = Stats.elapsed + xc;
    }
}
