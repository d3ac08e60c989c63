/*
 * Requests weather data and the device location from another component by sending broadcast
 * intents, then hands the broadcast reply to whichever callback the latest request stored. One
 * shared instance is used. init must run first, because every request sends through the stored
 * Context and init registers the receiver that reads the replies; unInit removes that receiver. A
 * reply carrying a weather JSON string is parsed into WeatherInfo objects, each holding a per-day
 * list. A reply without that string is routed by the mLocationAsked flag set by the last request,
 * so only one pending request of each kind is tracked at a time.
 */
package com.dordelio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dordelio.objinfo.WeatherInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherForCityNameUtil {
    /**
     * Shared instance, created on the first GetInstance call.
     */
    private static GetWeatherForCityNameUtil mWeatherUtilFName = null;
    private Context mContext = null;
    private IntentFilter callbackFilter;
    /**
     * Static, so the receiver built on the first init is reused by later init calls; unInit does
     * not clear it.
     */
    private static GetWeatherMsgCallBack getWeatherMsgCallBack = null;
    private CallBackWeatherList mCallBackWeather;
    private LocationCallback locationCallback;
    /**
     * Set to true by GetLocation and to false by a weather request; it decides which callback gets
     * a reply that has no weather JSON.
     */
    private boolean mLocationAsked;
    /**
     * Context the receiver was last registered on, or null after unInit; it keeps a repeated init
     * on the same Context from registering a second time.
     */
    private Context mRegisteredOn;

    /**
     * The constructor is private, so this is the only way to obtain an instance.
     */
    public static GetWeatherForCityNameUtil GetInstance() {
        if (null == mWeatherUtilFName) {
            synchronized (GetWeatherForCityNameUtil.class) {
                mWeatherUtilFName = new GetWeatherForCityNameUtil();
            }

        }
        return mWeatherUtilFName;
    }

    private GetWeatherForCityNameUtil() {
    }


    /**
     * Must be called before any request, because the request methods and register all use
     * mContext.
     */
    public void init(Context context) {
        mContext = context;
        Log.d("yexingyun", "===Register===");
        callbackFilter = new IntentFilter();
        callbackFilter.addAction("com.android.dordelio.weather.GETWEATHERCALLBACK");
        if (null == getWeatherMsgCallBack) {
            getWeatherMsgCallBack = new GetWeatherMsgCallBack();
        }
        register();
    }

    private void register() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        boolean isRegister = isRegister(manager, "com.android.dordelio.weather.GETWEATHERCALLBACK");
        Log.d("yexingyun", "isRegister==" + isRegister);
        // Registers only when the reflective lookup finds no receiver for the callback action in
        // the LocalBroadcastManager and this Context is not the one already used; the registration
        // itself goes through the Context, not the manager.
        if (!isRegister && mRegisteredOn != mContext) {
            Log.d("yexingyun", "regiter");
            mContext.registerReceiver(getWeatherMsgCallBack, callbackFilter);
            mRegisteredOn = mContext;
        }
    }

    /**
     * Stores the callback and sends the city name; the answer arrives later in
     * GetWeatherMsgCallBack. A second call before that reply replaces the stored callback, so only
     * the latest caller is answered.
     */
    public void GetWeatherForCityName(String cityName, CallBackWeatherList callBackWeatherList) {
        mCallBackWeather = callBackWeatherList;
        mLocationAsked = false;
        Intent intent = new Intent("com.android.dordelio.weather.GETWEATHER");
        intent.putExtra("cityname", cityName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Passes on only the first parsed WeatherInfo; for a null or empty list neither callback
     * method runs.
     */
    public void GetOneCityWeatherForCityName(String cityName, CallBackOneCityWeather callBackOneCityWeather) {
        GetWeatherForCityName(cityName, new CallBackWeatherList() {
            @Override
            public void onSuccess(List<WeatherInfo> fullWeatherInfoList) {
                if (fullWeatherInfoList != null && fullWeatherInfoList.size() > 0) {
                    callBackOneCityWeather.onSuccess(fullWeatherInfoList.get(0));
                }
            }

            @Override
            public void onError(String errMsg) {
                callBackOneCityWeather.onError(errMsg);
            }
        });

    }


    /**
     * Delivers the per-day list of the first WeatherInfo, so the number of days is whatever the
     * reply holds.
     */
    public void GetThreesDayWeatherForCityName(String cityName, CallBackThreeDaysWeather backThreeDaysWeather) {
        GetWeatherForCityName(cityName, new CallBackWeatherList() {
            @Override
            public void onSuccess(List<WeatherInfo> fullWeatherInfoList) {
                if (fullWeatherInfoList != null && fullWeatherInfoList.size() > 0) {
                    backThreeDaysWeather.onSuccess(fullWeatherInfoList.get(0).getWInfo());
                }
            }

            @Override
            public void onError(String errMsg) {
                backThreeDaysWeather.onError(errMsg);
            }
        });

    }

    /**
     * Uses the same action as a weather request but sends the "getlocaltion" extra instead of
     * "cityname", and sets the flag so an empty-address reply reaches this callback's onError.
     */
    public void GetLocation(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        mLocationAsked = true;
        Intent intent = new Intent("com.android.dordelio.weather.GETWEATHER");
        intent.putExtra("getlocaltion", "location");
        mContext.sendBroadcast(intent);
    }

    /**
     * Unregisters from the Context stored by init and clears mRegisteredOn, so the next init
     * registers again.
     */
    public void unInit() {
        if (null != getWeatherMsgCallBack) {
            mContext.unregisterReceiver(getWeatherMsgCallBack);
            mRegisteredOn = null;
        }
    }

    public class GetWeatherMsgCallBack extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("yexingyun", "test-GetWeatherMsgCallBack-收到广播======");
            String weatherJsoninfo = intent.getStringExtra("WeatherJsoninfo");
            String errmsg = intent.getStringExtra("errmsg");
            // Without weather JSON the reply is either a failed weather request or a location
            // reply. With an empty address and the flag false, the weather callback gets onError;
            // with an empty address and the flag true, the location callback gets onError; with
            // any address, the location callback gets onSuccess whatever the flag.
            if (TextUtils.isEmpty(weatherJsoninfo)) {
                String json = intent.getStringExtra("json");
                String city = intent.getStringExtra("city");
                String address = intent.getStringExtra("address");
                String string = intent.getStringExtra("string");
                if (TextUtils.isEmpty(address) && !mLocationAsked) {
                    mCallBackWeather.onError(errmsg);
                } else if (TextUtils.isEmpty(address)) {
                    locationCallback.onError(errmsg);
                } else {
                    locationCallback.onSuccess(city, json, address, string);
                }

            } else {
                // parseJson returns null only when it hits a JSONException; the error text then
                // comes from the same intent's errmsg extra.
                List<WeatherInfo> weatherInfos = parseJson(weatherJsoninfo);
                if (weatherInfos != null) {
                    mCallBackWeather.onSuccess(weatherInfos);
                } else {
                    mCallBackWeather.onError(errmsg);
                }
            }
        }

        /**
         * Expects a JSON array of objects, each with a "wInfo" string that itself holds a JSON
         * array of day objects. Each day object must contain all eleven string keys read below, or
         * getString throws and the whole reply is treated as an error.
         */
        private ArrayList<WeatherInfo> parseJson(String weatherJson) {
            JSONArray jsonArray;
            String wInfo;
            JSONArray wInfoArr;
            JSONObject temp;
            JSONObject tempitem;
            WeatherInfo weatherInfo = null;
            ArrayList<WeatherInfo> weatherInfoList = new ArrayList<WeatherInfo>();
            try {
                jsonArray = new JSONArray(weatherJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    temp = (JSONObject) jsonArray.get(i);
                    wInfo = temp.getString("wInfo");
                    weatherInfo = new WeatherInfo();
                    // wInfo is read as a string, so it has to be parsed a second time as its own
                    // array.
                    wInfoArr = new JSONArray(wInfo);
                    ArrayList<WeatherInfo.WInfoBean> weatherInfo_oneDayList = new ArrayList<WeatherInfo.WInfoBean>();
                    WeatherInfo.WInfoBean wInfoBean = null;
                    String cityname = null;
                    for (int j = 0; j < wInfoArr.length(); j++) {
                        wInfoBean = new WeatherInfo.WInfoBean();
                        tempitem = (JSONObject) wInfoArr.get(j);
                        cityname = tempitem.getString("cityname");
                        String code = tempitem.getString("code");
                        String dayofWeek = tempitem.getString("day");
                        String curtemp = tempitem.getString("curtemp");
                        String date = tempitem.getString("date");
                        String high = tempitem.getString("high");
                        String low = tempitem.getString("low");
                        String text = tempitem.getString("text");
                        String weatherPhenomena = tempitem.getString("weatherPhenomena");
                        String windDirection = tempitem.getString("windDirection");
                        String windSpeed = tempitem.getString("windSpeed");

                        wInfoBean.setCityname(cityname);
                        wInfoBean.setCode(code);
                        wInfoBean.setCurtemp(curtemp);
                        wInfoBean.setDate(date);
                        wInfoBean.setDayofWeek(dayofWeek);
                        wInfoBean.setHigh(high);
                        wInfoBean.setLow(low);
                        wInfoBean.setText(text);
                        wInfoBean.setWeatherPhenomena(weatherPhenomena);
                        wInfoBean.setWindDirection(windDirection);
                        wInfoBean.setWindSpeed(windSpeed);

                        weatherInfo_oneDayList.add(wInfoBean);
                    }
                    // The WeatherInfo city name comes from the last day entry; it stays null when
                    // that entry's array is empty.
                    weatherInfo.setCityName(cityname);
                    weatherInfo.setWInfo(weatherInfo_oneDayList);

                    weatherInfoList.add(weatherInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // An input of "[]" yields an empty list rather than null, so onSuccess runs with no
            // entries and the wrapper callbacks then call nothing.
            return weatherInfoList;
        }
    }

    // Reads LocalBroadcastManager's private receiver map via reflection to look for the given action.
    private boolean isRegister(LocalBroadcastManager manager, String action) {
        Field mReceiversField = null;
        boolean isRegister = false;
        try {
            // Reads private fields of LocalBroadcastManager and IntentFilter by name; if a field
            // is absent, the exception is caught and the method returns false.
            mReceiversField = manager.getClass().getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mReceivers = (HashMap<BroadcastReceiver, ArrayList<IntentFilter>>) mReceiversField.get(manager);
            for (BroadcastReceiver key : mReceivers.keySet()) {
                ArrayList<IntentFilter> intentFilters = mReceivers.get(key);
                Log.e("yexingyun: ", " Value: " + intentFilters);
                for (int i = 0; i < intentFilters.size(); i++) {
                    IntentFilter intentFilter = intentFilters.get(i);
                    Field mActionsField = intentFilter.getClass().getDeclaredField("mActions");
                    mActionsField.setAccessible(true);
                    ArrayList<String> mActions = (ArrayList<String>) mActionsField.get(intentFilter);
                    // A match sets the result to true. The break leaves only this innermost loop,
                    // so scanning continues, but the result stays true.
                    for (int j = 0; j < mActions.size(); j++) {
                        if (mActions.get(j).equals(action)) {
                            isRegister = true;
                            break;
                        }
                    }
                }
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isRegister;
    }

    /**
     * onSuccess receives every parsed WeatherInfo from a weather reply; onError receives that
     * reply's errmsg extra, which may be null.
     */
    public interface CallBackWeatherList {
        void onSuccess(List<WeatherInfo> fullWeatherInfoList);

        void onError(String errMsg);
    }

    public interface CallBackOneCityWeather {
        void onSuccess(WeatherInfo fullWeatherInfo);

        void onError(String errMsg);
    }

    public interface CallBackThreeDaysWeather {
        void onSuccess(List<WeatherInfo.WInfoBean> wInfoBeans);

        void onError(String errMsg);
    }

    /**
     * onSuccess receives the city, json, address and string extras of a location reply unchanged;
     * onError receives the errmsg extra.
     */
    public interface LocationCallback {
        void onSuccess(String city, String json, String address, String string);

        void onError(String errmsg);
    }
}
