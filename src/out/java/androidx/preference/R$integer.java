/*
 * Holds two integer resource IDs as non-final static fields, and the private constructor stops
 * instances.
 */
package androidx.preference;

public final class R$integer {
  public static int preferences_detail_pane_weight = 0x7f0a0047;

  public static int preferences_header_pane_weight = 0x7f0a0048;

  private R$integer() {
  }
}
