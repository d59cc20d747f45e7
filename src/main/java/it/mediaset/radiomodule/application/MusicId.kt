package it.mediaset.radiomodule.application

/**
 *
 * Representa l'id della trasmissione passato ai media metadata
 *
 * @property type tipo di contenuto
 * @property slug slug del contenuto
 *
 */

data class MusicId(
    val type: MusicType,
    val slug: String = "_"
) {

    companion object {
        /**
         * Crea il MusicId a partire da una stringa seguendo una tecnica di serializzazione interna
         *
         * @property string la stringa da cui ricostruire il musicId
         * @return il musicId costruito
         */

        fun from(string: String?): MusicId? {
            // Null, empty or whitespace-only input yields null instead of throwing.
            if (string.isNullOrBlank()) return null
            // Input without the separator makes split[1] throw. If the slug itself contains the
            // separator, only the text up to it is kept.
            val split = string.split("|||")
            // valueOf throws for a name that is not a MusicType constant.
            return MusicId(MusicType.valueOf(split[0]), split[1])
        }
    }

    /**
     * funzione di utilità per capire se il contenuto è del broadcaster
     */
    val isOnAir get() = type == MusicType.ONAIR

    /**
     * funzione di utilità per capire se il contenuto è una web radio
     */
    val isWebRadio get() = type == MusicType.WEBRADIO_AUDIO

    /**
     * funzione di utilità per capire se il contenuto è relativo ad una radio (web o broadcaster)
     */
    fun isRadio() = type == MusicType.ONAIR || type == MusicType.WEBRADIO_AUDIO

    /**
     * funzione di utilità per restituire una descrizione breve del contenuto
     */

    fun content() = when (type) {
        // The browsable types PODCAST, REPLICA and PLAYLIST fall to "-".
        MusicType.ONAIR -> "Diretta"
        MusicType.WEBRADIO_AUDIO -> "Web Radio"
        MusicType.PODCAST_AUDIO -> "Podcast"
        MusicType.REPLICA_AUDIO -> "Replica"
        MusicType.PLAYLIST_AUDIO -> "Playlist"
        else -> "-"
    }

    /**
     * Restituisce l'id in formato di stringa per essere passato all'UI
     */
    override fun toString(): String = "${type.value}|||$slug"
}
