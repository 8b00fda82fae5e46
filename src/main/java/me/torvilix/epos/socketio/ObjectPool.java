package me.torvilix.epos.socketio;

/**
 * A pool of objects kept by WSClient (field sPool); nothing takes from it yet.
 */
public class ObjectPool {
}
