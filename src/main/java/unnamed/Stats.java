package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * A time given in days, hours, minutes and seconds.
 **/
public final class Stats 
{
	public static Stats now() {
		Date date = Calendar.getInstance().getTime();
		return new Stats(today, 
				TimeUtil.getHour(date), 
				TimeUtil.getMinute(date), 
				TimeUtil.getSecond(date));
	}

	public static int currentDay() {
		long millis = Calendar.getInstance().getTime().getTime();
		int days = (int)(millis/24/60/60/1000);
		return days;	
	}
	
    private static Stats current; // local cache
    
    public static Stats add(Stats t, int seconds) {
    	int seconds2 = t.totalSeconds() + seconds;
    	int days = 0;
    	days += seconds2 / 86400;
    	seconds2 = seconds2 % 86400;
    	int hours = seconds2 / (60 * 60);
    	seconds2 = seconds2 % (60 * 60);
    	int minutes = seconds2 / 60;
    	seconds2 = seconds2 % 60;
    	return new Stats(days, hours, minutes, seconds2);
    }
    
    public static int of(int days, int hours, int minutes, int seconds) {
    	int total = 0;
    	total += seconds;
    	total += minutes * 60;
    	total += hours * 60 * 60;
    	total += days * 24 * 60 * 60;
    	return total;
    }
    
    public static int diff(Stats t1, Stats t2) {
    	if(t1 != null && t2 == null) {
    		return t1.totalSeconds();
    	} else if(t1 == null && t2 != null) {
    		return -1 * t2.totalSeconds();
    	} else if(t1 == null && t2 == null) {
    		return 0;
    	} 
    	return t1.totalSeconds() - t2.totalSeconds();
    }
    
    public static void setCurrent(Stats current) {
        Stats.current = current;
    }
    
    public static Stats initTime() {
        return current;
    }

	private int totalSeconds() {
		return secondsOf(days, hours, minutes, seconds);
	}
	
	private static int secondsOf(int days, int hours, int minutes, int seconds) {
		int total = 0;
    	total += seconds;
    	total += minutes * 60;
    	total += hours * 60 * 60;
    	total += days * 24 * 60 * 60;
    	return total;
	}
    
    public Stats(int days, int hours, int minutes, int seconds) {
    	this.days = days;
    	this.hours = hours;
    	this.minutes = minutes;
    	this.seconds = seconds;
    }
    
    public Stats(int days, int hours, int minutes) {
    	this(days, hours, minutes, 0);
    }
    
    public int days;
    public int hours;
    public int minutes;
    public int seconds;
	public static int lastHour = 0;
	public static int today = 0;
	public static int elapsed = 0;

	public final boolean equals(Object obj) {
		if(obj == null) {return false;}
		if(obj instanceof Stats) {
			Stats other = (Stats)obj;
			if(other.days == this.days &&
			   other.hours == this.hours &&
			   other.minutes == this.minutes &&
			   other.seconds == this.seconds) {
				return true;
			}
		}
		return false;	
	}

	/**
     * debug/display
     * @see java.lang.Object#toString()
     */
    public final String toString() {
    	StringBuffer buf = new StringBuffer();
    	buf.append(days);
    	buf.append(":");
    	buf.append(hours);
    	buf.append(":");
    	buf.append(minutes);
    	buf.append(":");
    	buf.append(seconds);
    	return buf.toString();
    }
    
    public final String serialize() {
    	StringBuffer buf = new StringBuffer();
    	
    	String delim = "" + '\u0000';
    	
    	buf.append(days);
    	buf.append(delim);
    	buf.append(hours);
    	buf.append(delim);
    	buf.append(minutes);
    	buf.append(delim);
    	buf.append(seconds);
    	
    	return buf.toString();
    }
    
    public static Stats parse(String str) {
    	if(str.equals("null")) return null;
    	
    	String delim = "" + '\u0000';
    	int s0 = 0;
    	int s1 = 0;
    	int max = 4;
    	int[] props = new int[max];
    	for (int i = 0; i < max; i++) {
    		if(i != 0) {
    			s0 = s1 + delim.length();
    		}
    		
    		if((s1 = str.indexOf(delim, s0)) != -1) {
    			props[i] = Integer.parseInt(str.substring(s0, s1));
    		} else {
    			props[i] = Integer.parseInt(str.substring(s0));
    		}
    	}
    	
    	return new Stats(props[0], props[1], props[2], props[3]);
    }
}
