/*
 * Base holder for one news item. Its open properties are overridden by subclasses, clone makes a
 * shallow copy, and compareTo is replaced by subclasses.
 */
package com.valbeza.models

open class BaseNewsModel(open var id : String = "", open var sourceName : String?, open var title: String?, open var link: String, open var description: String?, open var dateAndTime: Long?, open var image: String?, open var logo: String?, open var isRead : Boolean): Comparable<BaseNewsModel>,
    Cloneable {

/**
 * Works only because the class implements Cloneable; the copy shares field references.
 */
public override fun clone(): Any {
return super.clone()
}
    override fun toString(): String {
        return "BaseNewsModel(id=$id, sourceName=$sourceName, title=$title, link=$link, description=$description, dateAndTime=$dateAndTime, image=$image, logo=$logo, isRead=$isRead)"
    }

    override fun compareTo(other: BaseNewsModel): Int {
        // Every pair of base instances compares as equal.
        return 0
    }
}
