/*
 * Declares the location calls a game makes on the module. The two Location getters return a value
 * directly, and each other call except initLocationSDK answers through its LbsCallback, with
 * onSuccess or onFailed. The POI calls work on named data sets on the backend described in
 * Requests.kt.
 */
package com.bytedance.ttgame.module.location.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.module.location.api.callback.LbsCallback;
import com.bytedance.ttgame.module.location.api.model.lbs.LocationDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.NearPoiDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.NoDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.PoiFilter;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import java.util.List;
import java.util.Map;

/**
 * The location module's service, as the host hands it to the game.
 */
public interface ILocationService {
    void initLocationSDK(Application application);

    void requestAndUpdateCurrentLocation(Activity activity, LbsCallback<LocationDataResult> callback);

    Location getLocationByIp(Context context);

    Location getLocationInfo(Context context);

    void reportPoiData(Activity activity, String dataSet, String primaryKey, Map<String, String> properties, LbsCallback<NoDataResult> callback);

    void getNearPoiData(Activity activity, String dataSet, double searchRadius, double searchRange, int searchLimit, List<PoiFilter> filters, LbsCallback<NearPoiDataResult> callback);

    void deletePoiPoint(String dataSet, List<String> primaryKeys, LbsCallback<NoDataResult> callback);
}
