/*
 * Defines the four status values an order can take.
 */
package me.torvilix.epos.socketio.data

enum class OrderStatus {
    NEW, LOCKED, NORMAL, NONE
}
