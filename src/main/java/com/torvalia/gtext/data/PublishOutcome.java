/*
 * Enumerates the five states a configuration publish can report.
 */
package com.torvalia.gtext.data;

public enum PublishOutcome {
    PENDING,
    PUBLISHED,
    UNAVAILABLE,
    FAILED,
    SUPERSEDED;
}
