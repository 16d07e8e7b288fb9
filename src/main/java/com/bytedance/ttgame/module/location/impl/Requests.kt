/*
 * Describes the POI backend for Retrofit as three POST endpoints. Each takes one request body and
 * gives the host's Call of a Response. The paths have no leading slash, so Retrofit appends them
 * to the base URL's path. Every body carries dataSet, appId and a nullable accessToken.
 */
package com.bytedance.ttgame.module.location.impl

import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.module.location.api.model.lbs.NearPoiDataResult
import com.bytedance.ttgame.module.location.api.model.lbs.PoiFilter
import com.bytedance.ttgame.module.location.api.model.lbs.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The POI backend's HTTP interface, relative to GSDK_SERVER_URL. */
interface Request {
    @POST("lbs/poi/report")
    fun reportPOIData(@Body request: ReportDataRequest): Call<Response<Any>>

    @POST("lbs/poi/near")
    fun getPOIDataList(@Body request: GetNearRequest): Call<Response<NearPoiDataResult>>

    @POST("lbs/poi/delete")
    fun deletePOIData(@Body request: DelDataRequest): Call<Response<Any>>
}

/**
 * Longitude comes first here, the opposite of TestHost.moveTo's latitude-then-longitude pair, so
 * positional construction must keep this order.
 */
class LatLng(val longitude: Double, val latitude: Double)

class Point(val primaryKey: String, val properties: Map<String, String>?, val location: LatLng)

class ReportDataRequest(val dataSet: String, val appId: Int, val accessToken: String?, val points: List<Point>)

class GetNearRequest(
    val dataSet: String,
    val appId: Int,
    val accessToken: String?,
    val searchRange: Double,
    val searchRadius: Double,
    val searchLimit: Int,
    val location: LatLng,
    val filters: List<PoiFilter>?,
)

class DelDataRequest(val dataSet: String, val appId: Int, val accessToken: String?, val primaryKeys: List<String>)
