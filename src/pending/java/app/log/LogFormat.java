/*
 * Formats log text for delayed tasks. logFine writes an entry name, a duration string
 * left-justified to 22 characters, and the task name at FINE level. formatDuration renders
 * nanoseconds in s, ms or µs.
 */
package app.log;

import text.StringFormatter;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class LogFormat {
    public static final void logFine(DelayedTask task, LogEntry entry, String nanosString) {
        Log2.logger.fine(entry.name + " " + String.format("%-22s", Arrays.copyOf(new Object[]{nanosString}, 1)) + ": " + task.name);
    }

    @NotNull
    public static final String formatDuration(long nanos) {
        // Rounds half away from zero into the largest unit that fits and pads the result to at
        // least six characters. For example, 1,500,000 ns is at least 999,500 and below
        // 999,500,000, so it gives (1,500,000 + 500,000) / 1,000,000 = 2 ms. Negative values use
        // the mirrored thresholds and subtract the half unit instead.
        return String.format("%6s", Arrays.copyOf(new Object[]{nanos <= -999500000 ? StringFormatter.concat(new StringBuilder(), (nanos - 500000000) / 1000000000, " s ") : nanos <= -999500 ? StringFormatter.concat(new StringBuilder(), (nanos - 500000) / 1000000, " ms") : nanos <= 0 ? StringFormatter.concat(new StringBuilder(), (nanos - 500) / 1000, " \u00b5s") : nanos < 999500 ? StringFormatter.concat(new StringBuilder(), (nanos + 500) / 1000, " \u00b5s") : nanos < 999500000 ? StringFormatter.concat(new StringBuilder(), (nanos + 500000) / 1000000, " ms") : StringFormatter.concat(new StringBuilder(), (nanos + 500000000) / 1000000000, " s ")}, 1));
    }
}
