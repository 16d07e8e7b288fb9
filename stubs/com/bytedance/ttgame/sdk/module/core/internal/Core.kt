// Host stand-ins: the SDK core's server address, sign-in and app config, which the host sets.
package com.bytedance.ttgame.sdk.module.core.internal

object ChannelConstants {
    /** The system property gsdk.server.url, by default this machine's loopback address. */
    @JvmField
    val GSDK_SERVER_URL: String = System.getProperty("gsdk.server.url", "http://127.0.0.1:18480/")
}

object GameSdkConfig {
    @JvmStatic var uniqueId: String? = null
    @JvmStatic var accessToken: String? = null
}

class SdkCoreData {
    val config = Config()

    class Config {
        @JvmField var appId = 0
    }

    companion object {
        private val instance = SdkCoreData()

        @JvmStatic
        fun getInstance() = instance
    }
}
