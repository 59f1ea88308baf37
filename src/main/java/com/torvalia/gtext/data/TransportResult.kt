/*
 * Pairs a publish outcome from one transport with a message.
 */
package com.torvalia.gtext.data

data class TransportResult(val outcome: PublishOutcome, val message: String)
