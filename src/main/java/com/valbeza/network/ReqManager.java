package com.valbeza.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valbeza.Constants;
import com.valbeza.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches JSON off the main thread and answers the listener on the main thread.
 */
public class ReqManager {
    private static final String CORONA_URL = "https://covid19-server.chrismichael.now.sh/api/v1/ReportsByCountries/israel";
    private static final String WEATHER_URL = "https://api.openweathermap.org/data/2.5/";

    private static ReqManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static synchronized ReqManager getInstance() {
        if (instance == null) instance = new ReqManager();
        return instance;
    }

    public void coronaDataCall(RequestListener<NewCovid19Response> listener) {
        call(CORONA_URL, NewCovid19Response.class, listener);
    }

    // Current weather at that place, in Celsius.
    public void weatherCall(String lat, String lon, RequestListener<WeatherResponse> listener) {
        call(WEATHER_URL + "weather?lat=" + lat + "&lon=" + lon + "&units=metric&appid="
                + Constants.WEATHER_API_KEY, WeatherResponse.class, listener);
    }

    // ids: comma-separated city ids.
    public void weatherGroupCall(String ids, RequestListener<WeatherGroupResponse> listener) {
        call(WEATHER_URL + "group?id=" + ids + "&units=metric&appid=" + Constants.WEATHER_API_KEY,
                WeatherGroupResponse.class, listener);
    }

    private <T> void call(String url, Class<T> type, RequestListener<T> listener) {
        executor.execute(() -> {
            T response = null;
            String error = "no answer from " + url;
            try {
                // getTextFromWeb gives null on any failure, an HTTP error included.
                List<String> lines = Utils.getTextFromWeb(url);
                if (lines != null) response = new Gson().fromJson(String.join("\n", lines), type);
            } catch (Exception e) {
                error = e.toString();
            }
            final T result = response;
            final String message = error;
            uiHandler.post(() -> {
                if (result != null) listener.success(result);
                else listener.error(message);
            });
        });
    }
}
