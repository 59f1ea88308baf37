package androidx.window.layout

object x_2 {
  init {
    // Resolves the simple name of y_2; the result is not kept.
    y_2::class.simpleName
  }

  @JvmField val b: a_2 = a_2
}
