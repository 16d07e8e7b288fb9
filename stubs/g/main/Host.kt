// Host stand-ins: the SDK's main part as the module sees it: start-up, settings, the location
// that the host holds, and the HTTP callback and response of its network layer.
package g.main

import android.content.Context
import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.sdk.module.location.model.Location

class SubModuleContext(val appContext: Context)

class Bootstrap {
    /** The host's own set-up; nothing of it reaches this module. */
    fun setup(context: Context, debug: Boolean) {}

    companion object {
        @JvmField
        val instance = Bootstrap()
    }
}

/** The settings service: keeps listeners and hands them each settings update. */
class atj {
    private val listeners = mutableListOf<(Any?) -> Unit>()

    fun a(listener: (Any?) -> Unit) {
        listeners += listener
    }

    fun update(settings: Any?) = listeners.forEach { it(settings) }

    companion object {
        @JvmField
        val aYt = atj()
    }
}

/** The location by IP and the location info that the host holds, and whether it shares GeoName ids. */
object avy {
    @JvmField var locationByIp: Location? = null
    @JvmField var locationInfo: Location? = null
    @JvmField var geoNameIds = false

    @JvmStatic fun cH(context: Context) = locationByIp

    @JvmStatic fun cJ(context: Context) = locationInfo

    @JvmStatic fun GS() = geoNameIds
}

interface akp<T> {
    fun a(call: Call<T>, response: ali<T>)

    fun a(call: Call<T>, throwable: Throwable)
}

class ali<T>(private val response: retrofit2.Response<T>) {
    fun isSuccessful() = response.isSuccessful

    fun BU() = response.code()

    fun BW(): T? = response.body()
}
