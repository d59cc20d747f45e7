/*
 * Three optional strings for one gallery picture; Gallery.getGalleryThumbs reads only main.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class GalleryThumb(
    val thumb: String?,
    val main: String?,
    val originale: String?
) : Serializable
