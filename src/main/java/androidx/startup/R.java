package androidx.startup;

/** The startup library's resource ids (the library's R.txt), pinned in res/values/public.xml. */
public final class R {
public static final class string {
  public static final int androidx_startup = 0x7f120263;

  private string() {}
}
}
