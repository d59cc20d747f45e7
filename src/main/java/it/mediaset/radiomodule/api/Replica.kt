/*
 * Models a replay episode as a Trasmissione, with the day as its description and its streaming
 * data exposed directly. Title and image are plain settable properties that start as null and are
 * not derived from the constructor fields. Its music id is keyed by the android stream url.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType
import java.io.Serializable

data class Replica(
    val file: String? = null,
    val giorno: String? = null,
    val streaming: Streaming? = null,
    val image: MultiresImage? = null,
    val share: Share? = null,
    override val tipoTrasmissione: String? = "Repliche",
    override val  isRadioTrasmissione: Boolean = false
) : Serializable, Trasmissione {

    override var immagineTrasmissione: String? = null

    override var titoloTrasmissione: String? = null

    override var shareTrasmissione: Share? = share

    override val descrizioneTramissione: String?
        get() = giorno

    override val streamingTrasmissione: Streaming?
        get() = streaming

    /**
     * The id is only as unique as the android url, and a replay with no url gets no id.
     */
    override val musicId: MusicId? get() {
        val url = streaming?.android
        return if (url != null) {
            MusicId(MusicType.REPLICA_AUDIO, url)
        } else {
            null
        }
    }

    override val hasAds: Boolean
        get() = true
}
