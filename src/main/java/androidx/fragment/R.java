package androidx.fragment;

public final class R {
public static final class id {
  /**
   * Compile-time constants get inlined into callers; changing one requires recompiling them.
   */
  public static final int fragment_container_view_tag = 2131362056;
  
  public static final int special_effects_controller_view_tag = 2131362345;
  
  public static final int visible_removing_fragment_view_tag = 2131362457;
  
  private id() {}
}
}
