package fr.elteren.localkit.cinema.utils;

import android.content.Context;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.cinema.Showtime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds the texts shown for one showtime: start time, duration, day and part of the day.
 * The start date of a showtime is in epoch milliseconds and its length in minutes; dates are
 * shown in the device time zone and locale.
 */
public final class ShowtimeUtils {

	/** Time of day, e.g. "20:45". */
	static final String TIME_PATTERN = "HH:mm";

	/** Full day, e.g. "mercredi 5 juin"; also the grouping key of the day sections. */
	static final String DAY_PATTERN = "EEEE d MMMM";

	/** Short day for the list cells, e.g. "mer. 5 juin". */
	static final String SHORT_DAY_PATTERN = "EEE d MMM";

	/**
	 * Part-of-day cut-offs, as hours of the start time: before 12:00 is the morning, from
	 * 12:00 to before 18:00 the afternoon, from 18:00 on the evening.
	 */
	private static final int AFTERNOON_START_HOUR = 12;
	private static final int EVENING_START_HOUR = 18;

	/**
	 * The context, to read the strings
	 */
	private final Context context;

	/**
	 * The showtime
	 */
	private final Showtime showtime;

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param showtime
	 */
	public ShowtimeUtils(final Context context, final Showtime showtime) {
		this.context = context;
		this.showtime = showtime;
	}

	/**
	 * Start time relative to today: "today", "tomorrow" or "the day after tomorrow" with the time,
	 * otherwise the short day and the time.
	 */
	public final String getStartTime() {
		final Date start = this.getStart();
		if (start == null) {
			return this.context.getString(R.string.showtime_starttime_unknown);
		}
		final String time = format(TIME_PATTERN, start);

		// Calendar days are counted from today's midnight, day by day, so a change of daylight
		// saving time does not shift them.
		final Calendar day = Calendar.getInstance();
		// Today's midnight in the device time zone.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// Days before today also get the short day with the time.
		if (start.before(day.getTime())) {
			return this.context.getString(R.string.showtime_starttime_anotherday, format(SHORT_DAY_PATTERN, start), time);
		}
		// The order matters: entry n applies while the start is before the midnight n+1 days
		// ahead. A start at 10:00 tomorrow is not before tonight's midnight, but it is before the
		// next one, so it gets the second entry.
		final int[] relativeDays = { R.string.showtime_starttime_today, R.string.showtime_starttime_tomorrow,
				R.string.showtime_starttime_nexttomorrow };
		for (int resId : relativeDays) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			if (start.before(day.getTime())) {
				return this.context.getString(resId, time);
			}
		}
		// From the third midnight ahead on, the short day with the time.
		return this.context.getString(R.string.showtime_starttime_anotherday, format(SHORT_DAY_PATTERN, start), time);
	}

	/**
	 * Length of the movie, in hours and minutes.
	 */
	public final String getDuration() {
		return formatDuration(this.context, this.showtime.getLength());
	}

	/**
	 * Day of the showtime, the same text for every showtime of one calendar day.
	 */
	public final String getSectionDay() {
		final Date start = this.getStart();
		if (start == null) {
			return this.context.getString(R.string.showtime_starttime_unknown);
		}
		return format(DAY_PATTERN, start);
	}

	/**
	 * Morning, afternoon or evening, by the start hour (cut-offs at 12:00 and 18:00).
	 */
	public final String getSectionDayCategory() {
		final Date start = this.getStart();
		if (start == null) {
			return this.context.getString(R.string.showtime_starttime_unknown);
		}
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// HOUR_OF_DAY runs 0 to 23 in the device zone: 11:59 is morning, 12:00 afternoon, and
		// 18:00 evening.
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour < AFTERNOON_START_HOUR) {
			return this.context.getString(R.string.next_showtimes_morning);
		}
		else if (hour < EVENING_START_HOUR) {
			return this.context.getString(R.string.next_showtimes_afternoon);
		}
		return this.context.getString(R.string.next_showtimes_evening);
	}

	/**
	 * Full day and time of the showtime.
	 */
	public final String getShowtimeDate() {
		final Date start = this.getStart();
		if (start == null) {
			return this.context.getString(R.string.showtime_starttime_unknown);
		}
		return this.context.getString(R.string.movie_details_showtime_date, format(DAY_PATTERN, start), format(TIME_PATTERN, start));
	}

	/**
	 * The start date, or null when unknown.
	 */
	private final Date getStart() {
		final Long startDate = this.showtime.getStartDate();
		// Already in milliseconds, unlike a movie's release date in seconds.
		return (startDate != null) ? new Date(startDate.longValue()) : null;
	}

	/**
	 * Formats a date with the given pattern in the default locale and time zone.
	 */
	static final String format(final String pattern, final Date date) {
		// A new formatter on every call. SimpleDateFormat is not thread-safe, so no instance is
		// shared.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Formats a length in minutes, e.g. 95 gives the hours 1 and the minutes 35.
	 */
	static final String formatDuration(final Context context, final Integer length) {
		// A null, zero or negative length gives the unknown text.
		if ((length == null) || (length.intValue() <= 0)) {
			return context.getString(R.string.showtime_duration_unknown);
		}
		// 95 gives hours 1 and minutes 35. 45 gives only minutes (45), and 120 gives only hours
		// (2).
		final int hours = length.intValue() / 60;
		final int minutes = length.intValue() % 60;
		if (hours == 0) {
			return context.getString(R.string.showtime_duration_onlyminutes, minutes);
		}
		else if (minutes == 0) {
			return context.getString(R.string.showtime_duration_onlyhours, hours);
		}
		return context.getString(R.string.showtime_duration, hours, minutes);
	}
}
