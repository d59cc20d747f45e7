/*
 * Lists the kinds of content the radio module handles; each constant carries a string value
 * identical to its own name.
 */
package it.mediaset.radiomodule.application

enum class MusicType(val value: String) {
    ONAIR("ONAIR"),
    PODCAST("PODCAST"),
    REPLICA("REPLICA"),
    PLAYLIST("PLAYLIST"),
    FOLDER("FOLDER"),
    PODCAST_AUDIO("PODCAST_AUDIO"),
    REPLICA_AUDIO("REPLICA_AUDIO"),
    WEBRADIO_AUDIO("WEBRADIO_AUDIO"),
    PLAYLIST_AUDIO("PLAYLIST_AUDIO"),
    UNKNOWN("UNKNOWN")
}
