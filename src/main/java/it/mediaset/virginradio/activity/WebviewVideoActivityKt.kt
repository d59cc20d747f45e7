@file:JvmName("WebviewVideoActivityKt")

package it.mediaset.virginradio.activity

/**
 * This is the intent extra key for the video URL. The sender and the reader must use this same
 * string.
 */
val VIDEO_URI = "video_url"
