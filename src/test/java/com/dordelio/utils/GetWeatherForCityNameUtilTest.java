/*
 * Checks the weather helper end to end under Robolectric, with WeatherAppStub answering in place
 * of the weather app. Each test registers the stub on the application Context and calls init, then
 * makes requests. After each request it runs the main looper so that the request, the stub's reply
 * broadcast and the callback all happen. Results, error messages and location strings all go into
 * got in arrival order, so a single assertEquals checks which callbacks fired and in what order.
 */
package com.dordelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.dordelio.weather.WeatherAppStub;
import com.dordelio.objinfo.WeatherInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GetWeatherForCityNameUtilTest {
    /**
     * JUnit makes a new test object for each test, so got starts empty every time.
     */
    private final List<Object> got = new ArrayList<>();
    private final GetWeatherForCityNameUtil util = GetWeatherForCityNameUtil.GetInstance();

    /**
     * Passing null for both leaves the stub with no location, so its replies to GetLocation are
     * the location unavailable error.
     */
    private void start(String city, String address) {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new WeatherAppStub(city, address), new IntentFilter(WeatherAppStub.ACTION_GETWEATHER));
        util.init(context);
    }

    private void weather(String name) {
        util.GetWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackWeatherList() {
            public void onSuccess(List<WeatherInfo> cities) {
                got.add(cities);
            }

            public void onError(String errMsg) {
                got.add(errMsg);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private void oneCityAndThreeDays(String name) {
        util.GetOneCityWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackOneCityWeather() {
            public void onSuccess(WeatherInfo city) {
                got.add(city);
            }

            public void onError(String errMsg) {
                got.add(errMsg);
            }
        });
        ShadowLooper.idleMainLooper();
        util.GetThreesDayWeatherForCityName(name, new GetWeatherForCityNameUtil.CallBackThreeDaysWeather() {
            public void onSuccess(List<WeatherInfo.WInfoBean> days) {
                got.add(days);
            }

            public void onError(String errMsg) {
                got.add(errMsg);
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private List<String> location() {
        util.GetLocation(new GetWeatherForCityNameUtil.LocationCallback() {
            public void onSuccess(String city, String json, String address, String string) {
                got.addAll(Arrays.asList(city, json, address, string));
            }

            public void onError(String errmsg) {
                got.add("onError " + errmsg);
            }
        });
        ShadowLooper.idleMainLooper();
        // The double cast through List<?> lets the List<Object> be read as a List<String>; it
        // holds only strings in the tests that call location.
        return (List<String>) (List<?>) got;
    }

    /**
     * Puts the eleven day fields on one comma-separated line, in the same order the example prints
     * them, so a whole day is compared as one string.
     */
    private static String row(WeatherInfo.WInfoBean d) {
        return String.join(",", d.getCityname(), d.getCode(), d.getDayofWeek(), d.getCurtemp(), d.getDate(),
                d.getHigh(), d.getLow(), d.getText(), d.getWeatherPhenomena(), d.getWindDirection(), d.getWindSpeed());
    }

    @Test
    public void weatherGivesEveryMatchingCityWithEachFieldInPlace() {
        start(null, null);
        weather("Sh");
        // Sh matches two cities as a case-insensitive prefix, and they come back in the order in
        // which their rows first appear in the stub's CSV.
        List<WeatherInfo> cities = (List<WeatherInfo>) got.get(0);
        assertEquals(2, cities.size());
        assertEquals("Shenzhen", cities.get(0).getCityName());
        WeatherInfo shanghai = cities.get(1);
        assertEquals("Shanghai", shanghai.getCityName());
        assertEquals(3, shanghai.getWInfo().size());
        // The last day of the second city is checked field by field, so a value landing in the
        // wrong field fails here.
        assertEquals("Shanghai,101020100,Fri,5,2026-12-18,8,0,Light snow,snow,N,4", row(shanghai.getWInfo().get(2)));
    }

    @Test
    public void oneCityAndThreeDaysTakeTheFirstMatch() {
        start(null, null);
        oneCityAndThreeDays("Sh");
        assertEquals("Shenzhen", ((WeatherInfo) got.get(0)).getCityName());
        List<WeatherInfo.WInfoBean> days = (List<WeatherInfo.WInfoBean>) got.get(1);
        assertEquals(3, days.size());
        assertEquals("Shenzhen,101280601,Wed,24,2026-12-16,26,18,Sunny,sunny,NE,3", row(days.get(0)));
    }

    @Test
    public void noMatchGivesAnEmptyListAndNoCityOrDays() {
        start(null, null);
        weather("Paris");
        oneCityAndThreeDays("Paris");
        // Only the empty list from weather is expected: with no match, the one-city and three-day
        // calls are expected to call neither onSuccess nor onError.
        assertEquals(Arrays.asList(Arrays.asList()), got);
    }

    @Test
    public void weatherErrorGoesToTheWeatherCaller() {
        Context context = RuntimeEnvironment.getApplication();
        util.init(context);
        // No stub is registered, so this request goes unanswered while the looper runs, and the
        // reply sent by hand next must still reach its pending callback.
        weather("Sh");
        context.sendBroadcast(new Intent("com.android.dordelio.weather.GETWEATHERCALLBACK").putExtra("errmsg", "down"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("down"), got);
    }

    @Test
    public void locationGivesItsFourStrings() {
        start("Shenzhen", "1 Binhe Road");
        assertEquals(Arrays.asList("Shenzhen", "{\"city\":\"Shenzhen\",\"address\":\"1 Binhe Road\"}", "1 Binhe Road",
                "1 Binhe Road, Shenzhen"), location());
    }

    @Test
    public void noLocationCallsOnError() {
        start(null, null);
        assertEquals(Arrays.asList("onError location unavailable"), location());
    }

    @Test
    public void afterUnInitNoReplyReachesACallback() {
        start(null, null);
        util.unInit();
        weather("Sh");
        // The stub is still registered and answers, so got staying empty means its reply did not
        // reach the callback after unInit.
        assertTrue(got.isEmpty());
    }
}
