package jd;

/** Stand-in for miuix's screen info (the maker's UI library, not served): the window mode flags. */
public class ScreenInfo {
    public int flags;
}
