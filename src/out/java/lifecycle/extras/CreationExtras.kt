/*
 * Wraps a mutable, insertion-ordered map of extras whose contents alone decide equality, hash code
 * and string form. Instances of different subclasses with equal maps therefore compare equal.
 */
package lifecycle.extras

import java.util.LinkedHashMap

abstract class CreationExtras {
  @JvmField
  val extras : LinkedHashMap<Any, Any?> = LinkedHashMap()
  final override fun equals(other : Any?) : Boolean {
    if(other is CreationExtras) {
      val otherExtras : LinkedHashMap<Any, Any?> = other.extras
      if(this.extras == otherExtras) {
        return true
      }
    }
    return false
  }
  final override fun hashCode() : Int {
    return this.extras.hashCode()
  }
  final override fun toString() : String {
    return "CreationExtras(extras=" + this.extras + ")"
  }
}
