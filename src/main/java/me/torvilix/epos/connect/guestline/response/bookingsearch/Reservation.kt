package me.torvilix.epos.connect.guestline.response.bookingsearch

/** A reservation found by a Guestline booking search (GLManager.execPost). */
class Reservation
