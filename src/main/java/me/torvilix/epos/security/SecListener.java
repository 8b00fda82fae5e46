package me.torvilix.epos.security;

/** Called when a security check lets the work go on. */
public interface SecListener {
    void ok();
}
