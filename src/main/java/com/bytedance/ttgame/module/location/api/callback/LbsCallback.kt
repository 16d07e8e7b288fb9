package com.bytedance.ttgame.module.location.api.callback

import com.bytedance.ttgame.module.location.api.model.lbs.ErrorRep

/**
 * Answers one location call: onSuccess with its result, or onFailed with an error code.
 */
interface LbsCallback<T> {
    fun onSuccess(result: T)

    fun onFailed(error: ErrorRep)
}
