/*
 * Pairs a news category name with its link; both may be null.
 */
package it.mediaset.radiomodule.api

data class NewsCategory(
    val name: String?,
    val link: String?
)
