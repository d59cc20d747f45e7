/*
 * Holds one photo gallery and presents it through the MediaItem getters. Most getters return a
 * field as is, the type is always "Foto", and the thumbs are derived from image and immagini.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Gallery(
    val titolo: String?,
    val descrizione: String?,
    val data: String?,
    val canale: String?,
    val image: MultiresImage?,
    val count: Int?,
    val share: Share?,
    val id: String?,
    val immagini: List<GalleryThumb>?
) : MediaItem, Serializable {
    override fun getGalleryDate() = data
    override fun getGalleryId() = id
    override fun getGalleryTitle() = titolo
    override fun getGalleryType() = "Foto"
    override fun getGalleryDescription()= descrizione
    override fun getGalleryThumb()= image?.get(null)
    /**
     * Null when immagini is null; otherwise each entry's main string in order, which may itself be
     * null.
     */
    override fun getGalleryThumbs()= immagini?.map { it.main }
    override fun getGalleryNomeProgrammaTracciamento(): String? = canale
}
