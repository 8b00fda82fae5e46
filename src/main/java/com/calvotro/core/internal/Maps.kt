/*
 * Provides a generic factory for an empty mutable HashMap.
 */
package com.calvotro.core.internal

object Maps {
  @JvmStatic
  fun <K, V> newHashMap(): HashMap<K, V> = HashMap()
}
