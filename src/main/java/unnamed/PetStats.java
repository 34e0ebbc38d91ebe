/*
 * Holds the pet's care state: a level clamped between floor and 99, six habit counters and ten
 * alarm schedule slots, each chosen by an integer kind, plus health and wake flags. setHabit
 * enforces per-kind ranges and side effects, and adjustHabit builds on it to step a counter by
 * one. setSchedule stores slots 0 to 6 directly but treats slots 7 to 9 (hunger, sick, idle) as
 * write-once until they are cleared with null. reset rebuilds level, threshold and capacity and
 * installs the clean schedule, plus a train schedule at growth stage 1.
 */
package unnamed;

public final class PetStats {

    /**
     * Kept within floor..99 by setLevel, while reset sets it straight to floor.
     */
    public int level;
    public int floor;
    public boolean selfishOn;
    private int habit0;
    private int habit1;
    private int habit2;
    private int habit3;
    private int habit4;
    private int habit5;
    public boolean readyToDie;
    public boolean healthy;
    public boolean awake;
    private AlarmSchedule feedSchedule;
    private AlarmSchedule playSchedule;
    private AlarmSchedule cleanSchedule;
    private AlarmSchedule sleepSchedule;
    private AlarmSchedule medicineSchedule;
    private AlarmSchedule bathSchedule;
    private AlarmSchedule trainSchedule;
    private AlarmSchedule idleSchedule;
    /**
     * Counter limit for habit kind 3. It stays 0 until reset, and while it is 0 any non-negative
     * value for kind 3 wraps to 0 and sets healthy.
     */
    public int threshold;
    public int capacity = 100;
    private AlarmSchedule hungerSchedule;
    private AlarmSchedule sickSchedule;
    /**
     * Read only through codeAt, so the valid indexes are 0 to 16.
     */
    private static final int[] codes = new int[]{40, 41, 50, 51, 52, 53, 54, 55, 58, 1002, 1003, 1004, 1005, 56, 57, 1013, 1014};
    public static int totalResets = 0;

    /**
     * habit3 starts at 0, and habit4 and habit5 keep the int default of 0. Floor and threshold
     * stay 0 and capacity stays 100 until reset.
     */
    public PetStats(int level, int habit0, int habit1, int habit2, boolean healthy, boolean awake) {
        this.level = level;
        this.habit0 = habit0;
        this.habit1 = habit1;
        this.habit2 = habit2;
        this.healthy = healthy;
        this.awake = awake;
        this.habit3 = 0;
    }

    /**
     * Zeroes habits 3 and 4 but leaves habit5 and habits 0 to 2 as they are. Only at growth stage
     * 1 is the train slot replaced and the clean schedule given a due time 903 past now. At other
     * stages slot 6 keeps its previous schedule, and clean uses Stats.of(0, 3, 0, 0) with no due
     * time set here.
     */
    public final void reset(int floor, int threshold, boolean selfishOn, int capacity) {
        System.out.println("reset habit A ....");
        this.floor = floor;
        this.level = this.floor;
        this.threshold = threshold;
        this.selfishOn = selfishOn;
        this.capacity = capacity;
        this.habit3 = 0;
        this.habit4 = 0;
        System.out.println("reset habit B ....");
        AlarmSchedule clean;
        if (PetBase.getGrowthStage() == 1) {
            this.setSchedule(6, new AlarmSchedule(Stats.now(), Stats.of(0, 0, 45, 3), Stats.of(0, 0, 45, 3)));
            clean = new AlarmSchedule(Stats.now(), Stats.of(0, 0, 25, 0), Stats.of(0, 0, 25, 0));
            clean.dueTime = Stats.add(Stats.now(), 903);
        } else {
            clean = new AlarmSchedule(Stats.now(), Stats.of(0, 3, 0, 0), Stats.of(0, 3, 0, 0));
        }

        this.setSchedule(2, clean);
        System.out.println("reset habit C ....");
        System.out.println("reset habit D ....");
    }

    /**
     * Out-of-range indexes, meaning negative ones or 17 and above, return -1 instead of throwing.
     */
    public static int codeAt(int index) {
        return index >= 0 && index < codes.length ? codes[index] : -1;
    }

    /**
     * Unknown kinds return -1, and setHabit then ignores the kind, so adjustHabit on such a kind
     * does nothing.
     */
    public final int getHabit(int kind) {
        switch (kind) {
            case 0:
                return this.habit0;
            case 1:
                return this.habit1;
            case 2:
                return this.habit2;
            case 3:
                return this.habit3;
            case 4:
                return this.habit4;
            case 5:
                return this.habit5;
            default:
                return -1;
        }
    }

    /**
     * The upper bound is checked first: 120 gives 99, and with floor 20 a value of 5 gives 20. If
     * floor were above 99, the result would still be 99.
     */
    public final void setLevel(int value) {
        this.level = value > 99 ? 99 : (value < this.floor ? this.floor : value);
    }

    public final void setHabit(int kind, int value) {
        switch (kind) {
            case 0:
                // For kind 0, the hunger slot is cleared for any value of 1 or more, even values
                // above 4 that are not stored.
                if (value >= 0 && value <= 4) {
                    this.habit0 = value;
                }

                if (value >= 1) {
                    this.hungerSchedule = null;
                }
                break;
            case 1:
                if (value >= 0 && value <= 4) {
                    this.habit1 = value;
                }
                break;
            case 2:
                if (value >= 0 && value <= 4) {
                    this.habit2 = value;
                }
                break;
            case 3:
                // Reaching threshold wraps the counter to 0, clears the sick schedule and sets
                // healthy. With threshold 2, the values 0 and 1 are kept and 2 wraps.
                if (value >= this.threshold) {
                    this.habit3 = 0;
                    this.sickSchedule = null;
                    this.healthy = true;
                } else if (value >= 0 && value < this.threshold) {
                    this.habit3 = value;
                }
                break;
            case 4:
                if (value >= 0 && value <= 4) {
                    this.habit4 = value;
                }
                break;
            case 5:
                // Reaching 3 resets the counter and grows capacity by 10% using integer math: 100
                // becomes 110, then 121, then 133.
                if (value >= 3) {
                    this.habit5 = 0;
                    this.capacity = this.capacity * 110 / 100;
                } else if (value >= 0 && value <= 2) {
                    this.habit5 = value;
                }
        }

    }

    public final void adjustHabit(int kind, int direction) {
        int delta;
        // Direction 0 increments, direction 1 decrements and any other direction is a no-op. A
        // value pushed out of range, such as -1 after decrementing 0, is rejected by setHabit,
        // which never stores a negative value.
        if (direction == 0) {
            delta = 1;
        } else {
            if (direction != 1) {
                return;
            }

            delta = -1;
        }

        delta += this.getHabit(kind);
        this.setHabit(kind, delta);
    }

    public final AlarmSchedule getSchedule(int kind) {
        switch (kind) {
            case 0:
                return this.feedSchedule;
            case 1:
                return this.playSchedule;
            case 2:
                return this.cleanSchedule;
            case 3:
                return this.sleepSchedule;
            case 4:
                return this.medicineSchedule;
            case 5:
                return this.bathSchedule;
            case 6:
                return this.trainSchedule;
            case 7:
                return this.hungerSchedule;
            case 8:
                return this.sickSchedule;
            case 9:
                return this.idleSchedule;
            default:
                return null;
        }
    }

    /**
     * Slots 0 to 6 are overwritten unconditionally, and kinds outside 0 to 9 are ignored.
     */
    public final void setSchedule(int kind, AlarmSchedule schedule) {
        switch (kind) {
            case 0:
                this.feedSchedule = schedule;
                return;
            case 1:
                this.playSchedule = schedule;
                return;
            case 2:
                this.cleanSchedule = schedule;
                return;
            case 3:
                this.sleepSchedule = schedule;
                return;
            case 4:
                this.medicineSchedule = schedule;
                return;
            case 5:
                this.bathSchedule = schedule;
                return;
            case 6:
                this.trainSchedule = schedule;
                return;
            case 7:
                // Slots 7, 8 and 9 accept a new schedule only while empty. A non-null schedule
                // offered to an occupied slot is dropped, while null always clears the slot.
                if (this.hungerSchedule == null || schedule == null) {
                    if (schedule == null) {
                        System.out.println("reset hunger ignored schedule");
                    }

                    this.hungerSchedule = schedule;
                    return;
                }
                break;
            case 8:
                if (this.sickSchedule == null || schedule == null) {
                    if (schedule == null) {
                        System.out.println("reset sick ignored schedule");
                    }

                    this.sickSchedule = schedule;
                    return;
                }
                break;
            case 9:
                if (this.idleSchedule == null || schedule == null) {
                    if (schedule == null) {
                        System.out.println("reset sick ignored schedule");
                    }

                    this.idleSchedule = schedule;
                }
        }

    }

    /**
     * Builds a schedule with Stats.of(0, 12, 0, 0) for both interval arguments and returns it
     * without storing it in any slot.
     */
    public static AlarmSchedule newHungerSchedule() {
        AlarmSchedule schedule = new AlarmSchedule(Stats.now(), Stats.of(0, 12, 0, 0), Stats.of(0, 12, 0, 0));
        System.out.println("New hunger ignored schedule -- " + schedule);
        return schedule;
    }

    /**
     * Works like newHungerSchedule but uses Stats.of(0, 6, 0, 0).
     */
    public static AlarmSchedule newSickSchedule() {
        AlarmSchedule schedule = new AlarmSchedule(Stats.now(), Stats.of(0, 6, 0, 0), Stats.of(0, 6, 0, 0));
        System.out.println("New sick ignored schedule -- " + schedule);
        return schedule;
    }

}
