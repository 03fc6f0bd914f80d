package miuix.pickerwidget;

public final class R {
    private R() {
    }
public static final class string {
    public static final int empty = 0x7f12022f;
    public static final int fmt_date = 0x7f120230;
    public static final int fmt_date_day = 0x7f120231;
    public static final int fmt_date_long_month = 0x7f120232;
    public static final int fmt_date_long_month_day = 0x7f120233;
    public static final int fmt_date_long_year_month = 0x7f120234;
    public static final int fmt_date_long_year_month_day = 0x7f120235;
    public static final int fmt_date_numeric_day = 0x7f120236;
    public static final int fmt_date_numeric_month = 0x7f120237;
    public static final int fmt_date_numeric_month_day = 0x7f120238;
    public static final int fmt_date_numeric_year = 0x7f120239;
    public static final int fmt_date_numeric_year_month = 0x7f12023a;
    public static final int fmt_date_numeric_year_month_day = 0x7f12023b;
    public static final int fmt_date_short_month = 0x7f12023c;
    public static final int fmt_date_short_month_day = 0x7f12023d;
    public static final int fmt_date_short_year_month = 0x7f12023e;
    public static final int fmt_date_short_year_month_day = 0x7f12023f;
    public static final int fmt_date_time = 0x7f120240;
    public static final int fmt_date_time_timezone = 0x7f120241;
    public static final int fmt_date_timezone = 0x7f120242;
    public static final int fmt_date_year = 0x7f120243;
    public static final int fmt_time = 0x7f120244;
    public static final int fmt_time_12hour = 0x7f120245;
    public static final int fmt_time_12hour_minute = 0x7f120246;
    public static final int fmt_time_12hour_minute_pm = 0x7f120247;
    public static final int fmt_time_12hour_minute_second = 0x7f120248;
    public static final int fmt_time_12hour_minute_second_millis = 0x7f120249;
    public static final int fmt_time_12hour_minute_second_millis_pm = 0x7f12024a;
    public static final int fmt_time_12hour_minute_second_pm = 0x7f12024b;
    public static final int fmt_time_12hour_pm = 0x7f12024c;
    public static final int fmt_time_24hour = 0x7f12024d;
    public static final int fmt_time_24hour_minute = 0x7f12024e;
    public static final int fmt_time_24hour_minute_second = 0x7f12024f;
    public static final int fmt_time_24hour_minute_second_millis = 0x7f120250;
    public static final int fmt_time_millis = 0x7f120251;
    public static final int fmt_time_minute = 0x7f120252;
    public static final int fmt_time_minute_second = 0x7f120253;
    public static final int fmt_time_minute_second_millis = 0x7f120254;
    public static final int fmt_time_second = 0x7f120255;
    public static final int fmt_time_second_millis = 0x7f120256;
    public static final int fmt_time_timezone = 0x7f120257;
    public static final int fmt_timezone = 0x7f120258;
    public static final int fmt_weekday = 0x7f120259;
    public static final int fmt_weekday_date = 0x7f12025a;
    public static final int fmt_weekday_date_time = 0x7f12025b;
    public static final int fmt_weekday_date_time_timezone = 0x7f12025c;
    public static final int fmt_weekday_date_timezone = 0x7f12025d;
    public static final int fmt_weekday_long = 0x7f12025e;
    public static final int fmt_weekday_short = 0x7f12025f;
    public static final int fmt_weekday_time = 0x7f120260;
    public static final int fmt_weekday_time_timezone = 0x7f120261;
    public static final int fmt_weekday_timezone = 0x7f120262;

    private string() {
    }
}
}
