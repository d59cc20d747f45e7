/*
 * Read-only view shared by items that expose a title, an image, broadcasts and a music id.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId

interface ProgrammaConTrasmissioni {

    val titolo: String?

    val immagine: String?

    val trasmissioni: List<Trasmissione>?

    val musicId: MusicId?
}
