/*
 * Response wrapper whose podcast_audio field holds a nullable list of Podcast entries.
 */
package it.mediaset.radiomodule.api

data class PodcastAudioListResponse(val podcast_audio: List<Podcast>? = null)
