package com.bytedance.ttgame.module.location

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder in the tests (robolectric.properties): every Geocoder answers [place]. */
@Implements(Geocoder::class)
class DeviceGeocoder {
    @Implementation
    @Suppress("UNUSED_PARAMETER")
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int) = listOfNotNull(place)

    companion object {
        var place: Address? = null
    }
}
