// Location library stand-in: a fix with the place names that Android's Geocoder gave for it.
package com.bytedance.bdlocation

class BDLocation(val latitude: Double, val longitude: Double) {
    var country: String? = null
    var countryCode: String? = null
    var administrativeArea: String? = null
    var city: String? = null
    var district: String? = null

    // Nothing on the device gives these: they stay unset.
    @get:JvmName("getIsDisputed") val isDisputed = false
    val countryAsciName: String? = null
    val subdivisionAsciName: String? = null
    val cityAsciName: String? = null
    val districtAsciName: String? = null
    val countryId = 0L
    val subdivisionId = 0L
    val cityId = 0L
    val districtId = 0L
}
