/*
 * A money amount built on Decimal's double value and scale, whose arithmetic returns Price
 * results. Multiplication accepts UP or HALF_UP, while division and setScale accept only HALF_UP.
 * add and subtract round the other operand to two decimals first, whereas the FractionalCents
 * variants keep its full precision. Division without an explicit scale goes through a fixed scale
 * of seven.
 */
package com.calvotro.core.internal.calc

class Price : Decimal {
  companion object {

    @JvmStatic
    fun divideFixedScale(dividend: Price, divisor: Decimal?): Price {
      // A null divisor throws NullPointerException; the quotient is built at scale seven.
      return dividend.divide(divisor!!, 7, RoundingMode.HALF_UP)
    }

    @JvmStatic
    fun round(n: Price): Price {
      return n.round()
    }

    @JvmField
    val HUNDRED = Decimal(100L)
    @JvmField
    val ZERO = Price(0)
  }
  constructor(cents: Long) : super(cents, 2)
  constructor(amountString: String?) : super(amountString!!)
  constructor(dbl: Double, scale: Int) : super(dbl, scale)
  constructor(pval: Price?, scale: Int) : super(pval!!, scale)
  constructor(amount: Decimal?, scale: Int) : super(amount!!, scale)

  val cents: Long
    get() {
      // Multiplies by HUNDRED at scale zero before taking the long value, e.g. 12.34 gives 1234.
      return multiply(HUNDRED, 0, RoundingMode.HALF_UP).longValue()
    }


  public override fun multiply(dval: Decimal): Price {
    // The result takes the larger scale, e.g. scale 2 times scale 4 yields scale 4.
    return Price(value * dval.value, scale.coerceAtLeast(dval.scale))
  }


  public override fun multiply(dval: Decimal, newScale: Int, newRoundingMode: RoundingMode?): Price {
    // UP passes the raw product through roundUp first, while HALF_UP hands it straight to the
    // constructor; any other mode, null included, throws IllegalArgumentException.
    return when (newRoundingMode) {
      RoundingMode.UP -> {
        Price(roundUp(value * dval.value, newScale), newScale)
      }
      RoundingMode.HALF_UP -> {
        Price(value * dval.value, newScale)
      }
      else -> throw IllegalArgumentException()
    }
  }

  public override fun divide(dval: Decimal, newScale: Int, newRoundingMode: RoundingMode?): Price {
    require(newRoundingMode == RoundingMode.HALF_UP)


    return Price(value / dval.value, newScale)
  }

  public override fun divide(dval: Decimal): Price {
    return divideFixedScale(this, dval)
  }

  fun add(p: Price): Price {
    // Only the argument is rounded to two decimals; this Price keeps its own precision and scale.
    return addFractionalCents(round(p))
  }

  fun addFractionalCents(price: Price?): Price {
    return Price(value + price!!.value, scale.coerceAtLeast(price.scale))
  }

  fun subtract(p: Price): Price {
    return subtractFractionalCents(round(p))
  }

  fun subtractFractionalCents(price: Price?): Price {
    return Price(value - (price!!.value), scale.coerceAtLeast(price.scale))
  }

  public override fun setScale(newScale: Int, newRoundingMode: RoundingMode): Price {
    require(newRoundingMode == RoundingMode.HALF_UP) { "RoundingMode.HALF_UP is the only accepted rounding mode" }

    // Returns the same instance when the scale already matches, not a copy.
    return if (scale == newScale) {
      this
    } else {
      Price(this, newScale)
    }
  }

  fun isLessThan(other: Price?): Boolean {
    // A null argument throws NullPointerException.
    return compareTo(other!!) < 0
  }

  fun isGreaterThan(other: Price?): Boolean {
    return compareTo(other!!) > 0
  }

  fun round(): Price {
    // Two decimals is the cents scale used by add and subtract.
    return setScale(2, RoundingMode.HALF_UP)
  }

}
