/*
 * Adapts one chart track to the Trasmissione interface by reading each interface property from the
 * track's own fields. It always reports the type "Playlist", never radio and never ads. Title and
 * image can be read but not changed.
 */
package it.mediaset.radiomodule.api

import it.mediaset.radiomodule.application.MusicId
import it.mediaset.radiomodule.application.MusicType

import java.io.Serializable

data class PlaylistBrano(
	val artista: String? = null,
	val store_google_play: String? = null,
	val photo: String? = null,
	val immagine: String? = null,
	val titolo: String? = null,
	val data: String? = null,
	val posizione: Int? = null,
	val autore: String? = null,
	val streaming: Streaming? = null): Serializable, Trasmissione {

	override val streamingTrasmissione: Streaming? get() = streaming

	/**
	 * The artist name doubles as the description.
	 */
	override val descrizioneTramissione: String? get() = this.artista

	override var titoloTrasmissione: String? get() = this.titolo

	// Title and image come from the track data and cannot be replaced
		set(value) {}

	override var immagineTrasmissione: String? get() = this.immagine
		set(value) {}

	/**
	 * Unlike the other properties, this one is stored on the instance and starts as null. It is
	 * declared outside the constructor, so it takes no part in equals, hashCode or copy.
	 */
	override var shareTrasmissione: Share? = null
	override val tipoTrasmissione: String
		get() = "Playlist"

	override val isRadioTrasmissione: Boolean
		get() {
			return false
		}

	override val hasAds: Boolean
		get() = false

	override val musicId: MusicId?
		get() {
			// An id comes back only when streaming and its android value are both present. A null
			// streaming or a null android gives null.
			val android = streaming?.android
			return if(android != null)
				MusicId(MusicType.PLAYLIST_AUDIO, android)
			else
				null
		}
}
