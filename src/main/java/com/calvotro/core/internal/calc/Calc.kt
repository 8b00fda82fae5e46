/*
 * Calculates an order's money figures in cents: line prices, subtotals, the order discount
 * multiplier, tax summaries, service and additional charges, totals, and the split of a partial
 * payment. Each figure is built from the one before it: a line's extended price becomes its
 * modified and discounted price, those add up to a line subtotal, the subtotal is scaled by the
 * order-wide discount multiplier, and tax and charges are worked out from that discounted amount.
 * Raw order and line values come from a Validator built over the same order and logger. Refunded
 * lines are left out unless a "before refunds" variant is called, and exchanged lines are always
 * left out.
 */
package com.calvotro.core.internal.calc

import com.calvotro.core.internal.Lists
import com.calvotro.core.internal.Maps
import java.math.RoundingMode

class Calc @JvmOverloads constructor(order: Order?, logIn: Logger? = null) {

    /**
     * A tax rate is a percent when `rate` is non-zero, and a flat tax otherwise; `rate` is used as
     * a percent value (10 means 10%), and `flatTaxAmount` is charged per whole line item.
     */
    interface TaxRate {
        val id: String?
        val name: String?
        val rate: Decimal?
        val flatTaxAmount: Price?
        val rateAsLong: Long?
        val taxType: String?
    }

    interface LineItem {
        // All line item discounts are optional and can be null
        val splitPercent: Decimal?
        // percent decimals are optional
        val percentDiscounts: Collection<Decimal>
        // amount discounts are optional
        val amountDiscount: Price
        val modification: Price
        // tax rates are required and may be empty
        val taxRates: Collection<TaxRate>
        val price: Price
        val unitQuantity: Decimal
        val isRefunded: Boolean
        val isExchanged: Boolean
        fun allowNegativePrice(): Boolean
    }

    /**
     * When `isVat` is true, prices already include tax, so tax is taken out of amounts rather than
     * added on; `isTaxRemoved` makes every tax summary list empty.
     */
    interface Order {
        fun <T : LineItem> getLineItems(): Collection<T>
        // All order discounts are optional and can be null
        val amountDiscount: Price
        val percentDiscounts: Collection<Decimal>

        val comboDiscount: Price

        val isVat: Boolean
        val isTaxRemoved: Boolean
        val percentServiceCharge: Decimal

        val tip: Price

        val additionalCharges: List<AdditionalCharge>?
    }

    /**
     * When `percentDecimal` is set, it takes priority over `amount` in getAdditionalCharge.
     */
    interface AdditionalCharge {
        val id: String?
        val amount: Price?
        val percentDecimal: Decimal?
        val type: String
    }

    /**
     * Receives warnings when getPaymentDetails clamps a payment, and is also given to the
     * Validator.
     */
    interface Logger {
        fun warn(message: String)
    }

    /**
     * Default logger used when none is supplied; it discards every warning.
     */
    private class NoLog : Logger {
        override fun warn(message: String) {}
    }

    /**
     * Set once in init to the supplied logger or a NoLog, so it is non-null after construction.
     */
    private var log: Logger?

    private val order: Order

    private val validator: Validator

    /**
     * The order parameter is nullable so that Java callers can pass null, but a null order fails
     * here with a NullPointerException before any other field is set.
     */
    init {
        if (order == null) {
            throw NullPointerException("order cannot be null")
        }
        val logger = logIn ?: NoLog()
        log = logger
        this.order = order
        validator = Validator(order, logger)
    }

    // all full precision decimals are values in cents
    // Price is used to ensure the final values are in cents with 0 or 2 decimal precision

    fun getExtendedPrice(line: LineItem?): Price {
        // `line!!` throws when null is passed. The split percent is turned into a ratio at 7
        // decimal places, so a 50% split becomes 0.5. For example, a price of 250 with quantity 2
        // and a 50% split gives 250 × 2 × 0.5 = 250.
        val price = validator.getPrice(line!!)
        val quantity = validator.getUnitQuantity(line)
        val lineSplitPercent = divideFixedScale(validator.getSplitPercent(line), HUNDRED)
        // extended price = unit quantity * price * split percent
        // multiply price by quantity, then by split then round
        return price.multiply(quantity).multiply(lineSplitPercent!!).round()
    }

    /**
     * Extended price plus the split share of the modifications, with no line discounts applied.
     */
    fun getPriceWithModifications(line: LineItem): Price {
        return getPrice(line, true, false)
    }

    /**
     * Extended price plus modifications, minus line discounts; the result is never below zero
     * unless the extended price itself is negative.
     */
    fun getPriceWithModificationsAndDiscounts(line: LineItem): Price {
        // price is calculated using the extended price
        return getPrice(line, true, true)
    }

    /**
     * A negative extended price (such as a coupon at -500) is returned unchanged, so modifications
     * and discounts are skipped for it.
     */
    private fun getPrice(
        line: LineItem,
        withModifications: Boolean,
        withDiscounts: Boolean,
    ): Price {
        val extendedPrice = getExtendedPrice(line)
        // allow negative price for coupons (-500)
        if (extendedPrice.isLessThan(Price.ZERO) == true) {
            return extendedPrice
        }
        val lineSplitPercent = divideFixedScale(validator.getSplitPercent(line), HUNDRED)
        val priceWithModification = if (withModifications) {
            val modifications = validator.getModification(line)
            // Modifications are stored for the whole line, so they are scaled by the same split
            // ratio as the price and rounded before being added.
            extendedPrice.add(modifications.multiply(lineSplitPercent!!).round())
        } else {
            extendedPrice
        }

        // Every percent discount is taken from the modified price, not from the price left after
        // earlier discounts, and each one is rounded on its own. For example, a modified price of
        // 1200 with an amount discount of 100 and a 10% discount gives 100 + 120 = 220 off,
        // leaving 980.
        var discounts = Price.ZERO
        if (withDiscounts) {
            // line item discounts are applied after modifications, so use priceWithModification
            // amount discounts can just be sutracted
            val amountDiscount = validator.getLineAmountDiscount(line)
            // discount amounts are stored as full values
            // so they also need to be split
            discounts = amountDiscount.multiply(lineSplitPercent!!).round()

            for (percentDiscount in validator.getLinePercentDiscounts(line)) {
                val percent = divideFixedScale(percentDiscount, HUNDRED)
                val percentTotal = priceWithModification.multiply(percent!!)
                discounts = discounts.add(percentTotal.round())
            }
            // the price can't go below 0
            if (discounts.isGreaterThan(priceWithModification) == true) {
                // Returns exactly zero instead of a negative line price when the discounts add up
                // to more than the modified price.
                return Price.ZERO
            }
        }
        return priceWithModification.subtract(discounts)
    }

    fun getLineSubtotalBeforeRefunds(): Price {
        return getLineSubtotal(true)
    }

    fun getLineSubtotal(): Price {
        return getLineSubtotal(false)
    }

    /**
     * Only these no-argument subtotals take off the order's combo discount; the variants that take
     * a collection return the plain sum of line prices.
     */
    private fun getLineSubtotal(withRefunds: Boolean): Price {
        return getLineSubtotal(order.getLineItems(), withRefunds).subtract(validator.getComboDiscount())
    }

    fun getLineSubtotalBeforeRefunds(lineItems: Collection<LineItem>?): Price {
        return getLineSubtotal(lineItems, true)
    }

    fun getLineSubtotal(lineItems: Collection<LineItem>?): Price {
        return getLineSubtotal(lineItems, false)
    }

    /**
     * A null collection gives zero. Each line that passes the refund/exchange filter adds its
     * discounted line price, with no order-level discounts applied.
     */
    private fun getLineSubtotal(lineItems: Collection<LineItem>?, includeRefundedLineItems: Boolean): Price {
        if (null == lineItems) {
            return Price.ZERO
        }
        var sum = Price.ZERO
        for (li in lineItems) {
            if (isNotRefundedOrExchanged(li, includeRefundedLineItems)) {
                sum = sum.add(getPriceWithModificationsAndDiscounts(li))
            }
        }
        return sum
    }

    fun getLineSubtotalWithoutDiscounts(lineItems: Collection<LineItem>?): Price {
        return getLineSubtotalWithoutDiscounts(lineItems, false)
    }

    /**
     * The same as getLineSubtotal, but it sums prices with modifications and leaves out line
     * discounts.
     */
    private fun getLineSubtotalWithoutDiscounts(lineItems: Collection<LineItem>?, includeRefundedLineItems: Boolean): Price {
        if (null == lineItems) {
            return Price.ZERO
        }
        var sum = Price.ZERO
        for (li in lineItems) {
            if (isNotRefundedOrExchanged(li, includeRefundedLineItems)) {
                sum = sum.add(getPriceWithModifications(li))
            }
        }
        return sum
    }

    /**
     * Always works from the whole order's line items, whatever lines the caller is pricing. A
     * subtotal of zero or less gives 1, so no discount is applied and nothing is divided by zero.
     */
    private fun getDiscountMultiplier(includeRefundedLineItems: Boolean): Decimal? {
        val lineItemSubtotal = getLineSubtotal(order.getLineItems(), includeRefundedLineItems)
        if (lineItemSubtotal <= Decimal.ZERO) {
            return Decimal.ONE
        }

        // The order amount discount and the combo discount are fixed amounts; percent discounts
        // are added further down as amounts computed from the subtotal.
        var totalDiscountAmount = validator.getOrderAmountDiscount().add(validator.getComboDiscount())

        // Remove any refunded lines from the amount discount as well.
        val lineSubtotalBeforeRefunds = getLineSubtotalBeforeRefunds(order.getLineItems())
        // The fixed discounts shrink by the share of the subtotal that was refunded. For example,
        // 1000 before refunds and 800 after gives a ratio of 0.2, so a 100 discount becomes 80.
        // When refunded lines are included, both subtotals are equal and this step does nothing.
        val refundedSubtotal = lineSubtotalBeforeRefunds.subtract(lineItemSubtotal)
        if (refundedSubtotal.isGreaterThan(Price.ZERO) == true) {
            val ratio = refundedSubtotal.divide(lineSubtotalBeforeRefunds)
            totalDiscountAmount = totalDiscountAmount.subtract(ratio.multiply(totalDiscountAmount))
        }

        // Order percents are added together rather than compounded: 10% and 20% take 30% of the
        // subtotal, each percent rounded separately.
        for (percentDiscount in validator.getOrderPercentDiscounts()) {
            val percent = divideFixedScale(percentDiscount, HUNDRED)
            totalDiscountAmount = totalDiscountAmount.add(lineItemSubtotal.multiply(percent!!).round())
        }
        // Discounts larger than the subtotal give a multiplier of 0, so discounted subtotals never
        // go negative.
        if (totalDiscountAmount.isGreaterThan(lineItemSubtotal) == true) {
            return Decimal.ZERO
        }
        val totalDiscountedAmount = lineItemSubtotal.subtract(totalDiscountAmount)
        // The multiplier is the fraction of the subtotal left after discounts. For example, (800 −
        // 160) / 800 = 0.8000000.
        return divideFixedScale(totalDiscountedAmount, lineItemSubtotal)
    }

    fun getDiscountMultiplier(): Decimal? {
        return getDiscountMultiplier(false)
    }

    fun getDiscountedSubtotal(): Price {
        return getDiscountedSubtotal(order.getLineItems())
    }

    fun getDiscountedSubtotal(lineItems: Collection<LineItem>?): Price {
        return getDiscountedSubtotal(lineItems, false, false)
    }

    fun getDiscountedSubtotalBeforeRefunds(): Price {
        return getDiscountedSubtotal(order.getLineItems(), true, false)
    }

    fun getDiscountedSubtotalBeforeRefundsFractionalCents(lineItems: Collection<LineItem>?): Price {
        return getDiscountedSubtotal(lineItems, true, true)
    }

    /**
     * The subtotal of the given lines is scaled by the order-wide multiplier. For example, lines
     * worth 500 with a multiplier of 0.8 give 400, so the combo discount reaches these lines only
     * through the multiplier.
     */
    private fun getDiscountedSubtotal(
        lineItems: Collection<LineItem>?,
        includeRefundedLineItems: Boolean,
        fractionalCents: Boolean,
    ): Price {
        val lineItemsTotal = getLineSubtotal(lineItems, includeRefundedLineItems)
        val multiplier = getDiscountMultiplier(includeRefundedLineItems)

        // The multiplier is never null here, because divideFixedScale either returns a value or
        // throws.
        var result = lineItemsTotal.multiply(multiplier!!)
        result = if (!fractionalCents) result.round() else result

        return result
    }

    fun getTaxSummaries(): List<TaxSummary> {
        return getTaxSummaries(order.getLineItems())
    }

    fun getTaxSummariesBeforeRefunds(lineItems: Collection<LineItem>?): List<TaxSummary> {
        return getTaxSummaries(lineItems, true, false)
    }

    fun getTaxSummaries(lineItems: Collection<LineItem>?): List<TaxSummary> {
        return getTaxSummaries(lineItems, false, false)
    }

    /**
     * Gives an empty list for null or empty lines or when tax is removed. Otherwise it builds one
     * summary per tax rate, unless the order is VAT and some counted line carries more than one
     * rate.
     */
    private fun getTaxSummaries(
        lineItems: Collection<LineItem>?,
        includeRefundedLineItems: Boolean,
        fractionalCents: Boolean,
    ): List<TaxSummary> {
        val summaries = Lists.newArrayList<TaxSummary>()
        if (lineItems.isNullOrEmpty() || order.isTaxRemoved) {
            return summaries
        }
        val map = groupByTaxRate(lineItems)
        // This branch does not read the grouped map, so the multi-rate VAT path works line by line
        // instead of by rate group.
        if (isVatWithMultipleRatesPerItem(lineItems, includeRefundedLineItems)) {
            return getTaxSummariesMultipleVatRatesPerItem(lineItems, includeRefundedLineItems, fractionalCents)
        }
        for ((key, value) in map) {
            // Adds up split ratios rather than lines, so a full line counts as 1 and a half-split
            // line as 0.5; only flat taxes read this count.
            var itemCount = Decimal.ZERO
            for (li in value) {
                if (isNotRefundedOrExchanged(li, includeRefundedLineItems)) {
                    itemCount = itemCount.add(getSplitRatio(li))
                }
            }
            // A line with two rates falls into two groups, so its discounted price is counted in
            // both summaries, each time against its own rate.
            val discounted = getDiscountedSubtotal(value, includeRefundedLineItems, fractionalCents)
            val summary = getTaxSummaryInternal(key, discounted, order.isVat, itemCount, fractionalCents)
            summaries.add(summary)
        }
        return summaries
    }

    /**
     * Returns true only for VAT orders in which at least one counted line (one the refund/exchange
     * filter keeps) has more than one tax rate.
     */
    private fun isVatWithMultipleRatesPerItem(lineItems: Iterable<LineItem>,
                                              includeRefundedLineItems: Boolean): Boolean {
        if (order.isVat) {
            for (li in lineItems) {
                if (isNotRefundedOrExchanged(li, includeRefundedLineItems) &&
                        li.taxRates.size > 1) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Each counted line is discounted on its own, using the order-wide multiplier. Its
     * VAT-exclusive net is then added to every one of its rates, so for a rate shared by several
     * lines, gross and net build up across those lines.
     */
    private fun getTaxSummariesMultipleVatRatesPerItem(lineItems: Iterable<LineItem>,
                                                       includeRefundedLineItems: Boolean,
                                                       fractionalCents: Boolean): List<TaxSummary> {
        // This does not handle the case when flat taxes are used and the order level discounts
        // are large enough to make the order level total 0, but not 0 for the individual lines.
        // For that case, we need to calculate percentage based taxes and then flat taxes based
        // on the separate line total, so flat tax is not included in the calculation of
        // percentage taxes.
        // For now, this would be a very exotic case, so just worry about a simpler case for now,
        // which will be used if there are multiple VAT percents as they only care about
        // percentage based taxes for VAT like systems.
        val taxRateToSummary = HashMap<TaxRate, TaxSummary>(2)
        for (lineItem in lineItems) {
            if (isNotRefundedOrExchanged(lineItem, includeRefundedLineItems)) {
                val lineItemDiscounted = getDiscountedSubtotal(setOf(lineItem), includeRefundedLineItems,
                    fractionalCents)
                // Every percent rate on a line is backed out at once. For example, 1150 with rates
                // of 10 and 5 gives 1150 / 1.15 = 1000 as the net for both rates.
                val priceWithoutVat = getPriceWithoutVat(lineItem, lineItemDiscounted)
                for (taxRate in lineItem.taxRates) {
                    // Start with existing or 0, depends if we saw taxRate before
                    var summary = taxRateToSummary[taxRate]
                    if (summary == null) {
                        summary = TaxSummary(Price.ZERO, Price.ZERO, Price.ZERO, taxRate)
                    }
                    // Add current net price
                    val updatedNet = summary.net.add(priceWithoutVat)
                    // Percent tax is recomputed from the running net each time and replaces the
                    // earlier value, so rounding happens once on the total. In the example, the
                    // 10% rate ends with a tax of 100 and the 5% rate with 50.
                    val updatedTax: Price = if (isPercent(taxRate)) {
                        // Percent based taxes are based on the line price, not order total.
                        calcPercentTax(updatedNet, taxRate, fractionalCents)
                    } else {
                        // Flat taxes are added up line by line, each one using that line's split
                        // ratio and the sign of its discounted price.
                        summary.tax.add(calcFlatTax(lineItemDiscounted, taxRate, lineItem))
                    }
                    // Gross builds up from the full discounted line price, so with several rates
                    // per line each summary's gross includes the other rates' tax as well.
                    taxRateToSummary[taxRate] = TaxSummary(summary.gross.add(lineItemDiscounted),
                            updatedNet,
                            updatedTax,
                            taxRate)
                }
            }
        }
        return ArrayList(taxRateToSummary.values)
    }

    fun getServiceCharge(): Price {
        return getServiceCharge(order.getLineItems())
    }

    fun getServiceCharge(lines: Collection<LineItem>?): Price {
        // The service charge is a percent value, taken from the discounted subtotal with refunded
        // lines included, whatever the caller's refund setting.
        val pcServiceCharge = validator.getPercentServiceCharge()
        return getPercentageChargeAmount(lines, pcServiceCharge)
    }

    private fun getPercentageChargeAmount(
        lines: Collection<LineItem>?,
        percentCharge: Decimal
    ): Price {
        val serviceChargedBasedOnPercent = getDiscountedSubtotal(lines, true, false)
        // For example, a discounted amount of 2000 at 10 gives 2000 × 10 / 100 = 200.
        return serviceChargedBasedOnPercent.multiply(percentCharge).divide(HUNDRED).round()
    }

    /**
     * `lines` defaults to the order's line items, read at each call. A percent is checked through
     * the validator and applied like the service charge; otherwise a negative amount counts as
     * zero, and a charge with neither a percent nor an amount gives zero.
     */
    fun getAdditionalCharge(
        additionalCharge: AdditionalCharge,
        lines: Collection<LineItem>? = order.getLineItems(),
    ): Price {
        val percentCharge = additionalCharge.percentDecimal
        if (percentCharge != null) {
            val validPercent = validator.validatePercent(percentCharge, Decimal.ZERO,
                    "additional charge with type " + additionalCharge.type)
            return getPercentageChargeAmount(lines, validPercent)
        }
        val amount = additionalCharge.amount
        if (amount != null) {
            return if (amount.isLessThan(Price.ZERO) == true) Price.ZERO else amount
        }
        return Price.ZERO
    }

    fun getTaxBeforeRefunds(lines: Collection<LineItem>?): Price {
        return getTax(lines, true, false)
    }

    fun getTaxBeforeRefundsFractionalCents(lines: Collection<LineItem>?): Price {
        return getTax(lines, true, true)
    }

    fun getTax(): Price {
        return getTax(order.getLineItems())
    }

    fun getTax(lines: Collection<LineItem>?): Price {
        return getTax(lines, false, false)
    }

    private fun getTax(
        lines: Collection<LineItem>?,
        includeRefundedLineItems: Boolean,
        fractionalCents: Boolean,
    ): Price {
        // Adds up the tax of every summary. For VAT orders this tax is the part already inside the
        // prices, and in fractional-cent mode the addition keeps sub-cent values.
        var totalTax = Price.ZERO

        for (summary in getTaxSummaries(lines, includeRefundedLineItems, fractionalCents)) {
            totalTax = if (fractionalCents) {
                totalTax.addFractionalCents(summary.tax)
            } else {
                totalTax.add(summary.tax)
            }
        }
        return totalTax
    }

    fun getTotalBeforeRefunds(): Price {
        return getTotal(order.getLineItems(), true)
    }

    fun getTotalBeforeRefunds(lineItems: Collection<LineItem>?): Price {
        return getTotal(lineItems, true)
    }

    fun getTotal(): Price {
        return getTotal(order.getLineItems())
    }

    fun getTotal(lines: Collection<LineItem>?): Price {
        return getTotal(lines, false)
    }

    private fun getTotal(lines: Collection<LineItem>?, includeRefundedLineItems: Boolean): Price {
        // The total is the discounted subtotal plus tax, service charge and additional charges.
        // Tax is left out for VAT orders because the subtotal already contains it.
        val lineItemDiscounted = getDiscountedSubtotal(lines, includeRefundedLineItems, false)
        val tax = if (order.isVat) Price.ZERO else getTax(lines, includeRefundedLineItems, false)
        val serviceCharge = getServiceCharge(lines)
        var additionalCharges = Price.ZERO
        val charges = order.additionalCharges
        if (charges != null) {
            for (ac in charges) {
                // getAdditionalCharge is called with its default lines here, so percent charges
                // are based on all the order's line items, not on `lines`.
                additionalCharges = additionalCharges.add(getAdditionalCharge(ac))
            }
        }
        return lineItemDiscounted.add(tax)
                .add(serviceCharge)
                .add(additionalCharges)
    }

    /**
     * Holds one tax rate's share of a set of lines. For non-VAT rates, net is the discounted
     * amount; for VAT rates, gross is.
     */
    class TaxSummary(
            // gross = net + tax
            @JvmField val gross: Price,
            @JvmField val net: Price,
            @JvmField val tax: Price,
            @JvmField val taxRate: Calc.TaxRate)

    /**
     * Pairs an additional charge with the amount it works out to.
     */
    class AdditionalChargeSummary(@JvmField val charge: Price, @JvmField val additionalCharge: AdditionalCharge)

    /**
     * The result of getPaymentDetails: each part is scaled by the share of the total that a
     * payment covers.
     */
    class PaymentDetails(
        @JvmField val taxSummaries: List<TaxSummary>,
        @JvmField val serviceCharge: Price,
        @JvmField val additionalChargeSummaries: List<AdditionalChargeSummary>,
    )

    /**
     * Uses all of the order's line items.
     */
    fun getPaymentDetails(payment: Price): PaymentDetails {
        return getPaymentDetails(payment, order.getLineItems())
    }

    /**
     * The payment is first clamped into the range 0 to total, with a warning at either end. Every
     * tax summary, additional charge and the service charge is then scaled by payment / total.
     */
    fun getPaymentDetails(paymentIn: Price, lines: Collection<LineItem>?): PaymentDetails {
        var payment = paymentIn
        if (payment.isLessThan(Price.ZERO) == true) {
            log!!.warn("Attempted to get payment details for negative amount: $payment.  Using 0 instead.")
            payment = Price.ZERO
        }
        val summaries = getTaxSummaries(lines)
        val totalService = getServiceCharge(lines)
        val additionalChargeSummaries = getAdditionalChargeSummaries(lines)
        val total = getTotal(lines)
        if (payment.isGreaterThan(total) == true) {
            log!!.warn("Attempted to overpay.  Calculating payment details based on a payment of $total instead of $payment")
            payment = total
        }
        // payment details don't currently take fractional cents into account, so the fraction
        // is only used once
        val proportion: Decimal? = if (total == Price.ZERO) {
            // defensive against divide by 0
            Decimal.ONE
        } else {
            // For example, a payment of 500 against a total of 2000 gives 0.2500000. A zero total
            // gives 1, so nothing is divided by zero.
            divideFixedScale(payment, total)
        }
        val proportionalTaxSummaries = ArrayList<TaxSummary>()
        for (summary in summaries) {
            // Gross and tax are rounded separately and net is worked out from them, so gross = net
            // + tax still holds. With a proportion of 0.25, a gross of 1100 and tax of 100 become
            // 275, 25 and net 250.
            val lineGross = summary.gross.multiply(proportion!!).round()
            val lineTax = summary.tax.multiply(proportion).round()
            val lineNet = lineGross.subtract(lineTax)
            proportionalTaxSummaries.add(TaxSummary(lineGross, lineNet, lineTax, summary.taxRate))
        }
        val proportionalACSummaries = ArrayList<AdditionalChargeSummary>()
        for (summary in additionalChargeSummaries) {
            val proportionalCharge = summary.charge.multiply(proportion!!).round()
            proportionalACSummaries.add(AdditionalChargeSummary(proportionalCharge, summary.additionalCharge))
        }
        val lineServiceCharge = totalService.multiply(proportion!!).round()
        return PaymentDetails(proportionalTaxSummaries, lineServiceCharge, proportionalACSummaries)
    }

    /**
     * A null charge list gives an empty result; otherwise it returns one summary per charge, in
     * the order's sequence.
     */
    fun getAdditionalChargeSummaries(lineItems: Collection<LineItem>? = order.getLineItems()): List<AdditionalChargeSummary> {
        val charges = order.additionalCharges ?: emptyList()
        return charges.map { ac -> AdditionalChargeSummary(getAdditionalCharge(ac, lineItems), ac) }
    }

    /**
     * Works on the unit price alone, with no quantity, modifications or discounts. It throws when
     * the price is negative, or when flat taxes are larger than the price.
     */
    fun getPriceWithoutVat(lineItem: LineItem): Price {
        if (lineItem.price.isLessThan(Price.ZERO) == true) {
            throw IllegalArgumentException("Line Item price should not be negative")
        }
        val priceWithoutVat = getPriceWithoutVat(lineItem, lineItem.price)
        if (priceWithoutVat.isLessThan(Price.ZERO) == true) {
            throw IllegalArgumentException("Flat tax on Line Item shouldn't be greater than Line Item price itself")
        }
        return priceWithoutVat
    }

    /**
     * Adds the line's percent and flat taxes to its unit price, and throws when the price is
     * negative.
     */
    fun getPriceWithVat(lineItem: LineItem): Price {
        if (lineItem.price.isLessThan(Price.ZERO) == true) {
            throw IllegalArgumentException("Line Item price should not be negative")
        }
        return getPriceWithVat(lineItem, lineItem.price)
    }

    companion object {
        /**
         * Used to turn percent values into ratios and rates into VAT factors.
         */
        @JvmField
        val HUNDRED = Decimal(100L)

        // proportions are divided with a fixed scale of 7 decimal places, rounding half up
        @JvmStatic
        fun divideFixedScale(dividend: Decimal?, divisor: Decimal?): Decimal? {
            // For example, 1 divided by 3 gives 0.3333333, and 2 divided by 3 gives 0.6666667. A
            // null argument throws at the `!!`.
            return dividend!!.divide(divisor!!, 7, RoundingMode.HALF_UP)
        }

        private fun getPriceWithoutVat(lineItem: LineItem, priceWithVat: Price): Price {
            var pcVatSum = Decimal.ZERO
            var priceWithoutVat = priceWithVat
            // Flat taxes are taken off the VAT-inclusive price first, each computed on that price
            // with the line's split ratio; all percent rates are then backed out together.
            for (taxRate in lineItem.taxRates) {
                if (isPercent(taxRate)) {
                    pcVatSum = pcVatSum.add(taxRate.rate!!)
                } else {
                    val flatTaxOnLineItem = calcFlatTax(priceWithVat, taxRate, lineItem)
                    priceWithoutVat = priceWithoutVat.subtract(flatTaxOnLineItem)
                }
            }
            if (pcVatSum != Decimal.ZERO) {
                // The combined percent becomes a factor: 15% gives (100 + 15) / 100 = 1.15, so
                // 1150 becomes 1000.
                val denominator = HUNDRED.add(pcVatSum).divide(HUNDRED)
                priceWithoutVat = priceWithoutVat.divide(denominator).round()
            }
            return priceWithoutVat
        }

        private fun getPriceWithVat(lineItem: LineItem, priceWithoutVat: Price): Price {
            var pcVatSum = Decimal.ZERO
            for (taxRate in lineItem.taxRates) {
                if (isPercent(taxRate)) {
                    pcVatSum = pcVatSum.add(taxRate.rate!!)
                }
            }
            // Does the reverse of getPriceWithoutVat: percents are applied first, 1000 × 1.15 =
            // 1150, and each flat tax computed on the VAT-exclusive price is added afterwards.
            var priceWithVat =
                    if (pcVatSum != Decimal.ZERO) {
                        val multiplier = HUNDRED.add(pcVatSum).divide(HUNDRED)
                        priceWithoutVat.multiply(multiplier).round()
                    } else {
                        priceWithoutVat
                    }
            for (taxRate in lineItem.taxRates) {
                if (!isPercent(taxRate)) {
                    priceWithVat = priceWithVat.add(calcFlatTax(priceWithoutVat, taxRate, lineItem))
                }
            }
            return priceWithVat
        }

        private fun isNotRefundedOrExchanged(lineItem: LineItem, includeRefundedLineItems: Boolean): Boolean {
            // Exchanged lines are always left out; refunded lines are kept only when
            // includeRefundedLineItems is true.
            return !lineItem.isExchanged && (includeRefundedLineItems || !lineItem.isRefunded)
        }

        private fun isPercent(taxRate: TaxRate): Boolean {
            // A rate counts as a percent when its rate is non-zero, or when it has no flat amount,
            // or a flat amount of zero. A rate with both a non-zero rate and a flat amount counts
            // as a percent, and so does a null rate.
            return Decimal.ZERO != taxRate.rate || taxRate.flatTaxAmount == null || Price.ZERO == taxRate.flatTaxAmount
        }

        private fun calcPercentTax(
            priceWithoutTax: Price,
            taxRate: TaxRate,
            fractionalCents: Boolean,
        ): Price {
            // For example, 1000 at 8.875 gives 88.75, which is rounded unless fractional cents
            // were asked for.
            var tax = priceWithoutTax.multiply(taxRate.rate!!).divide(HUNDRED)
            tax = if (!fractionalCents) tax.round() else tax
            return tax
        }

        private fun calcFlatTax(price: Price, taxRate: TaxRate, lineItem: LineItem):
                Price {
            // The flat tax is scaled by the line's split share, so a half-split line pays half the
            // flat amount.
            return calcFlatTax(price, taxRate, getSplitRatio(lineItem))
        }

        private fun getSplitRatio(lineItem: LineItem): Decimal {
            val splitPercent = lineItem.splitPercent
            // A null split percent means the whole line, 1; otherwise the percent is divided by
            // 100 at 7 decimal places.
            return if (splitPercent == null) {
                Decimal.ONE
            } else {
                divideFixedScale(splitPercent, Decimal.HUNDRED)!!
            }
        }

        // numOfLineItems is used when a flat tax is applied to the
        // average line item.
        // The numOfLineItems comes from the sum of the split ratios,
        // so the flat tax represents the entire check based on split ratio
        // rather than a single item split.
        private fun calcFlatTax(price: Price, taxRate: TaxRate, numLineItems: Decimal): Price {
            // The flat tax takes the sign of the price, so a negative (refund) amount gives a
            // negative flat tax. For example, a flat 50 × 0.5 gives 25, or −25 for a negative
            // price.
            val signFlipper = if (price.cents < 0) -1.toLong() else 1.toLong()
            val value = taxRate.flatTaxAmount!!.multiply(numLineItems).multiply(signFlipper)
            val result = Price(value, 2)
            return result.round()
        }

        private fun getTaxSummaryInternal(
                taxRate: TaxRate,
                discountedAmount: Price,
                isVat: Boolean,
                numOfLineItems: Decimal,
                fractionalCents: Boolean): TaxSummary {
            val isPercent = isPercent(taxRate)
            // VAT percent tax is taken out of the gross amount as amount × rate / (100 + rate):
            // 1150 at 15 gives 150. This branch always rounds, even in fractional-cent mode.
            val tax: Price = if (isVat && isPercent)
                discountedAmount.multiply(taxRate.rate!!).divide(HUNDRED.add(taxRate.rate!!)).round() else if (isPercent)
                calcPercentTax(discountedAmount, taxRate, fractionalCents) else calcFlatTax(discountedAmount, taxRate,
                numOfLineItems)
            val finalTax = if (!fractionalCents) tax.round() else tax
            // For VAT, gross is the discounted amount and net is gross minus tax; otherwise net is
            // the discounted amount and gross has the tax added.
            val gross = if (isVat) discountedAmount else discountedAmount.addFractionalCents(finalTax)
            val net = if (isVat) discountedAmount.subtractFractionalCents(finalTax) else discountedAmount
            return TaxSummary(gross = gross, net = net, tax = finalTax, taxRate = taxRate)
        }

        /**
         * Builds a single summary with a line count of 1 and whole cents, for callers that already
         * have a discounted subtotal.
         */
        @JvmStatic
        fun getTaxSummary(taxRate: TaxRate, discountedSubtotal: Price, isVat: Boolean): TaxSummary {
            return getTaxSummaryInternal(taxRate, discountedSubtotal, isVat, Decimal.ONE, false)
        }

        /**
         * A null list gives an empty map. Refunded and exchanged lines are grouped too, and
         * filtered only later; a line that lists the same rate twice is added to that rate's group
         * twice.
         */
        @JvmStatic
        fun groupByTaxRate(lineItems: Collection<LineItem>?): Map<Calc.TaxRate, MutableList<LineItem>> {
            val m = Maps.newHashMap<Calc.TaxRate, MutableList<LineItem>>()
            if (lineItems == null) {
                return m
            }

            for (li in lineItems) {
                // Loops over a copy of the line's rates instead of the live collection.
                for (taxRate in ArrayList(li.taxRates)) {
                    var items = m[taxRate]
                    if (items == null) {
                        items = Lists.newArrayList()
                        m[taxRate] = items
                    }
                    items.add(li)
                }
            }
            return m
        }

        /**
         * Needs a positive flat amount and a zero rate, so a negative flat amount with a zero rate
         * counts neither as a flat tax here nor as a percent in isPercent.
         */
        @JvmStatic
        fun checkIfTaxRateIsFlatTax(taxRate: TaxRate): Boolean {
            return taxRate.flatTaxAmount != null && taxRate.flatTaxAmount!!.cents > 0 && Decimal.ZERO == taxRate.rate
        }

        /**
         * True only for a rate with this exact name, a zero rate, and no flat amount or a zero
         * one.
         */
        @JvmStatic
        fun checkIfTaxRateIsNoTaxApplied(taxRate: TaxRate): Boolean {
            return "NO_TAX_APPLIED" == taxRate.name && Decimal.ZERO == taxRate.rate && (taxRate.flatTaxAmount == null || Price.ZERO == taxRate.flatTaxAmount)
        }

    }

}
