package com.valbeza.models

/**
 * One feed item as read from a source's RSS, before its page is previewed. The link identifies it
 * within its source.
 */
class BaseRSSModel(var sourceName: String, var title: String?, var link: String, var description: String?, var pubDate: String?)
