/*
 * Models a radio broadcast and exposes its raw fields through the Trasmissione interface:
 * description, title and streaming map straight across, and the image maps to its android variant.
 * The four-argument constructor wraps a bare url and image into Streaming and Immagine objects and
 * tags the result "OnAir". Both merge methods build new instances through that constructor, so
 * merged radios always take the ONAIR branch of musicId.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType
import java.io.Serializable

data class Radio(
    val share: Share? = null,
    val descrizione: String? = null,
    val titolo: String? = null,
    val streaming: Streaming? = null,
    val immagine: Immagine? = null,
    val slug: String? = null,
    override val tipoTrasmissione: String? = "WebRadio",
    override val isRadioTrasmissione: Boolean = true
) : Trasmissione, Serializable {

    override var immagineTrasmissione: String? = null
        get() = immagine?.android

    override var shareTrasmissione: Share? = share

    override var titoloTrasmissione: String? = null
        get() = titolo

    override val descrizioneTramissione: String?
        get() = descrizione

    override val streamingTrasmissione: Streaming?
        get() = streaming

    /**
     * Only the url is placed in Streaming's fourth slot and the image in Immagine's second, which
     * is the slot the android getters read back.
     */
    constructor(titolo: String?, descrizione: String?, url: String?, immagine: String?) : this(
        null,
        descrizione,
        titolo,
        Streaming(null, null, null, url),
        Immagine(null, immagine, null, null, null),
        null,
        "OnAir",
        true
    )

    /**
     * Keeps this radio's title, description and android image, and takes only the android stream
     * from the OnAir data.
     */
    fun merge(onAir: OnAir?) =
        Radio(titolo, descrizione, onAir?.stream_android, immagine?.android)


    /**
     * The description becomes the first host's name, or "" when there are no hosts, and this
     * radio's android stream is kept.
     */
    fun merge(currentProgram: Programma?) =
        Radio(
            currentProgram?.nome_programma,
            currentProgram?.conduttori?.getOrNull(0)?.nome_conduttore ?: "",
            streaming?.android,
            currentProgram?.image?.get(null)
        )

    /**
     * A "WebRadio" needs a slug, so a default Radio() gives null here, while every "OnAir" radio
     * shares the fixed id "_".
     */
    override val musicId: MusicId? get() {
        return when {
            tipoTrasmissione == "WebRadio" && slug != null -> MusicId(MusicType.WEBRADIO_AUDIO, slug)
            tipoTrasmissione == "OnAir" -> MusicId(MusicType.ONAIR, "_")
            else -> null
        }
    }

    override val hasAds: Boolean
        get() = true

}
