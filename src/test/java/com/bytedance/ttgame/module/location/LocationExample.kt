/*
 * Runs the four callback calls once each, in a game's order: fix the location, report a point,
 * search near it, delete it. Nothing is asserted. Each line prints TestHost.call's first answer: a
 * result, an ErrorRep, or null when none came within ten seconds.
 */
package com.bytedance.ttgame.module.location

import com.bytedance.ttgame.module.location.api.model.lbs.LocationDataResult
import com.bytedance.ttgame.module.location.api.model.lbs.NearPoiDataResult
import com.bytedance.ttgame.module.location.api.model.lbs.NoDataResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host starts the module on a Robolectric device, then a game uses it:
 * mvn -B -ntp test -Dtest=LocationExample
 */
@RunWith(RobolectricTestRunner::class)
class LocationExample {
    @Test
    fun run() {
        val service = TestHost.start()
        val activity = TestHost.activity()
        println("current location: " + TestHost.call<LocationDataResult> { service.requestAndUpdateCurrentLocation(activity, it) })
        println("report: " + TestHost.call<NoDataResult> { service.reportPoiData(activity, "example", "home", mapOf("name" to "home"), it) })
        println("near: " + TestHost.call<NearPoiDataResult> { service.getNearPoiData(activity, "example", 1000.0, 1000.0, 10, null, it) })
        println("delete: " + TestHost.call<NoDataResult> { service.deletePoiPoint("example", listOf("home"), it) })
    }
}
