/*
 * Wraps the list of news categories; the list may be null.
 */
package it.mediaset.radiomodule.api

data class NewsCategoryListResponse(
    val categories: List<NewsCategory>?
)
