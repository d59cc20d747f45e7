/*
 * Response wrapper holding one nullable PodcastAudio, unlike the list response.
 */
package it.mediaset.radiomodule.api

data class PodcastAudioResponse(val podcast_audio: PodcastAudio? = null)
