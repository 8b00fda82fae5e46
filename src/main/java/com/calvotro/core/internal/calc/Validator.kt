/*
 * Replaces missing or out-of-range order and line item values with defaults or bounds before
 * calculation, and reports each replacement as a warning. The line getters take a line item, while
 * the order getters read the order fixed at construction. Most getters pass their value to
 * validatePercent, validatePercents or validatePositiveAmount, which share the rule that null
 * becomes a default and negative becomes zero.
 */
package com.calvotro.core.internal.calc

internal class Validator @JvmOverloads constructor(
        order: Calc.Order?,
        logger: Calc.Logger? = null) {

    /**
     * A null order fails at construction, so the getters can read it without null checks.
     */
    private val order: Calc.Order = order ?: throw NullPointerException("order cannot be null")

    // Falls back to a logger that discards warnings
    private val log: Calc.Logger = logger ?: object : Calc.Logger {
        override fun warn(message: String) {
        }
    }

    /**
     * A missing split means 100, and any value outside 0 to 100 becomes 100 rather than the nearer
     * bound, so both -5 and 120 give 100.
     */
    fun getSplitPercent(line: Calc.LineItem): Decimal = (line.splitPercent ?: Decimal.HUNDRED).let {
        if (it < Decimal.ZERO || it > Decimal.HUNDRED) {
            log.warn("Split percent value out of range: $it.  Using 100%."); Decimal.HUNDRED
        } else {
            it
        }
    }

    /**
     * A missing quantity means one and a negative one becomes zero, so -2 gives 0 with a warning.
     */
    fun getUnitQuantity(line: Calc.LineItem): Decimal =
            line.unitQuantity?.let { if (it < Decimal.ZERO) {
                log.warn("Negative unit quantity: $it.  Using 0."); Decimal.ZERO
            } else {
                it
            }} ?: Decimal.ONE

    /**
     * Negative prices are kept only when the line allows them, and a missing price becomes zero.
     */
    fun getPrice(line: Calc.LineItem): Price = line.price?.let {
        if (!line.allowNegativePrice() && it.isLessThan(Price.ZERO)) {
            log.warn("Negative line item price: $it.  Using 0 instead.")
            Price.ZERO
        } else {
            it
        }
    } ?: Price.ZERO

    fun getModification(line: Calc.LineItem): Price =
            validatePositiveAmount(line.modification, "line item modification")

    fun getOrderPercentDiscounts(): Collection<Decimal> =
            validatePercents(order.percentDiscounts, Decimal.ZERO, "order percent discount")

    fun getLinePercentDiscounts(line: Calc.LineItem): Collection<Decimal> =
            validatePercents(line.percentDiscounts, Decimal.ZERO, "line item percent discount")

    fun getOrderAmountDiscount(): Price =
            validatePositiveAmount(order.amountDiscount, "order amount discount")

    fun getLineAmountDiscount(line: Calc.LineItem): Price =
            validatePositiveAmount(line.amountDiscount, "line item amount discount")

    fun getComboDiscount(): Price =
            validatePositiveAmount(order.comboDiscount, "order combo discount")

    fun getPercentServiceCharge(): Decimal =
            validatePercent(order.percentServiceCharge, Decimal.ZERO, "percent service charge")


    /**
     * Null gives the caller's default, and other values are clamped to the nearer bound, so 150
     * gives 100 and -3 gives 0, each with a warning.
     */
    fun validatePercent(percent: Decimal?, defaultPercent: Decimal, name: String): Decimal =
            percent.let {
                when {
                    it == null -> defaultPercent
                    it < Decimal.ZERO -> {
                        log.warn("Negative $name: $it.  Using 0.")
                        Decimal.ZERO
                    }
                    it > Decimal.HUNDRED -> {
                        log.warn("$name is greater than 100: $it.  Using 100.")
                        Decimal.HUNDRED
                    }
                    else -> it
                }
            }

    @Suppress("UNCHECKED_CAST")
    fun validatePercents(percents: Collection<Decimal?>?, defaultPercent: Decimal, name: String): Collection<Decimal> =
            when {
                // A null collection throws here, and an empty one is returned unchanged, while
                // each null element gets defaultPercent through validatePercent.
                percents!!.isEmpty() -> percents as Collection<Decimal>
                else -> percents.map { validatePercent(it, defaultPercent, name) }
            }

    /**
     * Null and negative amounts both become zero, but only a negative amount logs a warning.
     */
    fun validatePositiveAmount(price: Price?, name: String): Price =
            price.let {
                when {
                    it == null -> Price.ZERO
                    it.isLessThan(Price.ZERO) -> {
                        log.warn("$name cannot be negative: $it.  Using 0.")
                        Price.ZERO
                    }
                    else -> it
                }
            }
}
