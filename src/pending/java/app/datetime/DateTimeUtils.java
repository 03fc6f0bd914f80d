/*
 * Turns a time in milliseconds into localized text chosen by a bit set of flags. formatDateTime
 * first picks an outer pattern resource from the weekday (0x400), date (0x380), time (0xf) and
 * time-zone (0x800) bits. It then walks that pattern, replacing each 'T', 'W' and 'D' with a
 * further time, weekday or date pattern resource and copying every other character unchanged. The
 * assembled pattern and a Calendar set to the given time go to calendar.format, which fills the
 * StringBuilder whose text is returned. Two StringBuilders come from e_2.b and the Calendar from
 * calendarPool, and each is passed back through b after formatting.
 */
package app.datetime;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.HashMap;

import jd.e_2;

import miuix.pickerwidget.R;
import miuix.pickerwidget.date.Calendar;

/**
 * The utilities of formatting date/time.
 */
public final class DateTimeUtils {

  /**
   * Supplies the Calendar that each formatDateTime call takes with a() and passes back with b().
   * Its factory's a() returns a new Calendar on each call.
   */
  public static final e_2.e_3 calendarPool;

  static {
    e_2.c_2 calendarFactory = new e_2.c_2() {
      @Override
      public final Object a() {
        return new Calendar();
      }
    };
    HashMap sharedMap = e_2.a;
    calendarPool = new e_2.e_3<>(calendarFactory, 1);
  }

  /**
   * The device 12/24-hour setting affects the result only when the caller sets neither 0x10 nor
   * 0x20.
   */
  public static String formatDateTime(Context context, long timeInMillis, int flags) {

    final e_2.b_2 builderPool = e_2.b;
    final StringBuilder builder = (StringBuilder) builderPool.a();

    // When neither hour-style bit is set, a device in 24-hour mode gets 0x20 and any other device
    // gets 0x10. Later code tests only 0x10: it picks the 12-hour resources, its absence picks the
    // 24-hour ones, and setting both bits gives 12-hour.
    if ((flags & 0x10) == 0 && (flags & 0x20) == 0) {
      flags |= DateFormat.is24HourFormat(context) ? 32 : 16;
    }

    final int formatterResId;
    // The outer pattern decides which pieces appear. Example: flags 0x400 | 0x80 | 0x4 has the
    // weekday bit, a date bit and a time bit but no 0x800, so it picks fmt_weekday_date_time;
    // adding 0x800 gives fmt_weekday_date_time_timezone.
    if ((flags & 0x400) == 1024) {

      if ((flags & 0x380) != 0) {

        if ((flags & 0xf) != 0) {

          formatterResId = (flags & 0x800) == 2048
              ? R.string.fmt_weekday_date_time_timezone
              : R.string.fmt_weekday_date_time;
        } else {

          formatterResId = (flags & 0x800) == 2048
              ? R.string.fmt_weekday_date_timezone
              : R.string.fmt_weekday_date;
        }
      } else if ((flags & 0xf) != 0) {

        formatterResId = (flags & 0x800) == 2048
            ? R.string.fmt_weekday_time_timezone
            : R.string.fmt_weekday_time;
      } else {
        formatterResId = (flags & 0x800) == 2048
            ? R.string.fmt_weekday_timezone
            : R.string.fmt_weekday;
      }
    } else if ((flags & 0x380) != 0) {

      if ((flags & 0xf) != 0) {

        formatterResId = (flags & 0x800) == 2048
            ? R.string.fmt_date_time_timezone
            : R.string.fmt_date_time;
      } else {

        formatterResId = (flags & 0x800) == 2048
            ? R.string.fmt_date_timezone
            : R.string.fmt_date;
      }
    } else if ((flags & 0xf) != 0) {

      formatterResId = (flags & 0x800) == 2048
          ? R.string.fmt_time_timezone
          : R.string.fmt_time;
    } else {
      // With no weekday, date or time bit, only the time-zone bit decides between fmt_timezone and
      // R.string.empty.
      formatterResId = (flags & 0x800) == 2048
          ? R.string.fmt_timezone
          : R.string.empty;
    }

    final String pattern = context.getString(formatterResId);

    final StringBuilder formatter = (StringBuilder) builderPool.a();

    final Calendar calendar = (Calendar) calendarPool.a();

    calendar.setTimeZone(null);
    calendar.setTimeInMillis(timeInMillis);

    // Only 'T', 'W' and 'D' are expanded, and each is replaced by the text of another pattern
    // resource, so formatter ends up holding a longer pattern rather than formatted text.
    final int patternLength = pattern.length();
    for (int i = 0; i < patternLength; i++) {
      final char fieldChar = pattern.charAt(i);
      switch (fieldChar) {

        case 'T': {
          // with 0x4000 set, the lowest time units are dropped while their calendar fields are zero
          int timeFlags;
          // With 0x4000 set, bits are cleared from the lowest unit upward. Bit 1 goes when it is
          // unset or calendar field 22 is zero; then bit 2 goes when it is unset or field 21 is
          // zero; then bit 4 goes when field 20 is zero. Each step runs only after the one before
          // it and only while a higher bit (0xe, 0xc, then 8) remains, so the hour bit is never
          // cleared. Example: 8|4|2|1 with fields 22 and 21 zero and field 20 nonzero leaves 8|4.
          if ((flags & 0x4000) == 16384
              && ((flags & 1) != 1 || calendar.get(22) == 0)
              && (flags & 0xe) != 0) {
            timeFlags = flags & ~1;
            if (((flags & 2) != 2 || calendar.get(21) == 0) && (flags & 0xc) != 0) {
              timeFlags = flags & ~3;
              if (calendar.get(20) == 0 && (flags & 8) != 0) {
                timeFlags = flags & ~7;
              }
            }
          } else {
            timeFlags = flags;
          }

          int timeResId;
          // With the hour bit, 0x10 leads to the 12-hour resources, where 0x40 chooses between the
          // plain and _pm sets; otherwise the 24-hour resources are used. Lower units are added
          // only while each higher one is present, so 8|2 without 4 gives an hour-only resource.
          // Without the hour bit, the pattern starts at the highest of minute, second or millis.
          if ((timeFlags & 8) == 8) {

            if ((timeFlags & 0x10) == 16) {

              if ((timeFlags & 0x40) == 64) {

                if ((timeFlags & 4) == 4) {

                  if ((timeFlags & 2) == 2) {

                    if ((timeFlags & 1) == 1) {
                      timeResId = R.string.fmt_time_12hour_minute_second_millis;
                    } else {
                      timeResId = R.string.fmt_time_12hour_minute_second;
                    }
                  } else {
                    timeResId = R.string.fmt_time_12hour_minute;
                  }
                } else {
                  timeResId = R.string.fmt_time_12hour;
                }
              } else {
                if ((timeFlags & 4) == 4) {

                  if ((timeFlags & 2) == 2) {

                    if ((timeFlags & 1) == 1) {
                      timeResId = R.string.fmt_time_12hour_minute_second_millis_pm;
                    } else {
                      timeResId = R.string.fmt_time_12hour_minute_second_pm;
                    }
                  } else {
                    timeResId = R.string.fmt_time_12hour_minute_pm;
                  }
                } else {
                  timeResId = R.string.fmt_time_12hour_pm;
                }
              }

            } else if ((timeFlags & 4) == 4) {

              if ((timeFlags & 2) == 2) {

                if ((timeFlags & 1) == 1) {
                  timeResId = R.string.fmt_time_24hour_minute_second_millis;
                } else {
                  timeResId = R.string.fmt_time_24hour_minute_second;
                }
              } else {
                timeResId = R.string.fmt_time_24hour_minute;
              }
            } else {
              timeResId = R.string.fmt_time_24hour;
            }

          } else if ((timeFlags & 4) == 4) {

            if ((timeFlags & 2) == 2) {

              if ((timeFlags & 1) == 1) {
                timeResId = R.string.fmt_time_minute_second_millis;
              } else {
                timeResId = R.string.fmt_time_minute_second;
              }
            } else {
              timeResId = R.string.fmt_time_minute;
            }
          } else if ((timeFlags & 2) == 2) {

            if ((timeFlags & 1) == 1) {
              timeResId = R.string.fmt_time_second_millis;
            } else {
              timeResId = R.string.fmt_time_second;
            }
          } else if ((timeFlags & 1) == 1) {
            timeResId = R.string.fmt_time_millis;
          } else {
            // Reached when no time bit is left, for example when a 'T' appears while flags has
            // none of 1, 2, 4 or 8.
            throw new IllegalArgumentException("no any time date");
          }

          formatter.append(context.getString(timeResId));
          break;
        }

        case 'W': {
          final int weekdayResId;
          // 0x2000 picks the short weekday resource, and its absence picks the long one.
          if ((flags & 0x2000) == 8192) {
            weekdayResId = R.string.fmt_weekday_short;
          } else {
            weekdayResId = R.string.fmt_weekday_long;
          }
          formatter.append(context.getString(weekdayResId));
          break;
        }

        case 'D': {
          final int dateResId;
          // 0x8000 picks numeric date resources, else 0x1000 picks short ones, else long ones are
          // used. Within each style, year (0x200), month (0x100) and day (0x80) nest the same way,
          // so a year without a month gives a year-only resource even when the day bit is set. The
          // short and long styles share fmt_date_year and fmt_date_day.
          if ((flags & 0x8000) == 32768) {

            if ((flags & 0x200) == 512) {

              if ((flags & 0x100) == 256) {

                if ((flags & 0x80) == 128) {
                  dateResId = R.string.fmt_date_numeric_year_month_day;
                } else {
                  dateResId = R.string.fmt_date_numeric_year_month;
                }
              } else {
                dateResId = R.string.fmt_date_numeric_year;
              }
            } else if ((flags & 0x100) == 256) {

              if ((flags & 0x80) == 128) {
                dateResId = R.string.fmt_date_numeric_month_day;
              } else {
                dateResId = R.string.fmt_date_numeric_month;
              }
            } else if ((flags & 0x80) == 128) {
              dateResId = R.string.fmt_date_numeric_day;
            } else {
              // In each of the three styles, a 'D' with none of 0x80, 0x100 or 0x200 throws.
              throw new IllegalArgumentException("no any time date");
            }

          } else if ((flags & 0x1000) == 4096) {

            if ((flags & 0x200) == 512) {

              if ((flags & 0x100) == 256) {

                if ((flags & 0x80) == 128) {
                  dateResId = R.string.fmt_date_short_year_month_day;
                } else {
                  dateResId = R.string.fmt_date_short_year_month;
                }
              } else {
                dateResId = R.string.fmt_date_year;
              }
            } else if ((flags & 0x100) == 256) {

              if ((flags & 0x80) == 128) {
                dateResId = R.string.fmt_date_short_month_day;
              } else {
                dateResId = R.string.fmt_date_short_month;
              }
            } else if ((flags & 0x80) == 128) {
              dateResId = R.string.fmt_date_day;
            } else {
              throw new IllegalArgumentException("no any time date");
            }

          } else {

            if ((flags & 0x200) == 512) {

              if ((flags & 0x100) == 256) {

                if ((flags & 0x80) == 128) {
                  dateResId = R.string.fmt_date_long_year_month_day;
                } else {
                  dateResId = R.string.fmt_date_long_year_month;
                }
              } else {
                dateResId = R.string.fmt_date_year;
              }
            } else if ((flags & 0x100) == 256) {

              if ((flags & 0x80) == 128) {
                dateResId = R.string.fmt_date_long_month_day;
              } else {
                dateResId = R.string.fmt_date_long_month;
              }
            } else if ((flags & 0x80) == 128) {
              dateResId = R.string.fmt_date_day;
            } else {
              throw new IllegalArgumentException("no any time date");
            }
          }

          formatter.append(context.getString(dateResId));
          break;
        }

        default: {
          formatter.append(fieldChar);
          break;
        }
      }
    }

    // This method appends nothing to builder itself; whatever it holds after calendar.format is
    // what gets returned.
    calendar.format(context, builder, formatter);

    final e_2.b_2 releasePool = e_2.b;
    releasePool.b(formatter);

    calendarPool.b(calendar);

    // The string is read before builder goes back through b, while this call still holds it.
    final String result = builder.toString();

    releasePool.b(builder);

    return result;
  }
}
