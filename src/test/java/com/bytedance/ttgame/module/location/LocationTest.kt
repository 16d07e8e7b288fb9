/*
 * Checks requestAndUpdateCurrentLocation, the settings listener, the two host getters and how
 * library errors map to ErrorRep, each against a fresh TestHost.start. Failures are steered
 * through Robolectric shadows of permissions and the LocationManager.
 */
package com.bytedance.ttgame.module.location

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.location.LocationManager
import com.bytedance.bdlocation.client.BDLocationConfig
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.module.location.api.model.lbs.ErrorRep
import com.bytedance.ttgame.module.location.api.model.lbs.LocationDataResult
import com.bytedance.ttgame.module.location.impl.LocationService
import com.bytedance.ttgame.sdk.module.location.model.Location
import g.main.atj
import g.main.avy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private lateinit var service: LocationService

    @Before
    fun start() {
        service = TestHost.start()
    }

    private fun currentLocation() =
        TestHost.call<LocationDataResult> { service.requestAndUpdateCurrentLocation(TestHost.activity(), it) }

    @Test
    fun currentLocationComesFromTheFixAndItsPlaceNames() {
        val expected = Location(
            country = "China", countryCode = "CN", province = "Zhejiang", city = "Hangzhou", district = "Xihu",
            latitude = 30.25, longitude = 120.15)
        assertEquals(LocationDataResult(0, expected), currentLocation())
    }

    @Test
    fun settingsApplyOnlyTheKeysPresent() {
        // Non-default starting values let the asserts tell applied keys from absent ones.
        // report_at_start sets upload, report_interval_seconds 60 sets uploadInterval, and
        // wifiNum, which is not in the JSON, stays 3.
        BDLocationConfig.wifiNum = 3
        BDLocationConfig.upload = false
        atj.aYt.update(SettingsData(JSONObject("""{"locationsdk": {"report_at_start": 1, "report_interval_seconds": 60}}""")))
        assertEquals(true, BDLocationConfig.upload)
        assertEquals(60L, BDLocationConfig.uploadInterval)
        assertEquals(3, BDLocationConfig.wifiNum)

        // Settings with no locationsdk object change nothing.
        atj.aYt.update(SettingsData(JSONObject("""{"other": {"report_at_start": 0}}""")))
        assertEquals(true, BDLocationConfig.upload)
    }

    @Test
    fun locationByIpAndInfoAreTheHosts() {
        avy.locationByIp = Location(city = "Shanghai")
        avy.locationInfo = Location(city = "Beijing")
        // assertSame: the service is expected to hand back avy's own objects, not copies.
        assertSame(avy.locationByIp, service.getLocationByIp(TestHost.app))
        assertSame(avy.locationInfo, service.getLocationInfo(TestHost.app))
    }

    @Test
    @Suppress("DEPRECATION")
    fun deniedPermissionFailsWithoutALocationRequest() {
        shadowOf(TestHost.app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = TestHost.activity()
        val answer = TestHost.call<LocationDataResult> {
            service.requestAndUpdateCurrentLocation(activity, it)
            // Robolectric shows no dialog, so the test answers for the system through the fragment
            // the permission util added under its TAG.
            val fragment = activity.fragmentManager.findFragmentByTag("LocationPermissionUtil")
            fragment.onRequestPermissionsResult(1, arrayOf(), intArrayOf(PERMISSION_DENIED))
        }
        assertEquals(-211001, (answer as ErrorRep).code)
    }

    @Test
    fun libraryErrorsKeepNumericCodesOnly() {
        TestHost.moveTo(null)
        assertEquals(ErrorRep(-1, "no location fix"), currentLocation())

        shadowOf(TestHost.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(TestHost.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertEquals(ErrorRep(-211005, "location is off or not initialised"), currentLocation())
    }
}
