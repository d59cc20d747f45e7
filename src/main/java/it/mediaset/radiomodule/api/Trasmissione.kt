/*
 * Contract for a serializable broadcast exposing image, streaming, share and title data;
 * isOnAirRadio derives its flag from tipoTrasmissione.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import java.io.Serializable

interface Trasmissione : Serializable {
    val hasAds: Boolean
    var immagineTrasmissione: String?
    val musicId: MusicId?
    val streamingTrasmissione: Streaming?
    val descrizioneTramissione: String?
    val tipoTrasmissione: String?
    var shareTrasmissione: Share?
    var titoloTrasmissione: String?

    val isRadioTrasmissione: Boolean

    fun isOnAirRadio(): Boolean {
        // The literal is on the left, so a null tipoTrasmissione gives false; the match is
        // case-sensitive.
        return "OnAir" == tipoTrasmissione
    }
}
