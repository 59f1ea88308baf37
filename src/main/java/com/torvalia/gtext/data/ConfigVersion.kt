/*
 * Orders config versions by epoch first, then by revision within an epoch.
 */
package com.torvalia.gtext.data

data class ConfigVersion(val epoch: Long, val revision: Long) : Comparable<ConfigVersion> {
    override fun compareTo(other: ConfigVersion): Int =
        epoch.compareTo(other.epoch).takeIf { it != 0 } ?: revision.compareTo(other.revision)
}
