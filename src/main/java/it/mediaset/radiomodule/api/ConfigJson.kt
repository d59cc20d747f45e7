/*
 * Remote app configuration with dotted JSON keys. Since every field has a default, missing keys
 * keep the empty string, while an explicit null gives null.
 */
package it.mediaset.radiomodule.api

import com.google.gson.annotations.SerializedName

data class ConfigJson(
    @SerializedName("app.privacy.policy")
    val privacy_policy: String? = "",
    @SerializedName("app.cookies.policy")
    val cookies_policy: String? = "",


    @SerializedName("adswizz.installationId")
    val adswizz_installationId: String? = "",
    @SerializedName("adswizz.playerId")
    val adswizz_playerId: String? ="",
    @SerializedName("adswizz.server")
    val adswizz_server: String? =""

)
