/*
 * Models the pet at a given growth stage and applies that stage's care rules to the PetStats held
 * by the world object. setAge does the main work: it picks habit, level and schedule settings for
 * stages 3 to 6, pushes them into PetStats, resets it and installs an idle schedule. It then
 * refreshes the world, the pet images and the screen, and stamps a stage-relative timer. The
 * constructor runs setAge for a new pet but only reloads images when restoring a save. Four miss
 * counters per pet are reachable by index through recordMiss, getStat and setStat.
 */
package unnamed;

public final class Pet extends PetBase {

    /**
     * Set by setAge to Stats.elapsed plus a stage offset, and also exposed through getTimer and
     * setTimer.
     */
    private int state;
    private AlarmSchedule schedule;
    private Pet2 world;
    /**
     * Miss counters for kinds 0 to 3. Any other kind index is ignored on write and reads as 0.
     */
    private int missCount0;
    private int missCount1;
    private int missCount2;
    private int missCount3;

    public Pet(int petType, Pet2 world, boolean fromSave) {
        this.world = world;
        growthStage = petType;
        this.schedule = null;
        // A restored pet only reloads its images and does not call setAge, so the world's PetStats
        // keeps whatever values it already holds.
        if (fromSave) {
            System.out.println("Load from previous pet -- type: " + petType);
            this.updatePetImages(petType);
        } else {
            this.setAge(this.growthStage);
        }

    }

    public final int getTimer() {
        return this.state;
    }

    public final AlarmSchedule getPetImage() {
        return this.schedule;
    }

    public final void setPetImage(AlarmSchedule schedule) {
        this.schedule = schedule;
    }

    public final void setTimer(int state) {
        this.state = state;
    }

    /**
     * Kinds outside 0 to 3 change no counter but still print all four.
     */
    public final void recordMiss(int kind) {
        switch (kind) {
            case 0:
                ++this.missCount0;
                break;
            case 1:
                ++this.missCount1;
                break;
            case 2:
                ++this.missCount2;
                break;
            case 3:
                ++this.missCount3;
            default:
                break;
        }

        System.out.println("Miscount: " + this.missCount0 + "; " + this.missCount1 + "; " + this.missCount2 + "; " + this.missCount3);
    }

    public final int getStat(int kind) {
        switch (kind) {
            case 0:
                return this.missCount0;
            case 1:
                return this.missCount1;
            case 2:
                return this.missCount2;
            case 3:
                return this.missCount3;
            default:
                return 0;
        }
    }

    public final void setStat(int kind, int value) {
        switch (kind) {
            case 0:
                this.missCount0 = value;
                return;
            case 1:
                this.missCount1 = value;
                return;
            case 2:
                this.missCount2 = value;
                return;
            case 3:
                this.missCount3 = value;
            default:
        }
    }

    /**
     * For any age other than 3 to 6 the sentinels pass through: setHabit drops the -1 clean habit,
     * slots 0, 1, 3, 4 and 5 all become null, and reset receives floor -1, threshold -1 and
     * capacity -100.
     */
    public final void setAge(int age) {
        PetStats stats = this.world.petStats;
        int floor = -1;
        int threshold = -1;
        boolean selfishOn = false;
        int capacity = -100;
        int cleanHabit = -1;
        AlarmSchedule feed = null;
        AlarmSchedule sleep = null;
        AlarmSchedule medicine = null;
        AlarmSchedule bath = null;
        int stateOffset = -1;
        switch (age) {
            // Stages 3 to 6 share floor 20, threshold 2, selfish on, capacity 100 and identical
            // feed, sleep and medicine schedules. Stages 3 and 5 pair clean habit 2 with bath
            // Stats.of(0, 6, 0, 0)/(0, 12, 0, 0), while stages 4 and 6 use clean habit 0 with (0,
            // 3, 0, 0)/(0, 4, 0, 0). Stages 3 and 4 add 3 to the timer, and stages 5 and 6 add 2.
            case 3:
                floor = 20;
                threshold = 2;
                selfishOn = true;
                capacity = 100;
                cleanHabit = 2;
                feed = new AlarmSchedule(new Stats(Stats.today, 21, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                // dueTime gets its own Stats object, built with the same arguments as the start
                // value.
                feed.dueTime = new Stats(Stats.today, 21, 0, 0);
                sleep = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                medicine = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                bath = new AlarmSchedule(Stats.now(), Stats.of(0, 6, 0, 0), Stats.of(0, 12, 0, 0));
                stateOffset = 3;
                break;
            case 4:
                floor = 20;
                threshold = 2;
                selfishOn = true;
                capacity = 100;
                cleanHabit = 0;
                feed = new AlarmSchedule(new Stats(Stats.today, 21, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                feed.dueTime = new Stats(Stats.today, 21, 0, 0);
                sleep = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                medicine = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                bath = new AlarmSchedule(Stats.now(), Stats.of(0, 3, 0, 0), Stats.of(0, 4, 0, 0));
                stateOffset = 3;
                break;
            case 5:
                floor = 20;
                threshold = 2;
                selfishOn = true;
                capacity = 100;
                cleanHabit = 2;
                feed = new AlarmSchedule(new Stats(Stats.today, 21, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                feed.dueTime = new Stats(Stats.today, 21, 0, 0);
                sleep = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                medicine = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                bath = new AlarmSchedule(Stats.now(), Stats.of(0, 6, 0, 0), Stats.of(0, 12, 0, 0));
                stateOffset = 2;
                break;
            case 6:
                floor = 20;
                threshold = 2;
                selfishOn = true;
                capacity = 100;
                cleanHabit = 0;
                feed = new AlarmSchedule(new Stats(Stats.today, 21, 0, 0), Stats.of(1, 0, 0, 0), Stats.of(1, 0, 0, 0));
                feed.dueTime = new Stats(Stats.today, 21, 0, 0);
                sleep = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                medicine = new AlarmSchedule(Stats.now(), Stats.of(0, 1, 20, 0), Stats.of(0, 1, 20, 0));
                bath = new AlarmSchedule(Stats.now(), Stats.of(0, 3, 0, 0), Stats.of(0, 4, 0, 0));
                stateOffset = 2;
                break;
            default:
                System.out.println("Wierd ..... Invalid petState ... ");
                break;
        }

        System.out.println("update pet state ...... ");
        // Slots 0, 1, 3, 4 and 5 are written before reset, and reset itself replaces slot 2 and,
        // at growth stage 1, slot 6. Slot 1 is always cleared here.
        stats.setHabit(2, cleanHabit);
        stats.setSchedule(0, feed);
        stats.setSchedule(1, null);
        stats.setSchedule(3, sleep);
        stats.setSchedule(4, medicine);
        stats.setSchedule(5, bath);
        stats.reset(floor, threshold, selfishOn, capacity);
        int duration = this.world.getDuration();
        // Both interval arguments put duration in the third field, and the first due time is 60 *
        // duration + 2 past now: with duration 5 that is 302. setSchedule keeps this schedule only
        // if slot 9 is empty, so an existing idle schedule survives the stage change.
        AlarmSchedule idle = new AlarmSchedule(Stats.now(), Stats.of(0, 0, duration, 0), Stats.of(0, 0, duration, 0));
        idle.dueTime = Stats.add(Stats.now(), 60 * duration + 2);
        stats.setSchedule(9, idle);
        // The world is refreshed and the images updated before unpausing and switching to screen
        // 400. The timer is stamped last, from Stats.elapsed.
        this.world.refresh();
        this.updatePetImages(age);
        this.world.setPaused(false);
        this.world.changeScreen(400, null);
        this.state = Stats.elapsed + stateOffset;

    }
}
