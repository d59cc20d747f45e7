/*
 * Podcast episode model adapted to Trasmissione, defaulting to a non-radio transmission of type
 * Podcast. Title and share are copied into mutable fields at construction, while image, streaming
 * and music id are recomputed on each read. Description is always null and ads are always on.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType
import java.io.Serializable

data class PodcastAudioStreaming(
    val share: Share? = null,
    val descrizione: String? = null,
    val titolo: String? = null,
    val streaming: Streaming? = null,
    val data: String? = null,
    val file: String? = null,
    val image: MultiresImage? = null,
    var podcastName: String? = null,
    override val tipoTrasmissione: String? = "Podcast",
    override val isRadioTrasmissione: Boolean = false
) : Serializable, Trasmissione {
    /**
     * Starts as titolo but can be reassigned on its own, since titolo itself never changes.
     */
    override var titoloTrasmissione: String? = titolo
    override var shareTrasmissione: Share? = share
    // The stored value is never read back; the getter always derives it from the image.
    override var immagineTrasmissione: String? = null
        get() = image?.get(null)
        set(value) {
            field = value
        }
    override fun isOnAirRadio() = super<Trasmissione>.isOnAirRadio()
    override val streamingTrasmissione: Streaming?
        get() = streaming
    override val descrizioneTramissione: String?
        get() = null
    /**
     * Keyed by the Android streaming value, so an episode without one has no music id.
     */
    override val musicId: MusicId?
        get() = streaming?.android?.let { MusicId(MusicType.PODCAST_AUDIO, it) }
    override val hasAds: Boolean
        get() = true
}
