package com.bytedance.ttgame.module.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Application
import android.location.Address
import android.location.LocationManager
import android.os.Looper
import backend.PoiServer
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.location.api.ILocationService
import com.bytedance.ttgame.module.location.api.callback.LbsCallback
import com.bytedance.ttgame.module.location.api.model.lbs.ErrorRep
import com.bytedance.ttgame.module.location.impl.LocationService
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import g.main.SubModuleContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The host's part for the tests and the example: the POI server, a signed-in player, a device
 * with a GPS fix, its place names and the permissions, then onInit on every module found.
 */
object TestHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val locationManager: LocationManager get() = app.getSystemService(LocationManager::class.java)!!

    fun start(): LocationService {
        // start returns early when the server is already running, so points reported earlier in
        // the same JVM remain.
        PoiServer.start()
        // PoiTest clears these two values, and each start sets them back.
        GameSdkConfig.uniqueId = "player-1"
        GameSdkConfig.accessToken = "token-1"
        SdkCoreData.getInstance().config.appId = 7
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The pair is latitude, then longitude.
        moveTo(30.25 to 120.15)
        DeviceGeocoder.place = Address(Locale.US).apply {
            countryName = "China"
            countryCode = "CN"
            adminArea = "Zhejiang"
            locality = "Hangzhou"
            subLocality = "Xihu"
        }
        ModuleManager.init(SubModuleContext(app))
        return ModuleManager.getService(ILocationService::class.java) as LocationService
    }

    /** Gives the device a GPS fix at [latLng], or none. */
    @Suppress("DEPRECATION")
    fun moveTo(latLng: Pair<Double, Double>?) {
        val fix = latLng?.let {
            android.location.Location(LocationManager.GPS_PROVIDER).apply {
                latitude = it.first
                longitude = it.second
                time = System.currentTimeMillis()
            }
        }
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Starts one call as a game would and runs the main looper; returns its first answer. */
    fun <T> call(start: (LbsCallback<T>) -> Unit): Any? {
        // A thread-safe queue, since answers may come from a thread other than the test's.
        val answers = LinkedBlockingQueue<Any>()
        start(object : LbsCallback<T> {
            override fun onSuccess(result: T) {
                answers.add(result)
            }

            override fun onFailed(error: ErrorRep) {
                answers.add(error)
            }
        })
        // idle runs the tasks already posted to the main looper. poll then waits up to 10 s and
        // gives null when nothing answered, and any later answers are dropped.
        shadowOf(Looper.getMainLooper()).idle()
        return answers.poll(10, TimeUnit.SECONDS)
    }
}
