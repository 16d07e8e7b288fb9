package com.bytedance.ttgame.module.location

import android.app.Activity
import android.location.LocationManager
import backend.PoiServer
import com.bytedance.ttgame.module.location.api.model.lbs.ErrorRep
import com.bytedance.ttgame.module.location.api.model.lbs.NearPoiDataResult
import com.bytedance.ttgame.module.location.api.model.lbs.NoDataResult
import com.bytedance.ttgame.module.location.api.model.lbs.PoiFilter
import com.bytedance.ttgame.module.location.impl.LocationService
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoiTest {
    private lateinit var service: LocationService
    private lateinit var activity: Activity

    @Before
    fun start() {
        service = TestHost.start()
        activity = TestHost.activity()
    }

    /**
     * A report places the point at the device's current fix, so calling moveTo between reports
     * spreads the points apart.
     */
    private fun report(dataSet: String, key: String, kind: String) =
        TestHost.call<NoDataResult> { service.reportPoiData(activity, dataSet, key, mapOf("kind" to kind), it) }

    /**
     * Searches from the current fix with a 5000 m radius and a searchRange of 0.0.
     */
    private fun near(dataSet: String, limit: Int = 10, filters: List<PoiFilter>? = null) =
        TestHost.call<NearPoiDataResult> { service.getNearPoiData(activity, dataSet, 5000.0, 0.0, limit, filters, it) }

    private fun delete(dataSet: String, vararg keys: String) =
        TestHost.call<NoDataResult> { service.deletePoiPoint(dataSet, keys.toList(), it) }

    /**
     * The casts fail the test when the other kind of answer came back.
     */
    private fun keys(result: Any?) = (result as NearPoiDataResult).points.map { it.primaryKey }

    private fun codes(vararg answers: Any?) = answers.map { (it as ErrorRep).code to it.message }

    @Test
    fun reportSearchAndDelete() {
        assertEquals(NoDataResult(0, "success"), report("shops", "far", "cafe"))
        // far was reported at 30.25, 120.15 and near at 30.26, 120.15. Seen from 30.26, they lie 0
        // m and about 6,371,000 × 0.01 × π/180 ≈ 1112 m away, which gives the order near, far.
        TestHost.moveTo(30.26 to 120.15)
        report("shops", "near", "bar")

        val found = near("shops") as NearPoiDataResult
        assertEquals(listOf("near", "far"), keys(found))
        // 0.01 degree of latitude apart: longitude and latitude reach the backend unswapped.
        assertEquals(1112.0, found.points[1].distance, 1.0)
        assertEquals(listOf("far"), keys(near("shops", filters = listOf(PoiFilter("kind", "cafe")))))
        // A limit of 1 keeps only the nearest point.
        assertEquals(listOf("near"), keys(near("shops", limit = 1)))

        assertEquals(NoDataResult(0, "success"), delete("shops", "near"))
        assertEquals(listOf("far"), keys(near("shops")))
    }

    @Test
    fun emptyArgumentsFailFirst() {
        val expected = listOf(
            -211007 to "dataSet or primaryKey should not be empty",
            -211007 to "dataSet should not be empty",
            -211007 to "dataSet and primaryKeys should not be empty")
        // With the server stopped, getting these codes rather than -211003 shows the checks run
        // before any request. A delete with no keys counts as empty.
        PoiServer.stop()
        try {
            assertEquals(expected, codes(report("shops", "", "bar"), near(""), delete("shops")))
        } finally {
            PoiServer.start()
        }
    }

    @Test
    fun notSignedIn() {
        // An empty uniqueId counts as not signed in.
        GameSdkConfig.uniqueId = ""
        assertEquals(List(3) { -211004 to "please login" }, codes(report("shops", "a", "bar"), near("shops"), delete("shops", "a")))
    }

    @Test
    fun gpsOff() {
        shadowOf(TestHost.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // delete, which takes no Activity, is left out here.
        assertEquals(List(2) { -211002 to "please open gps" }, codes(report("shops", "a", "bar"), near("shops")))
    }

    @Test
    fun refusedRequestsJoinTheServersCodeAndMessage() {
        GameSdkConfig.accessToken = null
        val expected = listOf(-211006, -211008, -211009).map { it to "1001access token required" }
        assertEquals(expected, codes(report("shops", "a", "bar"), near("shops"), delete("shops", "a")))
    }

    @Test
    fun backendNotAnswering() {
        PoiServer.stop()
        try {
            val expected = List(3) { -211003 to "network abnormal,request failed" }
            assertEquals(expected, codes(report("shops", "a", "bar"), near("shops"), delete("shops", "a")))
        } finally {
            PoiServer.start()
        }
    }
}
