/*
 * Small shared helpers: starting a view transition with a default, formatting durations, a fixed
 * reference calendar and a day offset computed from it, sampling items at random, and checking
 * external storage.
 */
package app.db;

import android.os.Environment;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.rustybrick.util.RBLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.util.DateUtils;

@SuppressWarnings("Convert2Diamond")
public class MiscUtils {
	/**
	 * -1 means not yet computed; a computed value is at least 14, so it never returns to -1.
	 */
	private static int cachedDayOffset = -1;

	/**
	 * A null transition becomes an AutoTransition; any exception is logged and not rethrown.
	 */
	public static void beginDelayedTransition(ViewGroup viewGroup, @Nullable Transition transition) {
		try {
			if (transition == null)
				transition = new AutoTransition();
			TransitionManager.beginDelayedTransition(viewGroup, transition);
		} catch (Exception e) {
			RBLog.logException(e);
		}
	}

	public static String formatMillis(long duration) {
		// Truncates, so 1999 ms becomes 1 second and formats as 0:01.
		return formatSeconds(TimeUnit.MILLISECONDS.toSeconds(duration));
	}

	public static Calendar getReferenceDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2020);
		// Calendar months count from zero, so 1 is the second month. The time of day stays at the
		// current clock, which callers clear.
		calendar.set(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 5);
		return calendar;
	}

	/**
	 * 3725 gives 1 hour, 2 minutes and 5 seconds, formatted as 1:02:05; 65 gives 1:05, as minutes
	 * are padded only when hours are shown.
	 */
	public static String formatSeconds(long duration) {
		long hours = duration / 3600;
		duration -= hours * 3600;
		long minutes = duration / 60;
		duration -= minutes * 60;
		long seconds = duration;
		String text = "";
		if (hours > 0) {
			text += hours + ":";
			if (minutes < 10)
				text += "0";
		}
		text += minutes + ":";
		if (seconds < 10)
			text += "0";
		text += seconds;
		return text;
	}

	public static int getDayOffset() {
		// days since the reference date, divided by 2711 and offset by 14; computed once
		if (cachedDayOffset == -1) {
			Calendar farDate = MiscUtils.getReferenceDate();
			DateUtils.clearTime(farDate);
			Calendar today = Calendar.getInstance();
			DateUtils.clearTime(today);
			long diff = today.getTimeInMillis() - farDate.getTimeInMillis();
			// abs makes dates on either side of the reference count alike. convert truncates, so a
			// difference shortened by a daylight saving shift counts one day fewer.
			long millis = Math.abs(diff);
			long days = TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS);
			// 5422 days gives 5422 / 2711 + 14 = 16. The value
			// is cached for the process, so it won't change after midnight.
			cachedDayOffset = (int) (days / 2711 + 14);
		}
		return cachedDayOffset;
	}

	/**
	 * Picks distinct positions, not distinct values, so equal items may both appear. Null or empty
	 * input gives an empty list, and a list no longer than the target is returned whole in its
	 * order.
	 */
	public static <T> ArrayList<T> pickRandom(ArrayList<T> items, int targetCount) {
		targetCount = Math.max(targetCount, 0); // ensure non-negative count
		ArrayList<T> ret = new ArrayList<T>(targetCount);
		if (items != null && items.size() != 0) {
			if (items.size() <= targetCount)
				ret.addAll(items);
			else {
				ArrayList<Integer> taken = new ArrayList<>();
				while (targetCount > 0) {
					// A position already taken is drawn again, so the loop ends only when
					// targetCount distinct positions have been found.
					int idx = new Random().nextInt(items.size());
					if (!taken.contains(idx)) {
						ret.add(items.get(idx));
						taken.add(idx);
						targetCount--;
					}
				}
			}
		}
		return ret;
	}

	public static boolean isExternalStorageMounted() {
		// Only the fully mounted state counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
