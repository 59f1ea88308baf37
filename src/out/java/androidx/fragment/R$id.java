/*
 * Holds three resource ID constants as non-final static ints, and the private constructor stops
 * instances from being created.
 */
package androidx.fragment;

public final class R$id {
  public static int fragment_container_view_tag = 0x7f0900ed;

  public static int special_effects_controller_view_tag = 0x7f0901fb;

  public static int visible_removing_fragment_view_tag = 0x7f090261;

  private R$id() {
  }
}
