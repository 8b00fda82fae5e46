package me.torvilix.epos.ui;

/** Receives the value typed into an input dialog. */
public interface ISetValue {
    void setValue(String v);
}
