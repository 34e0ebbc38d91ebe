/*
 * Tracks one recurring deadline: a start time, a due time made by adding a fixed or random
 * interval drawn from the frequency bounds, and a pause state that freezes the remaining time.
 * randomizeDueTime rolls the window forward. pause stores the remaining gap, resumeAt rebuilds the
 * due time from it, and isDue compares the due time against the current clock. serialize and
 * deserialize turn the six fields into a string and back, using double NUL separators between
 * fields and single NULs inside each time value.
 */
package unnamed;

import java.util.Random;

public final class AlarmSchedule {

	public Stats      dueTime;
    public int        lowestFrequency;
    public int        highestFrequency;
	private Stats     startTime;
	private boolean   pauseSchedule;
	private int       timeLeft;

	public AlarmSchedule() {}
	
	public AlarmSchedule(Stats startTime, int freq_low, int freq_high) {
		this.startTime = startTime;
		this.lowestFrequency = freq_low;
		this.highestFrequency = freq_high;
		// Seeding dueTime with the start lets randomizeDueTime, which copies dueTime into
		// startTime, compute the first due time from the given start.
		this.dueTime = this.startTime;
		randomizeDueTime();
		timeLeft = 0;
		pauseSchedule = false;
	}

	/**
	 * Each call moves startTime to the old due time, so repeated calls chain windows back to back.
	 * With low 10 and high 20, nextInt() % 10 lies in -9..9, its absolute value in 0..9, so the
	 * offset is 10..19. Equal bounds give exactly low, and a low of -1 sets dueTime to null.
	 */
	public final void randomizeDueTime() {	
		startTime = dueTime;
		dueTime = (lowestFrequency == -1)?
                   null
                  :(lowestFrequency < highestFrequency)?
                    Stats.add(startTime, Math.abs(new Random().nextInt() % (highestFrequency - lowestFrequency))
                                         + lowestFrequency)
                   :Stats.add(startTime, lowestFrequency);
	}

	public final void setFrequencies(int freq_low, int freq_high) {
		lowestFrequency = freq_low;
		highestFrequency = freq_high;
	}

	public final void pause(Stats currentTime) {
		pauseSchedule = true;
		// Stats.diff(a, b) is positive when a is later, so this stores how much time remains until
		// the due time.
		timeLeft = Stats.diff(dueTime, currentTime);
		System.out.println("Schedule pause -- dueTime: " + dueTime + " ;timeRemaining: " + timeLeft);
	}

	public final void resume()                  { this.resumeAt(Stats.now()); }
	public final void resumeAt(Stats curTime) {
		pauseSchedule = false;
		// Re-anchors the remaining gap to the resume time, so time spent paused does not count
		// toward the deadline.
		this.dueTime = Stats.add(curTime, timeLeft);
		this.timeLeft = 0;
	}
	
	public final boolean isDue() {
		// A paused schedule is never due; otherwise it is due once the current time reaches
		// dueTime.
		return (pauseSchedule)? false
                              :(Stats.diff(Stats.now(), dueTime) >= 0)?
                                true
                               :false;
	}

	public final String toString() {
		String strobj = "";
		strobj += "startTime: " + startTime + " ;";
		strobj += "lowest_frequency: " + lowestFrequency + " ;";
		strobj += "highest_frequency: " + highestFrequency + " ;";
		strobj += "dueTime: " +dueTime+ " ;";
		strobj += "pauseSchedule: " + pauseSchedule + " ;";
		strobj += "timePassedBeforePause: " + timeLeft + " ;";
		return strobj;
	}

	public final boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof AlarmSchedule) {
			AlarmSchedule otherAl = (AlarmSchedule) obj;
			if ((otherAl.highestFrequency == this.highestFrequency)
					&& (otherAl.lowestFrequency == this.lowestFrequency)
					&& (otherAl.pauseSchedule == this.pauseSchedule)
					&& (otherAl.timeLeft == this.timeLeft)
				    && (otherAl.startTime.equals(this.startTime))
				  ) {
				// Due times are compared in a null-safe way, since a low frequency of -1 leaves
				// dueTime null.
				if (this.dueTime != null) {
					return this.dueTime.equals(otherAl.dueTime);
				} else {
					if (otherAl.dueTime == null)
						return true;
				}
			}
		}
		return false;
	}

	public final String serialize() {
		// Both startTime and dueTime are dereferenced, so a schedule with either one null throws
		// NullPointerException here.
		String str =
         startTime.days
         + "\0" + startTime.hours + "\0" + startTime.minutes + "\0" + startTime.seconds + "\0\0"
         + lowestFrequency                             + "\0\0"
		 + highestFrequency                            + "\0\0"
         + dueTime.days
		 + "\0" + dueTime.hours     + "\0" + dueTime.minutes  + "\0" + dueTime.seconds + "\0\0"
		 + pauseSchedule                               + "\0\0"
		 + timeLeft;
		return str;
	}

	public static AlarmSchedule deserialize(String recStore) {
		// The literal string null stands for an absent schedule and yields null.
		if (!recStore.equals("null")) {
			String delim = "\0\0";
			String[] tokens = new String[6];
			int index = 0, backref = 0;

			for (int i = 0; i < tokens.length; i++) {
				if (i == 0)
					index = 0;
				else
					index = backref + delim.length();

				// Each token runs up to the next double separator, and the last one, with none
				// after it, runs to the end. Single NULs inside the time tokens are left for
				// Stats.parse.
				backref = recStore.indexOf(delim, index);
				tokens[i] = (backref != -1)?
                             recStore.substring(index, backref)
                            :recStore.substring(index);
			}
			AlarmSchedule schedule = new AlarmSchedule();
			schedule.startTime = Stats.parse(tokens[0]);
			schedule.setFrequencies(Integer.parseInt(tokens[1])
                                   ,Integer.parseInt(tokens[2]));
			schedule.dueTime = Stats.parse(tokens[3]);
			// Only the exact text true restores a paused state.
			schedule.pauseSchedule = "true".equals(tokens[4]);
			schedule.timeLeft = Integer.parseInt(tokens[5]);
			return schedule;
		} else
			return null;
	}
}
