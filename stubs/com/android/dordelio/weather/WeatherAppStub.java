/*
 * Stand-in for the separate weather app, which can't be had here. Registered for GETWEATHER, it answers with
 * GETWEATHERCALLBACK on the Context it is registered on: forecasts from stubs/forecasts.csv, and for the device's
 * location the city and address it was given (none given: the location is unavailable).
 */
package com.android.dordelio.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAppStub extends BroadcastReceiver {
    public static final String ACTION_GETWEATHER = "com.android.dordelio.weather.GETWEATHER";
    private final String city;
    private final String address;

    public WeatherAppStub(String city, String address) {
        this.city = city;
        this.address = address;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent reply = new Intent("com.android.dordelio.weather.GETWEATHERCALLBACK");
        try {
            if (intent.hasExtra("cityname")) {
                reply.putExtra("WeatherJsoninfo", forecasts(intent.getStringExtra("cityname")).toString());
            } else if (TextUtils.isEmpty(city) || TextUtils.isEmpty(address)) {
                reply.putExtra("errmsg", "location unavailable");
            } else {
                reply.putExtra("city", city);
                reply.putExtra("address", address);
                reply.putExtra("json", new JSONObject().put("city", city).put("address", address).toString());
                reply.putExtra("string", address + ", " + city);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(reply);
    }

    // Every city whose name starts with the given one, ignoring case: {"wInfo": [one object a day]}.
    private JSONArray forecasts(String name) throws IOException, JSONException {
        Map<String, JSONArray> days = new LinkedHashMap<>();
        List<String> lines = Files.readAllLines(Paths.get("stubs", "forecasts.csv"));
        String[] keys = lines.get(0).split(",");
        String prefix = name == null ? "" : name.toLowerCase(Locale.ROOT);
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split(",", -1);
            if (prefix.isEmpty() || !cells[0].toLowerCase(Locale.ROOT).startsWith(prefix)) {
                continue;
            }
            JSONObject day = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                day.put(keys[i], cells[i]);
            }
            days.computeIfAbsent(cells[0], c -> new JSONArray()).put(day);
        }
        JSONArray cities = new JSONArray();
        for (JSONArray cityDays : days.values()) {
            cities.put(new JSONObject().put("wInfo", cityDays));
        }
        return cities;
    }
}
