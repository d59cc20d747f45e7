/*
 * Gives the base notification builder this app's notification color, its small and big icons, and
 * the string resource ids for the channel's id, name and description.
 */
package it.mediaset.virginradio.application

import android.content.Context

import it.mediaset.radiomodule.service.NotificationBuilder
import it.mediaset.virginradio.R

class VirginNotificationBuilder(context: Context) : NotificationBuilder(context) {
    /**
     * Resolved from the context's resources on every read, while the other overrides return raw
     * resource ids.
     */
    override val notification_color: Int
        get() = context.resources.getColor(R.color.rouge)
    override val res_notification_big_icon: Int
        get() = R.drawable.vr_notif_icon
    override val res_notification_channel_description: Int
        get() = R.string.notification_channel_description
    override val res_notification_channel_id: Int
        get() = R.string.notification_channel_id
    override val res_notification_channel_name: Int
        get() = R.string.notification_channel_name
    override val res_notification_icon: Int
        get() = R.drawable.notif_icon
}
