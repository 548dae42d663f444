/*
 * Holds one news source's name, icon, address and whether it is selected.
 */
package com.valbeza.models

class SourceModel(var name: String = "", var iconUrl: String?, var sourceUrl: String, var isChecked: Boolean) {
    override fun toString(): String {
        return "SourceModel(name=$name, iconUrl=$iconUrl, sourceUrl=$sourceUrl, isChecked=$isChecked)"
    }
}
