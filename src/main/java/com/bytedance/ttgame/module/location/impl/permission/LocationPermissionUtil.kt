/*
 * Gets runtime permissions for a caller that has only an Activity. The companion's a checks them
 * first. Only when one is missing does it ask through a view-less PermissionFragment, whose result
 * callback removes it and answers the same listener.
 */
@file:Suppress("DEPRECATION")

package com.bytedance.ttgame.module.location.impl.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager

class LocationPermissionUtil {
    companion object a {
        private const val TAG = "LocationPermissionUtil"

        /**
         * Answers the listener true at once when every permission is granted; otherwise asks the
         * system through a headless fragment and answers with its result.
         */
        fun a(activity: Activity, permissions: Array<String>, listener: (Boolean, Array<String>) -> Unit) {
            // An empty array passes all, so the listener hears true with no request made.
            if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                listener(true, permissions)
                return
            }
            val fragment = PermissionFragment()
            fragment.listener = listener
            // commitNow attaches the fragment before requestPermissions, which throws on a
            // fragment that is not attached.
            activity.fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
            fragment.requestPermissions(permissions, 1)
        }
    }

    class PermissionFragment : Fragment() {
        var listener: ((Boolean, Array<String>) -> Unit)? = null

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            fragmentManager.beginTransaction().remove(this).commit()
            // An empty result, as after an interrupted request, counts as a denial.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            listener?.invoke(granted, permissions)
        }
    }
}
