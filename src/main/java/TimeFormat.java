/**
 * Formats a millisecond duration as MM:SS, or as HH:MM:SS when the hours-within-a-day part is
 * nonzero, padding every field to two digits; the static text fields only serve as scratch.
 */
public final class TimeFormat
{
    private static String hoursText;
    private static String minutesText;
    private static String secondsText;
    
    private TimeFormat() {
    }
    
    public static String format(final long n) {
        final int n2 = (int)(n / 1000L % 60L);
        final int n3 = (int)(n / 60000L % 60L);
        final int n4 = (int)(n / 3600000L % 24L);
        secondsText = new StringBuffer().append((n2 < 10) ? "0" : "").append(n2).toString();
        minutesText = new StringBuffer().append((n3 < 10) ? "0" : "").append(n3).toString();
        if (n4 == 0) {
            return new String(new StringBuffer().append(minutesText).append(":").append(secondsText).toString());
        }
        // Whole days are folded into the hour count; for example, 90,061,000 ms gives 25:01:01.
        final int n5 = n4 + (int)(n / 3600000L / 24L) * 24;
        hoursText = new StringBuffer().append((n5 < 10) ? "0" : "").append(n5).toString();
        return new String(new StringBuffer().append(hoursText).append(":").append(minutesText).append(":").append(secondsText).toString());
    }
}
