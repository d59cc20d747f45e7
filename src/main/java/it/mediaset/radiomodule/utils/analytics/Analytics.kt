package it.mediaset.radiomodule.utils.analytics

import java.util.HashMap

/**
 * Only non-null arguments become entries, and page_klass is always present.
 */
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
    val map = HashMap<String,String>()

    map["page_klass"] = pageKlass
    pageTitle?.let { it -> map["page_title"] = it }
    // Only page_section is lowercased, and it uses the default locale.
    pageSection?.let { it -> map["page_section"] = it.toLowerCase() }
    pageSubSection?.let { it -> map["page_subsection"] = it }
    contentBrandId?.let { it -> map["content_brand_id"] = it }
    contentBrandTitle?.let { it -> map["content_brand_title"] = it }
    pageUrl?.let { it -> map["page_url"] = it }
    rti_webtrekk_static_contentId?.let { it -> map["rti_webtrekk_static_contentId"] = it }
    content_offset?.let { it -> map["content_offset"] = it }
    content_items?.let { it -> map["content_items"] = it }
    return map
}
