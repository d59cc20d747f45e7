/*
 * Serializable video record that implements MediaItem itself. The gallery getters return titolo,
 * data, testo, id and canale, and the type is always "Video". Both thumbnail getters prefer the
 * value from the multires image and fall back to anteprima.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Video(
    val titolo: String?,
    val descrizione: String?,
    val testo: String?,
    val data: String?,
    val anteprima: String?,
    val image: MultiresImage?,
    val share: Share?,
    val id: String?,
    val file_video: String?,
    val immagini: List<GalleryThumb>,
    val canale: String?
) : MediaItem,
    Serializable {
    override fun getGalleryDate(): String? {
        return data
    }

    override fun getGalleryId(): String? {
        return id
    }

    override fun getGalleryTitle(): String? {
        return titolo
    }

    override fun getGalleryDescription(): String? {
        return testo
    }

    override fun getGalleryThumb(): String? {
        // The result is null only when both the image lookup and anteprima are null; a null image
        // goes straight to anteprima.
        return image?.get(null) ?: anteprima
    }

    override fun getGalleryThumbs(): List<String?> {
        // The list always has exactly one entry, the same value getGalleryThumb returns, which may
        // be null.
        return listOf<String?>(image?.get(null) ?: anteprima)
    }

    override fun getGalleryNomeProgrammaTracciamento(): String? {
        return canale
    }

    override fun getGalleryType(): String {
        return "Video"
    }
}
