// Host stand-in: the SDK's module registry. It finds modules and services through
// java.util.ServiceLoader (META-INF/services), keeps one instance per type, and starts modules.
package com.bytedance.ttgame.framework.module.spi

import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.network.RetrofitService
import g.main.SubModuleContext
import java.util.ServiceLoader

interface ModuleLifecycle {
    fun onInit(subModuleContext: SubModuleContext)
}

object ModuleManager {
    private val services = HashMap<Class<*>, Any>(mapOf(IRetrofitService::class.java to RetrofitService()))

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(type: Class<T>): T =
        services.getOrPut(type) { ServiceLoader.load(type, type.classLoader).first()!! } as T

    /** What the host does at start: onInit on every module it finds. */
    fun init(context: SubModuleContext) =
        ServiceLoader.load(ModuleLifecycle::class.java, ModuleLifecycle::class.java.classLoader).forEach { it.onInit(context) }
}
