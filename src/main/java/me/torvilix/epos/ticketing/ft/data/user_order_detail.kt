/*
 * Carries one order line: event, product, price as text, and quantity.
 */
package me.torvilix.epos.ticketing.ft.data

data class user_order_detail  (
    val event_id: Int,
    val product_id: Int,
    val product_price: String,
    val quantity: Int
)
