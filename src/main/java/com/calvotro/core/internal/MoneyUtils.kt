/*
 * Builds an ascending ladder of bill amounts up to a maximum, choosing a five, ten or twenty step
 * by how far the rounded maximum covers the requested number of options.
 */
package com.calvotro.core.internal

import kotlin.math.roundToInt

object MoneyUtils {

  private enum class Denomination(val currencyAmount: Long) {
    FIVE(500),
    TEN(1000),
    TWENTY(2000)
  }

  @JvmStatic
  fun getBillAmounts(maxAmountInput: Long, numberOfOptionsInput: Int): Array<Long?> {
    var dollarTitle: Denomination
    // Rounds to the nearest multiple of 500, e.g. 1240 becomes 1000.
    var maxAmount = (maxAmountInput / 500.0).roundToInt() * 500L
    var numberOfOptions = numberOfOptionsInput

    // The thresholds use the requested count, before any reduction below.
    val max20Options = 2000L * numberOfOptions
    val max10Options = 1000L * numberOfOptions

    if (maxAmount < 500L * numberOfOptions) {
      numberOfOptions = (maxAmount / 500).toInt()
    }

    dollarTitle = Denomination.FIVE
    // Example: max 5000 with 2 options picks TWENTY, giving [2000, 5000] once the last slot is
    // overwritten.
    if (maxAmount >= max20Options) {
      dollarTitle = Denomination.TWENTY
    } else if (maxAmount >= max10Options) {
      dollarTitle = Denomination.TEN
    }

    val ret = arrayOfNulls<Long?>(numberOfOptions)

    var fivePercents = 0
    while (fivePercents < numberOfOptions) {
      val count = fivePercents + 1
      ret[fivePercents] = dollarTitle.currencyAmount * count
      fivePercents = count
    }

    if (numberOfOptions > 0) {
      // The last option is always the rounded maximum, replacing the loop's multiple.
      ret[numberOfOptions - 1] = maxAmount
    }

    return ret
  }
}
