// Stand-in for the extractor library's locales.
package localization

class RegionLocale(private val country: String, private val language: String) {
    fun getCountryCode() = country
    fun getLanguageCode() = language
}

class ContentRegion(val code: String) {
    companion object { val DEFAULT = ContentRegion("US") }
}
