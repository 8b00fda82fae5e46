/*
 * Declares a type with no fields or methods.
 */
package me.torvilix.epos.hardware.evode.job;

public class ResultEvent {
}
