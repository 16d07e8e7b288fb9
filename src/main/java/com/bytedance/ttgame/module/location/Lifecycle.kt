/*
 * Module lifecycle hook that, on init, keeps the sub-module context in a static field, sets up
 * Bootstrap, then starts the location SDK with the application.
 */
package com.bytedance.ttgame.module.location

import android.app.Application

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.location.api.ILocationService
import com.bytedance.ttgame.module.location.impl.LocationService

import g.main.Bootstrap
import g.main.SubModuleContext

class Lifecycle : ModuleLifecycle {

    companion object {
        /**
         * Exposed as a plain static field for Java callers; it stays null until onInit first runs.
         */
        @JvmField
        var moduleContext: SubModuleContext? = null
    }

    override fun onInit(subModuleContext: SubModuleContext) {
        moduleContext = subModuleContext
        Bootstrap.instance.setup(subModuleContext.appContext, true)
        (ModuleManager.getService(ILocationService::class.java) as LocationService).initLocationSDK(
            subModuleContext.appContext as Application)
    }
}
