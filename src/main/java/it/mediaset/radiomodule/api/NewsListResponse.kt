/*
 * Holds a news list and its section names; either may be null.
 */
package it.mediaset.radiomodule.api

data class NewsListResponse(
        val news: List<News>?,
        val sections: List<String>?
)
