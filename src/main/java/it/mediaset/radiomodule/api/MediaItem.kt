/*
 * Shared read-only view of a media item as gallery strings. It extends Serializable, so every
 * implementer is too, and Gallery is one implementer.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

interface MediaItem : Serializable {
    fun getGalleryDate(): String?
    fun getGalleryId(): String?
    fun getGalleryTitle(): String?
    fun getGalleryType(): String?
    fun getGalleryDescription(): String?
    fun getGalleryThumb(): String?
    fun getGalleryThumbs(): List<String?>?
    fun getGalleryNomeProgrammaTracciamento(): String?
}
