package com.bytedance.ttgame.module.location.api.model.lbs

import com.bytedance.ttgame.sdk.module.location.model.Location

/** A failed call: the module's error code and what went wrong. */
data class ErrorRep(val code: Int, val message: String?)

/** A call that succeeded with nothing to return but the server's code and message. */
data class NoDataResult(val code: Int, val message: String?)

data class LocationDataResult(val code: Int, val location: Location)

/** The backend's answer: code 0 on success, otherwise a code and a message. */
class Response<T> {
    @JvmField var code = 0
    @JvmField var message: String? = null
    @JvmField var data: T? = null
}

/** What a search found, nearest first. */
data class NearPoiDataResult(val points: List<NearPoi>)

/** A point a search found, with its distance in metres from the search position. */
data class NearPoi(
    val primaryKey: String,
    val properties: Map<String, String>?,
    val longitude: Double,
    val latitude: Double,
    val distance: Double,
)

/** Keeps only the points whose property [key] equals [value]. */
data class PoiFilter(val key: String, val value: String)
