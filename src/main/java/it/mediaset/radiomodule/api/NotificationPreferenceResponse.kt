/*
 * Holds one notification preference for a token, including a nullable deleted flag.
 */
package it.mediaset.radiomodule.api

data class NotificationPreferenceResponse(
        val id: String?,
        val token: String?,
        val category: String?,
        val custom: String?,
        val deleted: Boolean?)
