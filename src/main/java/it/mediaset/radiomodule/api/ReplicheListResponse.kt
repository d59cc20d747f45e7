/*
 * Carries the same two nullable lists as ReplicaResponse, in reverse order.
 */
package it.mediaset.radiomodule.api

data class ReplicheListResponse(
    val repliche: List<ProgrammaReplica>? = null,
    val replica: List<ProgrammaReplica>? = null
)
