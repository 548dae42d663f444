// Stand-in for Article of the RSS parser library (com.prof.rssparser), written for this project
// from its callers: one feed <item>. A field is null when the item has no such tag.
package com.prof.rssparser

/**
 * The library's Article also has fields such as author and image.
 */
class Article {
    var title: String? = null
    var link: String? = null
    var description: String? = null
    var pubDate: String? = null
}
