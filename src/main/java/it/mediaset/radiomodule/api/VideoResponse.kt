/*
 * Holds the videos returned by an API response in one non-null field.
 */
package it.mediaset.radiomodule.api

data class VideoResponse(
        val videos: Video
)
