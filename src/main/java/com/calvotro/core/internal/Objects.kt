/*
 * Small helpers for null-aware equality, combined hashing of several values, and building text of
 * the form ClassName{field=value, ...}, where each value can be cut to a maximum length.
 */
package com.calvotro.core.internal

object Objects {
  @JvmStatic
  fun equal(o1: Any?, o2: Any?) = o1 == null && o2 == null || (o1 != null && o1 == o2)

  @JvmStatic
  fun hashCode(vararg objects: Any?) = objects.contentHashCode()

  @JvmStatic
  fun toStringHelper(o: Any): ToStringHelper = ToStringHelper(o::class.simpleName ?: "")

  class ToStringHelper(private val className: String) {
    private val map = linkedMapOf<String, String>()
    private var maxLength = Int.MAX_VALUE

    fun add(field: String, value: Any?): ToStringHelper {
      // A null value is rendered as the text null.
      var string = value.toString()
      // maxLength only affects values added after it is set; earlier entries keep their full text.
      if (string.length > maxLength) {
        string = string.substring(0, maxLength) + "..."
      }
      // Re-adding a field replaces its value but keeps its first position, because the map is
      // insertion-ordered.
      map[field] = string
      return this
    }

    fun maxLength(n: Int): ToStringHelper {
      this.maxLength = n
      return this
    }

    override fun toString(): String {
      val sb = StringBuilder(className)
      sb.append("{")
      var first = true
      for (key in map.keys) {
        if (first) {
          first = false
        } else {
          sb.append(", ")
        }
        sb.append(key)
        sb.append("=")
        sb.append(map[key])
      }
      sb.append("}")
      return sb.toString()
    }
  }
}
