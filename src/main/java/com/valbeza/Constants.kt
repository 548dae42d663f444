/*
 * Holds compile-time constants shared across the app: string keys, news-source identifiers, a logo
 * URL, feed URL and group id for each source, currency codes, and XML element tag names. They sit
 * in the companion object of an abstract class, so callers read them as Constants.NAME without
 * ever creating an instance. NotificationsUtils uses GET_NOTIFICATIONS and INTERVAL_TIME as keys
 * into SharedData preferences, so those two values must stay stable or earlier stored settings are
 * no longer found.
 */
package com.valbeza

/**
 * Because every member is a const val, its value is inlined into each caller at compile time, so
 * changing a value means rebuilding everything that uses it.
 */
abstract class Constants {
    companion object {
        const val IN_PROGRESS = "in_progress"

        /**
         * NotificationsUtils reads this key as a Long in milliseconds and falls back to 600000
         * (1000 * 60 * 10) when nothing is stored.
         */
        const val INTERVAL_TIME = "interval_time"
        const val SOURCES_MODEL_LIST = "source_model_list"

        /**
         * Source identifiers are lowercase strings that mostly echo the constant name; EFES_4 is
         * the exception, since its value is a digit string, so code that compares identifiers must
         * use the constant rather than a spelled-out name.
         */
        const val CALCALIST = "calcalist"
        const val ARUTZ_7 = "arutz_7"
        const val YNET = "ynet"
        const val WALLA = "walla"
        const val THE_MARKER = "the_marker"
        const val HAARETZ = "haaretz"
        const val KIKAR = "kikar"
        const val EFES_4 = "0404"
        const val MAARIV = "maariv"
        const val N12 = "n12"
        const val ROTTER = "rotter"
        const val SRUGIM = "srugim"
        const val ISRAEL_HAYOM = "israel_hayom"
        const val GLOBS = "globs"
        /**
         * This is the only source with a second logo constant.
         */
        const val YNET_LOGO = "https://www.ynet.co.il/images/CENTRAL_1024_ynet_logo.png"
        const val YNET_LOGO1 = "https://www.ynet.co.il/images/default_ynetLogo200_200.jpg"

        /**
         * Each source has a LINK and a GROUP_ID next to its LOGO; the fourteen group ids take
         * every value from 1001 to 1014 exactly once, so a new source needs an unused id to avoid
         * a clash.
         */
        const val YNET_LINK = "http://www.ynet.co.il/Integration/StoryRss2.xml"
        const val YNET_GROUP_ID = 1001

        /**
         * The percent-encoded path must be kept exactly as written, because decoding or
         * re-encoding it would change the URL.
         */
        const val ARUTZ_7_LOGO =
            "https://www.ifsn.org.il/wp-content/uploads/2018/03/%D7%A2%D7%A8%D7%95%D7%A5-7-%D7%9C%D7%95%D7%92%D7%95.jpg"
        const val ARUTZ_7_LINK = "https://www.inn.co.il/Rss.aspx?act=0.1"
        const val ARUTZ_7_GROUP_ID = 1012

        const val CALCALIST_LOGO =
            "https://upload.wikimedia.org/wikipedia/he/thumb/d/db/Calcalist.svg/362px-Calcalist.svg.png"
        const val CALCALIST_LINK = "https://www.calcalist.co.il/GeneralRSS/0,16335,L-3674,00.xml"
        const val CALCALIST_GROUP_ID = 1009

        const val THE_MARKER_LOGO =
            "https://www.uveye.com/wp-content/uploads/2019/07/TheMarker_Logo.svg.png"
        const val THE_MARKER_LINK = "http://www.themarker.com/cmlink/1.144"
        const val THE_MARKER_GROUP_ID = 1011

        const val GLOBS_LOGO =
            "https://upload.wikimedia.org/wikipedia/he/thumb/d/dc/Globes_logo.svg/512px-Globes_logo.svg.png"
        const val GLOBS_LINK =
            "https://www.globes.co.il/webservice/rss/rssfeeder.asmx/FeederNode?iID=9917"
        const val GLOBS_GROUP_ID = 1006

        const val HAARETZ_LOGO =
            "https://hakolhayehudi.co.il/Uploads/2017/06/foQh9L9D0qDtZG.jpg"
        const val HAARETZ_LINK = "https://www.haaretz.co.il/cmlink/1.1470869"
        const val HAARETZ_GROUP_ID = 1004

        const val KIKAR_LOGO =
            "https://upload.wikimedia.org/wikipedia/he/thumb/c/cb/Kikar_logo.gif/200px-Kikar_logo.gif"
        const val KIKAR_LINK = "https://www.kikar.co.il/rss.php"
        const val KIKAR_GROUP_ID = 1005

        const val WALLA_LOGO = "https://www.jds-law.co.il/wp-content/uploads/2018/02/3.png"
        const val WALLA_LINK = "http://rss.walla.co.il/feed/1?type=main"
        const val WALLA_GROUP_ID = 1008

        const val N12_LOGO = "https://upload.wikimedia.org/wikipedia/he/5/56/N12_website_logo.svg"
        const val N12_LINK = "http://rcs.mako.co.il/rss/news-israel.xml"
        const val N12_GROUP_ID = 1010

        const val MAARIV_LOGO =
            "https://upload.wikimedia.org/wikipedia/he/thumb/c/ce/Maariv.svg/565px-Maariv.svg.png"
        const val MAARIV_LINK = "https://www.maariv.co.il/Rss/RssChadashot"
        const val MAARIV_GROUP_ID = 1002

        const val EFES_4_LOGO = "https://www.0404.co.il/wp-content/uploads/2016/12/logo_heb.png"
        const val EFES_4_LINK = "https://www.0404.co.il/?call_custom_simple_rss=1&csrp_cat=1"
        const val EFES_4_GROUP_ID = 1013

        const val ROTTER_LOGO = "https://rotter.net/ccc/rotter-600x315.jpg"
        const val ROTTER_LINK = "https://rotter.net/rss/rotternews.xml"
        const val ROTTER_GROUP_ID = 1003

        const val SRUGIM_LOGO =
            "https://www.srugim.co.il/wp-content/uploads/2018/08/%D7%9C%D7%95%D7%92%D7%95-%D7%9E%D7%9C%D7%91%D7%9F-%D7%A1%D7%A8%D7%95%D7%92%D7%99%D7%9D.png"
        const val SRUGIM_LINK = "https://www.srugim.co.il/feed"
        const val SRUGIM_GROUP_ID = 1014

        const val ISRAEL_HAYOM_LOGO =
            "https://kavimvenekudot.files.wordpress.com/2018/02/d79cd795d792d795-d799d7a9d7a8d790d79c-d794d799d795d79d.jpg"
        const val ISRAEL_HAYOM_LINK = "https://www.israelhayom.co.il/rss.xml"
        const val ISRAEL_HAYOM_GROUP_ID = 1007

        /**
         * These are further string keys with no numeric meaning; the values must stay unique among
         * keys that share one store.
         */
        const val RANDOM_LIST = "random_list"
        const val GET_NOTIFICATIONS = "get_notifications"
        const val NOTIFICATIONS_INTERVAL = "notification_interval"
        const val NOTIFICATION_ID_HAS_SHOW = "notification_has_show"
        const val NOTIFICATION_ID = "notification_id"
        const val BASE_RSS_BY_SOURCE = "base_rss_by_source"
        const val CURRENT_CORONA_DATA = "current_corona_data"
        const val WEATHER_API_KEY = "YOUR_WEATHER_API_KEY"
        const val LOCATION_REQUEST_CODE = 102


        /**
         * Currency constants are ISO 4217 codes whose values equal their names.
         */
        const val AUD = "AUD"
        const val CAD = "CAD"
        const val CHF = "CHF"
        const val DKK = "DKK"
        const val EGP = "EGP"
        const val EUR = "EUR"
        const val GBP = "GBP"
        const val JOD = "JOD"
        const val JPY = "JPY"
        const val LBP = "LBP"
        const val NOK = "NOK"
        const val SEK = "SEK"
        const val USD = "USD"
        const val ZAR = "ZAR"
        /**
         * XML element names are case-sensitive, so these uppercase tags match only elements
         * spelled with exactly this casing.
         */
        const val ELEMENT_TAG_NAME_COUNTRY = "COUNTRY"
        const val ELEMENT_TAG_NAME_CURRENCYCODE = "CURRENCYCODE"
        const val ELEMENT_TAG_NAME_NAME = "NAME"
        const val ELEMENT_TAG_NAME_CHANGE = "CHANGE"
        const val ELEMENT_TAG_NAME_UNIT = "UNIT"
        const val ELEMENT_TAG_NAME_RATE = "RATE"
    }
}
