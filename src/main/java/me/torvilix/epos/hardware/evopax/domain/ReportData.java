/*
 * Declares an empty class with no fields or methods.
 */
package me.torvilix.epos.hardware.evopax.domain;

public class ReportData {
}
