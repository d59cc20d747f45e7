/*
 * Checks that a MusicId turns into its string and back: the string is TYPE|||_ when there is no
 * id, a URL with query characters survives the round trip, and a null or blank string gives no id.
 */
package it.mediaset.radiomodule.application

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MusicIdTest {
    @Test
    fun roundTripsThroughItsString() {
        val episode = MusicId(MusicType.PODCAST_AUDIO, "http://host/media/episode.mp3?podcast=sveglia-rock&puntata=3")
        assertEquals(episode, MusicId.from(episode.toString()))
        assertEquals("ONAIR|||_", MusicId(MusicType.ONAIR).toString())
        assertEquals(MusicId(MusicType.ONAIR), MusicId.from("ONAIR|||_"))
        assertNull(MusicId.from(null))
        assertNull(MusicId.from(" "))
    }
}
