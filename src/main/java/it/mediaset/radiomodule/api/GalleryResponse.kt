/*
 * Wraps exactly one Gallery and has none of the list form's paging fields.
 */
package it.mediaset.radiomodule.api

data class GalleryResponse(val gallery: Gallery)
