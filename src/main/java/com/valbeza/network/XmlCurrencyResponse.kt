package com.valbeza.network

/**
 * One <CURRENCY> entry of the currency XML; fields missing from the entry stay empty.
 */
class XmlCurrencyResponse {
    var name = ""
    var unit = ""
    var currencyCode = ""
    var country = ""
    var rate = ""
    var change = ""
}
