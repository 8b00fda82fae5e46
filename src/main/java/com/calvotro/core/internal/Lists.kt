/*
 * Factory helpers that build mutable ArrayLists from nothing, a capacity, varargs or an optional
 * Iterable, plus a lazy mapping view whose per-element conversion is supplied through the nested
 * Transformer interface.
 */
package com.calvotro.core.internal

object Lists {
  @JvmStatic
  fun <E> newArrayList(): ArrayList<E> = ArrayList()
  @JvmStatic
  fun <E> newArrayListWithCapacity(capacity: Int): ArrayList<E> = ArrayList(capacity)
  @JvmStatic
  fun <E> newArrayList(vararg elements: E): ArrayList<E> {
    val list = ArrayList<E>(elements.size)
    list.addAll(listOf(*elements))
    return list
  }

  @JvmStatic
  fun <E> newArrayList(elements: Iterable<E>?): ArrayList<E> {
    // A null source yields an empty list instead of failing; a non-collection iterable starts at
    // capacity 10 and grows as elements are added.
    elements ?: return ArrayList()
    val capacity = if (elements is Collection<*>) elements.size else 10
    val list = ArrayList<E>(capacity)
    elements.forEach { list.add(it) }
    return list
  }

  // Lazy view: each element is converted by the transformer as it is iterated.
  @JvmStatic
  fun <I, O> transform(iterable: Iterable<I>, transformer: Transformer<I, O>): Iterable<O> = object : Iterable<O> {
    override fun iterator(): Iterator<O> {
      // A fresh source iterator is taken on each iterator() call, so the view can be walked more
      // than once.
      val source = iterable.iterator()
      return object : Iterator<O> {
        override fun hasNext(): Boolean = source.hasNext()
        override fun next(): O = transformer.transform(source.next())
      }
    }
  }

  interface Transformer<I, O> {
    fun transform(s: I): O
  }
}
