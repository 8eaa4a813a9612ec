// Stand-in for the extractor library's settings.
package extractorsetup

object ExtractorSettings {
    var downloader: downloader.Downloader? = null
    var localization: localization.RegionLocale? = null
    var contentCountry: localization.ContentRegion? = null
}
