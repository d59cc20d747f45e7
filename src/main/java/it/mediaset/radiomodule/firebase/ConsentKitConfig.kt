/*
 * Holds the consent kit settings that Gson reads from a JSON remote value and turns them into the
 * consent SDK's config through its builder.
 */
package it.mediaset.radiomodule.firebase

import com.google.gson.annotations.SerializedName
import it.mediaset.lab.consent.kit.RTILabConsentKitConfig

/**
 * The JSON key for CSSContent is "cssContent", because each SerializedName annotation fixes the
 * JSON key whatever the Kotlin property is called.
 */
internal data class ConsentKitConfig(
    @SerializedName("cookiePolicyId")
    val cookiePolicyId: String,
    @SerializedName("applyStyles")
    val applyStyles: Boolean,
    @SerializedName("googleAds")
    val googleAds: Boolean,
    @SerializedName("gdprEnabled")
    val gdprEnabled: Boolean,
    @SerializedName("siteId")
    val siteId: String,
    @SerializedName("acceptIfDismissed")
    val acceptIfDismissed: Boolean,
    @SerializedName("jsonContent")
    val jsonContent: String,
    @SerializedName("cssContent")
    val CSSContent: String,
    @SerializedName("csVersion")
    val csVersion: String,
    @SerializedName("forceConsent")
    val forceConsent: Boolean
) {

    /**
     * Copies all ten fields one to one into a new builder, so each call builds a fresh config
     * object from the current values.
     */
    fun getKitConfig(): RTILabConsentKitConfig {
        return RTILabConsentKitConfig.Builder()
            .acceptIfDismissed(acceptIfDismissed)
            .applyStyles(applyStyles)
            .cookiePolicyId(cookiePolicyId)
            .csVersion(csVersion)
            .cssContent(CSSContent)
            .forceConsent(forceConsent)
            .gdprEnabled(gdprEnabled)
            .googleAds(googleAds)
            .jsonContent(jsonContent)
            .siteId(siteId)
            .build()
    }
}
