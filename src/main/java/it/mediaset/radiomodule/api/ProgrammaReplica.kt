/*
 * Describes a replay item and adapts it to ProgrammaConTrasmissioni. Its replays become the
 * broadcasts list and its slug becomes a music id.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType

import java.io.Serializable

data class ProgrammaReplica(
        val slug: String? = null,
        override val titolo: String? = null,
        val image: MultiresImage? = null,
        val share: Share? = null,
        val repliche: List<Replica>? = null,
        val descrizione: String? = null
) : Serializable, ProgrammaConTrasmissioni {

    override val immagine: String?
        get() = image?.get(null)

    /**
     * This compiles only because Replica is a subtype of Trasmissione.
     */
    override val trasmissioni: List<Trasmissione>?
        get() = repliche

    /**
     * With no slug there is no identifier; otherwise the slug is tagged as REPLICA.
     */
    override val musicId: MusicId?
        get() = if (slug != null) MusicId(MusicType.REPLICA, slug) else null
}
