/*
 * Paged video list payload: page counters plus this page's videos.
 */
package it.mediaset.radiomodule.api

data class VideoListResponse(
    val nextpage: Int,
    val total: Int,
    val prevpage: Int,
    val x_pag: Int,
    val total_page: Int,
    val videos: List<Video>
)
