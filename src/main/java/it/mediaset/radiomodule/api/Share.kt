/*
 * Holds share data that can be serialized, with every field optional and null by default.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class Share(val url: String? = null, val titolo: String? = null, val descrizione: String? = null) :
    Serializable
