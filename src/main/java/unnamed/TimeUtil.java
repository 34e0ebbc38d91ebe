/*
 * Reads the hour (0 to 23), minute and second of a Date in the default time zone through one
 * shared Calendar that each call resets, so concurrent calls can interfere.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtil
{
    private static Calendar calendar = Calendar.getInstance();
    
    public static int getHour( Date date )
    {
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    public static int getMinute( Date date )
    {
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }
	public static int getSecond( Date date )
	{
		calendar.setTime(date);
		return calendar.get(Calendar.SECOND);
	}
}
