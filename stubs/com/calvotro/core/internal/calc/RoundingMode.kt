// Stand-in for the RoundingMode of the card vendor's money-calculation library
// (com.calvotro.core.internal.calc, not served): on the JVM it is java.math.RoundingMode, which
// Calc.kt imports directly.
package com.calvotro.core.internal.calc

typealias RoundingMode = java.math.RoundingMode
