// Stand-in for MetaData of the rich link preview library (io.github.ponnamkarthik.richlinkpreview),
// written for this project from its callers: what a page says about itself. Empty when unknown.
package io.github.ponnamkarthik.richlinkpreview

/**
 * The library's MetaData also carries url, sitename and mediatype.
 */
class MetaData {
    var title = ""
    var description = ""
    var imageurl = ""
    var favicon = ""
}
