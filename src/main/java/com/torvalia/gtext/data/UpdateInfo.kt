/*
 * Holds the details of one available update and where to download it.
 */
package com.torvalia.gtext.data

data class UpdateInfo(
    val version: String,
    val name: String?,
    val changelog: String,
    val assetName: String?,
    val assetUrl: String?,
    val releaseUrl: String?,
    val publishedAt: String?
)
