/*
 * Implements several interfaces in one class, and its kind, set at construction, changes what h
 * and getSummaryText do. Its main job is building a Typeface. createTypeface loads the first array
 * of font infos as the primary FontFamily through buildFontFamily and adds each later array as a
 * custom fallback. It then applies the style of the primary font that selectBestFont rates closest
 * by styleDistance. The factory methods c and d both end in b, l folds insets into a padding
 * holder, and the menu callbacks do nothing or return false.
 */
package fonts

import android.content.ContentResolver
import android.content.Context
import android.graphics.Path
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.v0_2
import androidx.lifecycle.x0_2
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.R
import j0.i_2
import m0.p1_2
import java.io.IOException

open class  FontCompatHelper : t2.j0_2, x0_2, f.b_2, h1.d_2, k.x_2, k.k_2 {
  @JvmField
  val kind : Int
  constructor(kind : Int) : super() {
    this.kind = kind
  }
  private fun handleEvent(code : Int, value : Any?) {
  }
  override fun a(menu : k.m_2?, closing : Boolean) {
    return
  }
  override fun b(modelClass : Class<*>) : v0_2 {
    return a.a_2.p(modelClass)
  }
  /**
   * Both c and d drop the extras and end in b, so the Java class taken from modelClass.a_3 alone
   * decides the result.
   */
  override fun c(modelClass : kotlin.jvm.internal.e_2, extras : d1.c_2) : v0_2 {
    val javaClass : Class<*> = modelClass.a_3
    return this.d(javaClass, extras)
  }
  override fun d(modelClass : Class<*>, extras : d1.c_2) : v0_2 {
    return this.b(modelClass)
  }
  override fun e(menu : k.m_2?) : Boolean {
    return false
  }
  override fun g(menu : k.m_2?, item : MenuItem?) : Boolean {
    return false
  }
  override fun h(code : Int, value : Any?) {
    when (this.kind) {
      16 -> {
      }
      else -> {
        // Codes 6 to 8 carry a Throwable payload.
        if(code == 6 || code == 7 || code == 8) {
          val error : Throwable? = value as Throwable?
        }
      }
    }
  }
  /**
   * list[0] is the primary family and later elements are fallbacks, each cast to an Array of font
   * infos. An empty list or a wrong element type lands in the catch, and a primary family with no
   * loadable font also gives null. Typeface.CustomFallbackBuilder requires API level 29.
   */
  open fun createTypeface(context : Context, list : List<*>, style : Int) : Typeface? {
    val contentResolver : ContentResolver = context.getContentResolver()
    try {
      val family : FontFamily? = buildFontFamily(list[0] as Array<i_2>, contentResolver)
      if (family != null) {
        val builder = Typeface.CustomFallbackBuilder(family)
        for (index in 1 until list.size) {
          val fallback : FontFamily? = buildFontFamily(list[index] as Array<i_2>, contentResolver)
          if (fallback != null) {
            builder.addCustomFallback(fallback)
          }
        }
        // The style comes from the primary family's closest font rather than straight from the
        // flags. For example, flags 1 on a family holding only a 400 upright font yields weight
        // 400.
        return builder.setStyle(selectBestFont(family, style).style).build()
      }
    } catch (e : Exception) {
      // Any failure yields no typeface.
    }
    return null
  }
  override fun j(menu : k.m_2?) {
  }
  /**
   * setPaddingRelative shows that padding.a is start, padding.c is end and padding.d is bottom.
   * insets.a() is added to the bottom, b() goes to start and c() to end, and a layout direction of
   * 1 (RTL) swaps the last two. For example, start 8 plus b() 4 gives 12 in LTR. padding is
   * changed in place and the insets are returned unchanged.
   */
  override fun l(view : View, insets : p1_2, padding : t2.k0_2) : p1_2 {
    val bottom : Int = padding.d
    padding.d = insets.a() + bottom
    var isRtl : Boolean = true
    if(view.getLayoutDirection() != 1) {
      isRtl = false
    }
    val left : Int = insets.b()
    val right : Int = insets.c()
    // Start and end padding follow the layout direction.
    padding.a = padding.a + if(isRtl) right else left
    padding.c = padding.c + if(isRtl) left else right
    view.setPaddingRelative(padding.a, padding.b, padding.c, padding.d)
    return insets
  }
  open fun isGroup() : Boolean {
    return this is g3.g
  }
  open fun extendPath(x : Float, offset : Float, scale : Float, path : g3.d0) {
    path.d(x, 0.0F)
  }
  open fun getSummaryText(preference : Preference?) : CharSequence? {
    var text : String? = null
    // Kind 14 expects an EditTextPreference and any other kind a ListPreference; any other
    // subclass throws ClassCastException. Because text starts null, the not_set string is what
    // gets returned.
    if(this.kind == 14) {
      if(TextUtils.isEmpty(text)) {
        text = (preference as EditTextPreference).a.getString(R.string.not_set)
      }
      return text
    }
    if(TextUtils.isEmpty(text)) {
      text = (preference as ListPreference).a.getString(R.string.not_set)
    }
    return text
  }
  companion object {
    @JvmField
    var primaryInstance : FontCompatHelper? = null
    @JvmField
    var secondaryInstance : FontCompatHelper? = null
    @JvmField
    var tertiaryInstance : FontCompatHelper? = null
    @JvmStatic
    fun adjustBoldFlag(flags : Int) : Int {
      if(flags and 2 != 0) {
        return flags or 64
      } else {
        return flags
      }
    }
    // Builds a family from the given font infos, skipping those that fail to load.
    @JvmStatic
    fun buildFontFamily(fonts : Array<i_2>, contentResolver : ContentResolver) : FontFamily? {
      // Stays null until the first font loads, so an empty array, or one where every font fails,
      // makes the method return null.
      var familyBuilder : FontFamily.Builder? = null
      for (fontInfo in fonts) {
        val uri : Uri = fontInfo.a
        val variationSettings = fontInfo.e
        var font : Font? = null
        if (uri.getScheme() != "systemfont") {
          try {
            // Any scheme other than systemfont is opened read-only through the resolver, and use
            // closes the descriptor once the font is built. A FileNotFoundException is an
            // IOException, so it only skips this entry, while other exceptions propagate.
            val descriptor : ParcelFileDescriptor? = contentResolver.openFileDescriptor(uri, "r", null)
            if (descriptor != null) {
              font = descriptor.use {
                val fontBuilder = Font.Builder(it)
                  .setWeight(fontInfo.c)
                  .setSlant(if (fontInfo.d) 1 else 0)
                  .setTtcIndex(fontInfo.b)
                if (!TextUtils.isEmpty(variationSettings)) {
                  fontBuilder.setFontVariationSettings(variationSettings)
                }
                fontBuilder.build()
              }
            }
          } catch (e : IOException) {
            font = null
          }
        } else {
          val authority : String? = if (uri.getScheme() == "systemfont") uri.getAuthority() else null
          if (authority != null) {
            // The authority is used as a family name. A result equal to the default typeface
            // counts as unresolved, so an unknown name adds nothing rather than the default font.
            var typeface : Typeface? = Typeface.create(authority, 0)
            val defaultTypeface = Typeface.create(Typeface.DEFAULT, 0)
            if (typeface == null || typeface == defaultTypeface) {
              typeface = null
            }
            if (typeface != null) {
              font = f0.d_2.f(typeface)
              if (font != null && !TextUtils.isEmpty(variationSettings)) {
                try {
                  font = Font.Builder(font).setFontVariationSettings(variationSettings).build()
                } catch (e : IOException) {
                  font = null
                }
              }
            }
          }
        }
        if (font != null) {
          if (familyBuilder == null) {
            familyBuilder = FontFamily.Builder(font)
          } else {
            familyBuilder.addFont(font)
          }
        }
      }
      return if (familyBuilder != null) familyBuilder.build() else null
    }

    @JvmStatic
    fun selectBestFont(fontFamily : FontFamily, styleFlags : Int) : Font {
      val targetStyle = FontStyle(if (styleFlags and 1 != 0) 700 else 400, if (styleFlags and 2 != 0) 1 else 0)
      var bestFont = fontFamily.getFont(0)
      var bestDistance = styleDistance(targetStyle, bestFont.style)
      for (index in 1 until fontFamily.size) {
        val candidate = fontFamily.getFont(index)
        val candidateDistance = styleDistance(targetStyle, candidate.style)
        if (candidateDistance < bestDistance) {
          bestFont = candidate
          bestDistance = candidateDistance
        }
      }
      return bestFont
    }

    @JvmStatic
    fun styleDistance(fontStyle : FontStyle, fontStyle2 : FontStyle) : Int {
      // A slant mismatch costs 2, and each whole 100 of weight difference costs 1 under integer
      // division. For example, 400 versus 700 upright is 3 and 400 versus 450 is 0. A bold request
      // therefore prefers a 700 italic (2) over a 400 upright (3), and ties keep the earlier font.
      return (if (fontStyle.slant != fontStyle2.slant) 2 else 0) + Math.abs(
        fontStyle.weight - fontStyle2.weight
      ) / 100
    }

    @JvmStatic
    fun createLinePath(x1 : Float, y1 : Float, x2 : Float, y2 : Float) : Path {
      val path = Path()
      path.moveTo(x1, y1)
      path.lineTo(x2, y2)
      return path
    }
  }
}
