package me.torvilix.epos.ktor;

/**
 * Receives the text KtorClient got from the menu server for an action ("file" for downloads,
 * "tx" for getTX).
 */
public interface KtorCallback {
    void onCallStringResult(String action, String result);
}
