/*
 * Reports whether a config save succeeded, its version and a message.
 */
package com.torvalia.gtext.data

data class SaveResult(
    val success: Boolean,
    val version: ConfigVersion?,
    val message: String = ""
)
