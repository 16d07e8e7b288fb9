/*
 * Checks what onInit leaves after TestHost.start: the service registered with ModuleManager, and
 * the location library's flags reset with its base URL and context set. It then checks that a
 * later settings update turns GPS upload on.
 */
package com.bytedance.ttgame.module.location

import com.bytedance.bdlocation.client.BDLocationConfig
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.location.api.ILocationService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import g.main.atj
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun onInitSetsUpLocationService() {
        // Both flags start true, so the false values afterwards show onInit writing them rather
        // than defaults.
        BDLocationConfig.isUploadGPS = true
        BDLocationConfig.chineseChannel = true

        val service = TestHost.start()

        assertSame(service, ModuleManager.getService(ILocationService::class.java))
        assertFalse(BDLocationConfig.isUploadGPS)
        assertFalse(BDLocationConfig.chineseChannel)
        assertEquals(ChannelConstants.GSDK_SERVER_URL, BDLocationConfig.baseUrl)
        assertSame(TestHost.app, BDLocationConfig.context)
        // A report_gps of 1 under locationsdk is what turns isUploadGPS back on.
        atj.aYt.update(SettingsData(JSONObject("""{"locationsdk": {"report_gps": 1}}""")))
        assertTrue(BDLocationConfig.isUploadGPS)
    }
}
