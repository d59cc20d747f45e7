/*
 * One page of galleries, with the paging counters the response carries.
 */
package it.mediaset.radiomodule.api

data class GalleryListResponse(
    val nextpage: Int,
    val total: Int,
    val prevpage: Int,
    val x_pag: Int,
    val total_page: Int,
    val gallery: List<Gallery>
)
