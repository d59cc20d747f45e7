/*
 * Podcast model exposed through ProgrammaConTrasmissioni, where its episode list doubles as the
 * trasmissioni and its image as immagine.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType
import java.io.Serializable

data class PodcastAudio(
    val slug: String? = null,
    val descrizione: String? = null,
    override val titolo: String? = null,
    val podcasts: List<PodcastAudioStreaming>? = null,
    val image: MultiresImage? = null
) : Serializable, ProgrammaConTrasmissioni {
    override val trasmissioni: List<Trasmissione>?
        get() = podcasts
    override val immagine: String?
        get() = image?.get(null)
    /**
     * Built only when slug is non-null, so a podcast with no slug has no music id.
     */
    override val musicId: MusicId?
        get() = slug?.let { MusicId(MusicType.PODCAST, it) }
}
