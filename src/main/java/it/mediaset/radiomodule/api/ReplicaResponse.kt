/*
 * Holds replay programs, which can arrive under either of two keys, both nullable.
 */
package it.mediaset.radiomodule.api

data class ReplicaResponse(
    val replica: List<ProgrammaReplica>? = null,
    val repliche: List<ProgrammaReplica>? = null
)
