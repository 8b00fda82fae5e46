// Stand-in for the Decimal of the card vendor's money-calculation library
// (com.calvotro.core.internal.calc, not served): a double value with a scale (digits after the
// point), rounded half up to that scale when built; what Calc, Price and DecimalJvm.kt call.
package com.calvotro.core.internal.calc

import java.math.BigDecimal

open class Decimal : Comparable<Decimal> {
  companion object {
    @JvmField
    val ZERO = Decimal(0L)
    @JvmField
    val ONE = Decimal(1L)
    @JvmField
    val HUNDRED = Decimal(100L)
  }

  val value: Double
  val scale: Int

  constructor(dbl: Double, scale: Int) {
    this.value = BigDecimal.valueOf(dbl).setScale(scale, RoundingMode.HALF_UP).toDouble()
    this.scale = scale
  }

  /** unscaled over 10^scale: 1234 at scale 2 is 12.34. */
  constructor(unscaled: Long, scale: Int) : this(BigDecimal.valueOf(unscaled, scale).toDouble(), scale)

  constructor(lval: Long) : this(lval, 0)

  /** "12.50" has scale 2. */
  constructor(sval: String) : this(BigDecimal(sval).toDouble(), BigDecimal(sval).scale().coerceAtLeast(0))

  constructor(dval: Decimal, scale: Int) : this(dval.value, scale)

  /** value rounded away from zero to scale digits. */
  protected fun roundUp(dbl: Double, scale: Int): Double {
    return BigDecimal.valueOf(dbl).setScale(scale, RoundingMode.UP).toDouble()
  }

  fun add(dval: Decimal): Decimal {
    return Decimal(value + dval.value, scale.coerceAtLeast(dval.scale))
  }

  open fun multiply(dval: Decimal): Decimal {
    return Decimal(value * dval.value, scale.coerceAtLeast(dval.scale))
  }

  fun multiply(lval: Long): Decimal {
    return Decimal(value * lval, scale)
  }

  open fun multiply(dval: Decimal, newScale: Int, newRoundingMode: RoundingMode?): Decimal {
    return Decimal(BigDecimal.valueOf(value * dval.value).setScale(newScale, newRoundingMode).toDouble(), newScale)
  }

  open fun divide(dval: Decimal, newScale: Int, newRoundingMode: RoundingMode?): Decimal {
    return Decimal(BigDecimal.valueOf(value).divide(BigDecimal.valueOf(dval.value), newScale, newRoundingMode).toDouble(), newScale)
  }

  /** Divides to scale 7, half up. */
  open fun divide(dval: Decimal): Decimal {
    return divide(dval, 7, RoundingMode.HALF_UP)
  }

  open fun setScale(newScale: Int, newRoundingMode: RoundingMode): Decimal {
    return Decimal(BigDecimal.valueOf(value).setScale(newScale, newRoundingMode).toDouble(), newScale)
  }

  fun longValue(): Long {
    return value.toLong()
  }

  override fun compareTo(other: Decimal): Int {
    return value.compareTo(other.value)
  }

  /** Equal values are equal whatever their scales: 1.0 equals 1.00. */
  override fun equals(other: Any?): Boolean {
    return other is Decimal && value == other.value
  }

  override fun hashCode(): Int {
    return value.hashCode()
  }

  override fun toString(): String {
    return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString()
  }
}
