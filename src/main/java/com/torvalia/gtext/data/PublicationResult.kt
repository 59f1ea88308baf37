/*
 * Tracks publishing one config version through a remote and a fallback channel.
 */
package com.torvalia.gtext.data

data class PublicationResult(
    val version: ConfigVersion?,
    val remote: PublishOutcome = PublishOutcome.PENDING,
    val fallback: PublishOutcome = PublishOutcome.PENDING,
    val message: String = "等待发布"
) {
    /**
     * Done only when neither channel is still pending.
     */
    val completed: Boolean
        get() = remote != PublishOutcome.PENDING && fallback != PublishOutcome.PENDING

    /**
     * Needs at least one channel published and neither superseded.
     */
    val published: Boolean
        get() = remote != PublishOutcome.SUPERSEDED &&
                fallback != PublishOutcome.SUPERSEDED &&
                (remote == PublishOutcome.PUBLISHED || fallback == PublishOutcome.PUBLISHED)
}
