/*
 * Wraps a location library client and a retrofit backend so a game can get its current location
 * and store, search and delete points of interest. The POI report and search calls all follow one
 * gated chain: validate arguments, ask for permissions through checkGPSPermission, require GPS to
 * be on, require a logged-in unique id, fetch a fix with the ct overload of getLocationPoint, then
 * send the request. Location results and errors are posted to the main thread, while HTTP outcomes
 * go straight back through the LbsCallback. initLocationSDK sets library defaults and registers
 * requestLocationSetting, whose callback may later override them from remote settings.
 */
package com.bytedance.ttgame.module.location.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.bdlocation.BDLocation;
import com.bytedance.bdlocation.client.BDLocationClient;
import com.bytedance.bdlocation.client.BDLocationConfig;
import com.bytedance.bdlocation.client.BDLocationException;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.IRetrofit;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.location.api.ILocationService;
import com.bytedance.ttgame.module.location.api.callback.LbsCallback;
import com.bytedance.ttgame.module.location.api.model.lbs.ErrorRep;
import com.bytedance.ttgame.module.location.api.model.lbs.LocationDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.NearPoiDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.NoDataResult;
import com.bytedance.ttgame.module.location.api.model.lbs.PoiFilter;
import com.bytedance.ttgame.module.location.api.model.lbs.Response;
import com.bytedance.ttgame.module.location.impl.permission.LocationPermissionUtil;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.location.model.Location;

import g.main.akp;
import g.main.ali;
import g.main.atj;
import g.main.avy;
import g.optional.location.ct;
import g.optional.location.cu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LocationService implements ILocationService {
    /**
     * Built once per LocationService instance against GSDK_SERVER_URL; every network call creates
     * its Request service from this shared instance.
     */
    IRetrofit retrofit = ModuleManager.INSTANCE.getService(IRetrofitService.class)
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL);
    /**
     * Passed unchanged to setLocationTimeOut by both getLocationPoint overloads.
     */
    private static final int LOCATION_TIMEOUT = 30000;
    /**
     * Name of the JSON object that requestLocationSetting reads from the app settings.
     */
    public static final String KEY = "locationsdk";
    public static String TAG= "LocationService";

    // requestLocationSetting
    public static final String SETTINGS_ID = "locationsdk";

    /**
     * Keys read inside that object; each is applied only when present, so absent keys leave the
     * library's current value in place.
     */
    public static final String REPORT_DEVICE_INFO_AT_START = "report_device_info_at_start";
    public static final String REPORT_GPS = "report_gps";
    public static final String REPORT_WIFI_MAX = "report_wifi_max";
    public static final String REPORT_BSS_MAX = "report_bss_max";
    public static final String REPORT_DEVICE_INFO = "report_device_info";
    public static final String REPORT_INTERVAL_SECONDS = "report_interval_seconds";
    public static final String REPORT_POI_MAX = "report_poi_max";
    public static final String REPORT_AT_START = "report_at_start";

    @Override
    public void initLocationSDK(Application application) {
        // These defaults are applied before the settings callback is registered and before init,
        // so a later settings payload with report_gps can still turn GPS upload back on.
        BDLocationConfig.setChineseChannel(false);
        BDLocationConfig.setIsUploadGPS(false);
        BDLocationConfig.setBaseUrl(ChannelConstants.GSDK_SERVER_URL);
        requestLocationSetting();
        BDLocationConfig.init(application);
    }

    @Override
    public void requestAndUpdateCurrentLocation(Activity activity, LbsCallback<LocationDataResult> callback) {
        // The permission set depends on the API level, and the location fetch starts only from
        // inside the permission result callback.
        String[] permissions = getLocationPermissions();
        LocationPermissionUtil.a.a(activity, permissions,
                (granted, perm) -> {
                    // A denial reports -211001 and never starts a location request.
                    if (granted) {
                        getLocationPoint(callback);
                    } else {
                        callback.onFailed(new ErrorRep(-211001, "please enable gps-related permissions, includes READ_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION"));
                    }
                    // The permission listener must return a value, and nothing reads it.
                    return null;
                });
    }

    /**
     * On API 28 or later the array also holds ACCESS_COARSE_LOCATION, three entries instead of
     * two; the same array backs both permission entry points.
     */
    private String[] getLocationPermissions() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= 28) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return permissions;
    }

    /**
     * Both lookups hand the context to avy and return its result as is, with no permission, GPS or
     * login checks here.
     */
    @Override
    public Location getLocationByIp(Context context) {
        return avy.cH(context);
    }

    @Override
    public Location getLocationInfo(Context context) {
        return avy.cJ(context);
    }

    @Override
    public void reportPoiData(Activity activity, String dataSet, String primaryKey, Map<String, String> properties, LbsCallback<NoDataResult> callback) {
        // Fails fast with -211007 before any permission prompt, so an empty key never triggers a
        // location fetch.
        if (TextUtils.isEmpty(dataSet) || TextUtils.isEmpty(primaryKey)) {
            callback.onFailed(new ErrorRep(-211007, "dataSet or primaryKey should not be empty"));
            return;
        }
        // Each failed gate reports its own code and stops the chain: -211001 permission, -211002
        // GPS off, -211004 not logged in, -211005 no fix.
        checkGPSPermission(activity, new cu() {
            @Override
            public void a() {
                if (isGPSOff(activity)) {
                    callback.onFailed(new ErrorRep(-211002, "please open gps"));
                    return;
                }
                // An empty unique id is treated as not logged in; the access token sent below is
                // not checked separately.
                if (TextUtils.isEmpty(GameSdkConfig.getUniqueId())) {
                    callback.onFailed(new ErrorRep(-211004, "please login"));
                    return;
                }
                getLocationPoint(new ct() {
                    @Override
                    public void a(BDLocation location) {
                        List<Point> points = new ArrayList<>();
                        // The report always carries exactly one point, the device's current fix,
                        // with LatLng built longitude first.
                        points.add(new Point(primaryKey, properties, new LatLng(location.getLongitude(), location.getLatitude())));
                        // appId comes from the core SDK config and the token from GameSdkConfig,
                        // both read at send time rather than when the call began.
                        ReportDataRequest request = new ReportDataRequest(dataSet, SdkCoreData.getInstance().getConfig().appId, GameSdkConfig.getAccessToken(), points);
                        Request service = retrofit.create(Request.class);
                        service.reportPOIData(request)
                                .enqueue(new akp<Response<Object>>() {
                                    @Override
                                    public void a(Call<Response<Object>> call, ali<Response<Object>> response) {
                                        // Non-successful HTTP results map to -211006 before the
                                        // response body is examined.
                                        if (response == null || !response.isSuccessful()) {
                                            callback.onFailed(new ErrorRep(-211006, "report data failed,http status:" + response.BU()));
                                            return;
                                        }
                                        // Success depends on the response code being 0; the
                                        // server's code and message are passed back inside
                                        // NoDataResult.
                                        if (response.BW().code == 0) {
                                            callback.onSuccess(new NoDataResult(response.BW().code, response.BW().message));
                                        } else {
                                            // The int code and message are concatenated with no
                                            // separator, so code 1001 with message "bad" yields
                                            // the text "1001bad".
                                            callback.onFailed(new ErrorRep(-211006, response.BW().code + response.BW().message));
                                        }
                                    }

                                    @Override
                                    public void a(Call<Response<Object>> call, Throwable th) {
                                        // Transport failures such as timeouts or no connection all
                                        // collapse to -211003.
                                        callback.onFailed(new ErrorRep(-211003, "network abnormal,request failed"));
                                    }
                                });
                    }

                    @Override
                    public void a(String message) {
                        // The text from the location callback is appended, for example "get
                        // location failed:null" when the error object was null.
                        callback.onFailed(new ErrorRep(-211005, "get location failed:" + message));
                    }
                });
            }

            @Override
            public void b() {
                // Reached when the permission result is a denial.
                callback.onFailed(new ErrorRep(-211001, "please enable gps-related permissions, includes READ_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION"));
            }
        });
    }

    /**
     * Hands the raw fix, or a failure message, to a ct; used by the POI report and search flows,
     * which need only coordinates.
     */
    private void getLocationPoint(ct callback) {
        // A fresh client per call, so concurrent requests never share or stop each other's client.
        BDLocationClient client = new BDLocationClient("projectG-lbs");
        client
                .setLocationMode(2)
                .setLocationTimeOut(LOCATION_TIMEOUT)
                .getLocation(new BDLocationClient.Callback() {
                    @Override
                    public void onLocationChanged(@Nullable BDLocation location) {
                        // Callback code runs on the main thread, so POI requests are also enqueued
                        // from there.
                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (location == null) {
                                callback.a("get location failed");
                            } else {
                                callback.a(location);
                            }
                        });
                        // One fix per request: the client is stopped right after the first result
                        // is posted.
                        client.stopLocation();
                    }

                    @Override
                    public void onError(@Nullable BDLocationException e) {
                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (e != null) {
                                callback.a(e.getMessage());
                            } else {
                                // A null exception is reported as the literal text "null".
                                callback.a("null");
                            }
                        });
                        client.stopLocation();
                    }
                });
    }

    /**
     * Variant used by requestAndUpdateCurrentLocation; it converts the fix to the SDK Location
     * model and turns errors into ErrorRep codes.
     */
    private void getLocationPoint(LbsCallback<LocationDataResult> callback) {
        BDLocationClient client = new BDLocationClient("projectG-lbs");
        client.setLocationMode(2)
                .setLocationTimeOut(LOCATION_TIMEOUT)
                .getLocation(new BDLocationClient.Callback() {
                    @Override
                    public void onError(@Nullable BDLocationException e) {
                        // Here the client is stopped before posting, unlike the success path,
                        // which stops after posting.
                        client.stopLocation();
                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (e != null) {
                                int code = -211005;
                                // A numeric library code is passed through, so "-3" becomes
                                // ErrorRep(-3, ...); an empty or non-numeric code such as "abc"
                                // keeps -211005.
                                if (!TextUtils.isEmpty(e.getCode())) {
                                    try {
                                        code = Integer.parseInt(e.getCode());
                                    } catch (Exception ex) {
                                        // non-numeric code: keep the default
                                    }
                                }
                                callback.onFailed(new ErrorRep(code, e.getMessage()));
                            } else {
                                callback.onFailed(new ErrorRep(-211005, "get location failed"));
                            }
                        });
                    }

                    @Override
                    public void onLocationChanged(@Nullable BDLocation location) {
                        AppExecutors.getInstance().mainThread().execute(() -> {
                            if (location != null) {
                                Location loc = bdLocationToLocation(location);
                                callback.onSuccess(new LocationDataResult(0, loc));
                            } else {
                                // A null fix is reported with the network failure code -211003,
                                // not the location failure code.
                                callback.onFailed(new ErrorRep(-211003, "network abnormal,request failed"));
                            }
                        });
                        client.stopLocation();
                    }
                });
    }

    /**
     * Field-by-field copy; the administrative area and subdivision ASCII name map to the province
     * fields.
     */
    private Location bdLocationToLocation(BDLocation bdLocation) {
        Location location = new Location();
        location.setCountry(bdLocation.getCountry());
        location.setCountryCode(bdLocation.getCountryCode());
        location.setProvince(bdLocation.getAdministrativeArea());
        location.setCity(bdLocation.getCity());
        location.setDistrict(bdLocation.getDistrict());
        location.setDisputed(bdLocation.getIsDisputed());
        location.setLatitude(bdLocation.getLatitude());
        location.setLongitude(bdLocation.getLongitude());
        location.setCountryAsci(bdLocation.getCountryAsciName());
        location.setProvinceAsci(bdLocation.getSubdivisionAsciName());
        location.setCityAsci(bdLocation.getCityAsciName());
        location.setDistrictAsci(bdLocation.getDistrictAsciName());
        // The four GeoName ids are copied only when avy.GS() is true; otherwise those fields keep
        // their defaults from new Location().
        if (avy.GS()) {
            location.setCountryGeoNameId(bdLocation.getCountryId());
            location.setAdministrativeAreaGeoNameId(bdLocation.getSubdivisionId());
            location.setCityGeoNameId(bdLocation.getCityId());
            location.setDistrictGeoNameId(bdLocation.getDistrictId());
        }
        return location;
    }

    /**
     * Same gate chain as reportPoiData, but it sends a search around the current fix and returns
     * the server's NearPoiDataResult payload.
     */
    @Override
    public void getNearPoiData(Activity activity, String dataSet, double searchRadius, double searchRange, int searchLimit, List<PoiFilter> filters, LbsCallback<NearPoiDataResult> callback) {
        // Only dataSet is validated; radius, range, limit and filters are forwarded without
        // checks.
        if (TextUtils.isEmpty(dataSet)) {
            callback.onFailed(new ErrorRep(-211007, "dataSet should not be empty"));
            return;
        }
        checkGPSPermission(activity, new cu() {
            @Override
            public void a() {
                if (isGPSOff(activity)) {
                    callback.onFailed(new ErrorRep(-211002, "please open gps"));
                    return;
                }
                if (TextUtils.isEmpty(GameSdkConfig.getUniqueId())) {
                    callback.onFailed(new ErrorRep(-211004, "please login"));
                    return;
                }
                getLocationPoint(new ct() {
                    @Override
                    public void a(BDLocation location) {
                        // The filters list goes into the request as passed, with no null check.
                        GetNearRequest request = new GetNearRequest(dataSet, SdkCoreData.getInstance().getConfig().appId, GameSdkConfig.getAccessToken(),
                                searchRange, searchRadius, searchLimit, new LatLng(location.getLongitude(), location.getLatitude()), filters);
                        Request service = retrofit.create(Request.class);
                        service.getPOIDataList(request).enqueue(new akp<Response<NearPoiDataResult>>() {
                            @Override
                            public void a(Call<Response<NearPoiDataResult>> call, ali<Response<NearPoiDataResult>> response) {
                                if (response == null || !response.isSuccessful()) {
                                    // HTTP and body failures both map to -211008; transport
                                    // failures map to -211003 as elsewhere.
                                    callback.onFailed(new ErrorRep(-211008, "get near poi data failed,http status:" + response.BU()));
                                    return;
                                }
                                if (response.BW().code == 0) {
                                    // On code 0 the caller receives the response's data object
                                    // directly, with no wrapping.
                                    callback.onSuccess(response.BW().data);
                                } else {
                                    callback.onFailed(new ErrorRep(-211008, response.BW().code + response.BW().message));
                                }
                            }

                            @Override
                            public void a(Call<Response<NearPoiDataResult>> call, Throwable th) {
                                callback.onFailed(new ErrorRep(-211003, "network abnormal,request failed"));
                            }
                        });
                    }

                    @Override
                    public void a(String message) {
                        callback.onFailed(new ErrorRep(-211005, "get location failed:" + message));
                    }
                });
            }

            @Override
            public void b() {
                callback.onFailed(new ErrorRep(-211001, "please enable gps-related permissions, includes READ_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION"));
            }
        });
    }

    /**
     * Unlike report and search, deletion needs no permission, GPS or location fix, only arguments
     * and a login.
     */
    @Override
    public void deletePoiPoint(String dataSet, List<String> primaryKeys, LbsCallback<NoDataResult> callback) {
        // A null or empty key list is rejected with -211007 before any network work.
        if (TextUtils.isEmpty(dataSet) || primaryKeys == null || primaryKeys.size() <= 0) {
            callback.onFailed(new ErrorRep(-211007, "dataSet and primaryKeys should not be empty"));
            return;
        }
        if (TextUtils.isEmpty(GameSdkConfig.getUniqueId())) {
            callback.onFailed(new ErrorRep(-211004, "please login"));
            return;
        }
        // All primary keys go into one request, so the server applies them in a single call.
        DelDataRequest request = new DelDataRequest(dataSet, SdkCoreData.getInstance().getConfig().appId,
                GameSdkConfig.getAccessToken(), primaryKeys);
        Request service = retrofit.create(Request.class);
        service.deletePOIData(request).enqueue(new akp<Response<Object>>() {
            @Override
            public void a(Call<Response<Object>> call, ali<Response<Object>> response) {
                if (response == null || !response.isSuccessful()) {
                    callback.onFailed(new ErrorRep(-211009, "delete poi data failed,http status:" + response.BU()));
                    return;
                }
                // Code 0 counts as success; any other code fails with -211009, joining code and
                // message as in reportPoiData.
                if (response.BW().code == 0) {
                    callback.onSuccess(new NoDataResult(response.BW().code, response.BW().message));
                } else {
                    callback.onFailed(new ErrorRep(-211009, response.BW().code + response.BW().message));
                }
            }

            @Override
            public void a(Call<Response<Object>> call, Throwable th) {
                callback.onFailed(new ErrorRep(-211003, "network abnormal,request failed"));
            }
        });
    }

    /**
     * Answers whether GPS is off: true when the GPS provider is disabled, even when network
     * location could still work.
     */
    private boolean isGPSOff(Activity activity) {
        // Takes the activity only to reach the system LocationManager.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Turns the permission result into cu calls: a() after a grant, b() after a denial, so the
     * report and search flows continue only from a().
     */
    private void checkGPSPermission(Activity activity, cu callback) {
        String[] permissions = getLocationPermissions();
        LocationPermissionUtil.a.a(activity, permissions,
                (granted, perm) -> {
                    if (granted) {
                        callback.a();
                    } else {
                        callback.b();
                    }
                    return null;
                });
    }

    /**
     * Registers a callback with atj.aYt that maps the remote locationsdk settings onto
     * BDLocationConfig.
     */
    private void requestLocationSetting() {
        atj.aYt.a(result -> {
            SettingsData settings = (SettingsData)result;

            // No settings object means nothing is changed and the defaults from initLocationSDK
            // stay.
            if (settings == null) {
                return null;
            }

            try {
                // getJSONObject throws JSONException when the key is missing or is not an object,
                // so that case ends in the catch below, not in the null check.
                JSONObject locationSetting =
                        settings.getAppSettings().getJSONObject(KEY);
                if (locationSetting == null) {
                    return null;
                }
                Timber.tag(TAG).i(locationSetting.toString());

                // Flag keys compare optInt to 1, so 0, any other number, or a value that is not a
                // number all give false.
                if (locationSetting.has(REPORT_AT_START)) {
                    BDLocationConfig.setUpload(locationSetting.optInt(REPORT_AT_START) == 1);
                }

                if (locationSetting.has(REPORT_POI_MAX)) {
                    BDLocationConfig.setUploadPoi(locationSetting.optInt(REPORT_POI_MAX) == 1);
                }

                if (locationSetting.has(REPORT_INTERVAL_SECONDS)) {
                    // Interval and Wi-Fi count are passed as raw numbers, not flags; a value
                    // optLong or optInt cannot read becomes 0.
                    BDLocationConfig.setUploadInterval(locationSetting.optLong(REPORT_INTERVAL_SECONDS));
                }

                if (locationSetting.has(REPORT_DEVICE_INFO)) {
                    BDLocationConfig.setUploadMccAndSystemRegionInfo(locationSetting.optInt(REPORT_DEVICE_INFO) == 1);
                }

                if (locationSetting.has(REPORT_BSS_MAX)) {
                    BDLocationConfig.setUploadBaseSite(locationSetting.optInt(REPORT_BSS_MAX) == 1);
                }

                if (locationSetting.has(REPORT_WIFI_MAX)) {
                    BDLocationConfig.setWifiNum(locationSetting.optInt(REPORT_WIFI_MAX));
                }

                if (locationSetting.has(REPORT_GPS)) {
                    // Present only when the server sends it, and then it overrides the false set
                    // in initLocationSDK.
                    BDLocationConfig.setIsUploadGPS(locationSetting.optInt(REPORT_GPS) == 1);
                }

                if (locationSetting.has(REPORT_DEVICE_INFO_AT_START)) {
                    BDLocationConfig.setReportAtStart(locationSetting.optInt(REPORT_DEVICE_INFO_AT_START) == 1);
                }

            } catch (JSONException e) {
                // A parse failure is only logged at debug level; setters already applied before
                // the exception stay in effect.
                Timber.tag(TAG).d(e);
            }

            // The settings callback must return a value, and nothing uses it.
            return null;
        });
    }
}
