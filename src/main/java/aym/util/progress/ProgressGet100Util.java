/*
 * Formats a completed/total ratio as a percentage string with two decimals.
 */
package aym.util.progress;

/**
 * 进度百分比
 */
public final class ProgressGet100Util {

	/** 已完成的百分比，保留两位小数，如 get100_00Progress(1, 3) 为 "33.33"；总数不大于 0 时为 "0.00" */
	public static String get100_00Progress(long current, long total) {
		if (total <= 0) {
			return "0.00";
		}
		// Locale.US keeps the decimal separator a dot on every device.
		return String.format(java.util.Locale.US, "%.2f", current * 100.0 / total);
	}
}
