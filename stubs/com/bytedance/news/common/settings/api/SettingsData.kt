// Host stand-in: the app settings that the host's settings service hands to its listeners.
package com.bytedance.news.common.settings.api

import org.json.JSONObject

class SettingsData(val appSettings: JSONObject)
