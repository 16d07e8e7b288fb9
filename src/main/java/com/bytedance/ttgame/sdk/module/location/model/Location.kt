package com.bytedance.ttgame.sdk.module.location.model

/**
 * A location as the SDK hands it to the game: position, place names and their GeoName ids.
 */
data class Location(
    var country: String? = null,
    var countryCode: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var isDisputed: Boolean = false,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var countryAsci: String? = null,
    var provinceAsci: String? = null,
    var cityAsci: String? = null,
    var districtAsci: String? = null,
    var countryGeoNameId: Long = 0,
    var administrativeAreaGeoNameId: Long = 0,
    var cityGeoNameId: Long = 0,
    var districtGeoNameId: Long = 0,
)
