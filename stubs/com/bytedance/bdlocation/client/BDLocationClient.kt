// Location library stand-in: its settings, and a client that takes the last known fix from
// Android's LocationManager (GPS first, then network) and its place names from Geocoder.
@file:Suppress("DEPRECATION")

package com.bytedance.bdlocation.client

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import com.bytedance.bdlocation.BDLocation
import java.io.IOException

object BDLocationConfig {
    @JvmStatic var chineseChannel = false
    @JvmStatic @set:JvmName("setIsUploadGPS") var isUploadGPS = false
    @JvmStatic var baseUrl: String? = null
    @JvmStatic var upload = false
    @JvmStatic var uploadPoi = false
    @JvmStatic var uploadInterval = 0L
    @JvmStatic var uploadMccAndSystemRegionInfo = false
    @JvmStatic var uploadBaseSite = false
    @JvmStatic var wifiNum = 0
    @JvmStatic var reportAtStart = false
    @JvmStatic var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }
}

class BDLocationException(val code: String?, message: String?) : Exception(message)

class BDLocationClient(name: String) {
    interface Callback {
        fun onLocationChanged(location: BDLocation?)

        fun onError(e: BDLocationException?)
    }

    // A last known fix is there at once: no mode or wait changes it.
    fun setLocationMode(mode: Int) = this

    fun setLocationTimeOut(timeOut: Int) = this

    fun getLocation(callback: Callback) {
        val context = BDLocationConfig.context
        val manager = context?.getSystemService(LocationManager::class.java)
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { manager?.isProviderEnabled(it) == true }
        if (providers.isEmpty()) {
            return callback.onError(BDLocationException("LOCATION_OFF", "location is off or not initialised"))
        }
        val fix = providers.firstNotNullOfOrNull { manager!!.getLastKnownLocation(it) }
            ?: return callback.onError(BDLocationException("-1", "no location fix"))
        val location = BDLocation(fix.latitude, fix.longitude)
        val address = try {
            Geocoder(context!!).getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        }
        if (address != null) {
            location.country = address.countryName
            location.countryCode = address.countryCode
            location.administrativeArea = address.adminArea
            location.city = address.locality
            location.district = address.subLocality
        }
        callback.onLocationChanged(location)
    }

    // Each fix is taken once: nothing keeps running.
    fun stopLocation() {}
}
