/*
 * Carries the fields returned when a notification registration is created; every field is
 * nullable.
 */
package it.mediaset.radiomodule.api

data class NotificationCreateResponse(
        val id: String?,
        val user_id: String?,
        val device: String?,
        val token: String?,
        val app_id: String?,
        val channel_id: String?)
