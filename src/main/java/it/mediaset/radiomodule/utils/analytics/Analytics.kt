/*
 * Builds the flat string map of page attributes for analytics.
 */
package it.mediaset.radiomodule.utils.analytics

import java.util.HashMap

fun analyticsMap(
    pageTitle: String?,
    pageKlass: String,
    pageSection: String? = null,
    pageSubSection: String? = null,
    contentBrandId: String? = null,
    contentBrandTitle: String? = null,
    pageUrl: String? = null,
    rti_webtrekk_static_contentId: String? = null,
    content_offset: String? = null,
    content_items: String? = null): HashMap<String,String> {
    // page_klass is always present; each other key is added only when its argument is non-null, so
    // absent values never appear as empty entries.
    val map = HashMap<String,String>()

    map["page_klass"] = pageKlass
    pageTitle?.let { map["page_title"] = it }
    // Only the section is lowercased, using the default locale: "News" becomes "news".
    pageSection?.let { map["page_section"] = it.toLowerCase() }
    pageSubSection?.let { map["page_subsection"] = it }
    contentBrandId?.let { map["content_brand_id"] = it }
    contentBrandTitle?.let { map["content_brand_title"] = it }
    pageUrl?.let { map["page_url"] = it }
    rti_webtrekk_static_contentId?.let { map["rti_webtrekk_static_contentId"] = it }
    content_offset?.let { map["content_offset"] = it }
    content_items?.let { map["content_items"] = it }
    return map
}
