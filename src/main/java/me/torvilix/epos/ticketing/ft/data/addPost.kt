/*
 * Wraps a list of orders in one data-class payload object.
 */
package me.torvilix.epos.ticketing.ft.data

import me.torvilix.epos.data.Order

data class addPost  (
    val order: List<Order>
)
