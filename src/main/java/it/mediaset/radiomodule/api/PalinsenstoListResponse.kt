/*
 * Wraps a nullable list of daily schedules and is Serializable.
 */
package it.mediaset.radiomodule.api

import java.io.Serializable

data class PalinsenstoListResponse(

        val palinsesto: List<PalinsestoDelGiorno>? = null
) : Serializable
