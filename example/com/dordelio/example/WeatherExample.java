/*
 * How an app calls the helper, with the weather app's stand-in from stubs/ in its place (the README runs it).
 */
package com.dordelio.example;

import android.content.Context;
import android.content.IntentFilter;

import com.android.dordelio.weather.WeatherAppStub;
import com.dordelio.objinfo.WeatherInfo;
import com.dordelio.utils.GetWeatherForCityNameUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric runs this on the plain JVM and supplies the application Context and the main looper
 * that the broadcasts and their replies are delivered through.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // The system properties city and address become the location the stub reports; if either
        // is missing or empty, the stub answers every GetLocation request with the error location
        // unavailable.
        context.registerReceiver(new WeatherAppStub(System.getProperty("city"), System.getProperty("address")),
                new IntentFilter(WeatherAppStub.ACTION_GETWEATHER));
        GetWeatherForCityNameUtil util = GetWeatherForCityNameUtil.GetInstance();
        // init comes before any request, and unInit comes only after the last reply has been run.
        util.init(context);
        // With no cities property the default empty string splits into one empty name, so the loop
        // runs once and the stub, which matches no city for an empty prefix, gives an empty list;
        // cities=Sh,Paris would run it twice.
        for (String name : System.getProperty("cities", "").split(",")) {
            util.GetWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackWeatherList() {
                public void onSuccess(List<WeatherInfo> cities) {
                    System.out.println("GetWeatherForCityName(" + name + "): " + cities.size() + " cities");
                    // The method reference picks print(WeatherInfo) here by the element type,
                    // while the day list further down picks the WInfoBean overload.
                    cities.forEach(WeatherExample::print);
                }

                public void onError(String errMsg) {
                    System.out.println("GetWeatherForCityName(" + name + ") error: " + errMsg);
                }
            });
            // Running the main looper delivers the request, the stub's reply and the callback
            // right away, so each call's output is printed before the next call is made.
            ShadowLooper.idleMainLooper();
            util.GetOneCityWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackOneCityWeather() {
                public void onSuccess(WeatherInfo city) {
                    System.out.println("GetOneCityWeatherForCityName(" + name + "):");
                    print(city);
                }

                public void onError(String errMsg) {
                    System.out.println("GetOneCityWeatherForCityName(" + name + ") error: " + errMsg);
                }
            });
            ShadowLooper.idleMainLooper();
            util.GetThreesDayWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackThreeDaysWeather() {
                public void onSuccess(List<WeatherInfo.WInfoBean> days) {
                    System.out.println("GetThreesDayWeatherForCityName(" + name + "): " + days.size() + " days");
                    days.forEach(WeatherExample::print);
                }

                public void onError(String errMsg) {
                    System.out.println("GetThreesDayWeatherForCityName(" + name + ") error: " + errMsg);
                }
            });
            ShadowLooper.idleMainLooper();
        }
        util.GetLocation(new GetWeatherForCityNameUtil.LocationCallback() {
            public void onSuccess(String city, String json, String address, String string) {
                System.out.println("GetLocation: city=" + city + " json=" + json + " address=" + address
                        + " string=" + string);
            }

            public void onError(String errmsg) {
                System.out.println("GetLocation error: " + errmsg);
            }
        });
        ShadowLooper.idleMainLooper();
        util.unInit();
    }

    private static void print(WeatherInfo city) {
        System.out.println("  " + city.getCityName() + ":");
        // getWInfo is used without a null check, so a city that has no day list would throw
        // NullPointerException here.
        city.getWInfo().forEach(WeatherExample::print);
    }

    // One line a day, in the columns of stubs/forecasts.csv.
    private static void print(WeatherInfo.WInfoBean d) {
        // String.join writes a null field as the text null rather than failing.
        System.out.println("    " + String.join(",", d.getCityname(), d.getCode(), d.getDayofWeek(), d.getCurtemp(),
                d.getDate(), d.getHigh(), d.getLow(), d.getText(), d.getWeatherPhenomena(), d.getWindDirection(),
                d.getWindSpeed()));
    }
}
