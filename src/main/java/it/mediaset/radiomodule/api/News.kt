/*
 * Holds one news item and adapts it to MediaItem for gallery code: the numeric id becomes a string
 * id, the high-resolution image forced to https becomes the thumbnail, and sezione serves as the
 * tracking program name.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class News(val id: Long? = null,
                val titolo: String? = null,
                val sottotitolo: String? = null,
                val data: String? = null,
                val descrizione: String? = null,
                val link: String? = null,
                val image: MultiresImage? = null,
                val share: Share? = null,

                // exposed as the gallery tracking program name
                val sezione: String? = null,
): Serializable, MediaItem {
    override fun getGalleryId(): String? {
        return id?.toString()
    }

    override fun getGalleryTitle(): String? {
        return titolo
    }

    override fun getGalleryDescription(): String? {
        return descrizione
    }

    override fun getGalleryDate(): String? {
        return data
    }

    override fun getGalleryThumb(): String? {
        // Passes null as context, which MultiresImage.get never reads; the result is null when
        // there is no image or no high URL.
        return image?.run { get(null) }
    }

    override fun getGalleryThumbs(): MutableList<String>? {
        return null
    }

    override fun getGalleryNomeProgrammaTracciamento(): String? {
        return sezione
    }

    override fun getGalleryType(): String? {
        return "News"
    }
}
