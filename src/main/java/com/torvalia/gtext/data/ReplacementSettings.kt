/*
 * Holds replacement toggles: toast on, not paused, deep mode on.
 */
package com.torvalia.gtext.data

data class ReplacementSettings(
    val activationToast: Boolean = true,
    val paused: Boolean = false,
    val deepMode: Boolean = true
)
