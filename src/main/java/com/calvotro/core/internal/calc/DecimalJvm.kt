/*
 * JVM helpers for Decimal: converting a double through a locale-independent format, multiplying by
 * a BigDecimal in double arithmetic, and externalizing the value as a double followed by a scale
 * byte.
 */
package com.calvotro.core.internal.calc

import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun valueOfForDecimal(dval: Double): Decimal {
  // Locale.ROOT keeps the separator a period whatever the device locale.
  val format = DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT))
  format.maximumFractionDigits = 9

  return Decimal(format.format(dval))
}

fun Decimal.multiply(bdval: BigDecimal): Decimal {
  return Decimal(value * bdval.toDouble(), scale.coerceAtLeast(bdval.scale()))
}

@Throws(IOException::class)
fun readExternal(input: ObjectInput): Decimal {
  // Reads in the same order writeExternal writes: the double, then the scale.
  return Decimal(input.readDouble(), input.readByte().toInt())
}

@Throws(IOException::class)
fun Decimal.writeExternal(out: ObjectOutput) {
  out.writeDouble(value)
  // The scale travels as a single byte.
  out.writeByte(scale)
}
