package me.torvilix.epos.connect.guestline.response.bookingsearch

/** A guest found by a Guestline booking search (GLManager.execPost). */
class Guest
