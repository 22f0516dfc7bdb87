/*
 * Application-wide state reached through getInstance: one request queue, the ads flag read once at
 * start, and conversion between now, server date text and short relative ages. getInstance returns
 * null until onCreate has run.
 */
package com.quanelio.selfieexpert.application;

import android.app.Application;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.prefs.BillingPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the ads flag, which follows the purchase record, and the date-time form
 * the backend stores ("yyyy-MM-dd HH:mm:ss UTC").
 */
public class GlobalApplication extends Application {

    private static GlobalApplication instance;

    /** True only once the purchase record says ads were bought away. */
    public boolean adsRemoved;

    /**
     * Created on first use and reused after that.
     */
    private RequestQueue requestQueue;

    public static GlobalApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        adsRemoved = new BillingPreferences(this).isPurchased();
    }

    /** The one request queue that every screen sends its backend requests through. */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context, so it outlives any screen that sends requests
            // through it.
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * A new format is made on each call because SimpleDateFormat is not safe to share between
     * threads. It always uses UTC and US digits, whatever the device settings.
     */
    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Now, as the backend stores posting and comment times. */
    public String getCurrentDateTime() {
        return serverFormat().format(new Date()) + " UTC";
    }

    /**
     * How long ago a server time was, e.g. "5 minutes ago". Callers pass it with "UTC" already
     * removed; text that is not such a time comes back unchanged.
     */
    public String getTimeAgo(Context context, String dateTime) {
        Date date;
        try {
            date = serverFormat().parse(dateTime.trim());
        } catch (ParseException e) {
            return dateTime;
        }
        // Clamped at zero, so a time in the future reads as "just now".
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        if (seconds < 60) {
            return "just now";
        }
        long[] sizes = {60, 60, 24, 30, 12};
        String[] units = {"minute", "hour", "day", "month", "year"};
        // Starts from whole minutes. Each loop step divides by the next unit's size while the
        // amount still fills one such unit. Example: 7200 seconds gives 120 minutes; 120 >= 60
        // gives 2 hours; 2 < 24 stops the loop, giving "2 hours ago". Months count as 30 days and
        // years as 12 months.
        long amount = seconds / 60;
        int unit = 0;
        while (unit < units.length - 1 && amount >= sizes[unit + 1]) {
            amount /= sizes[unit + 1];
            unit++;
        }
        // Adds a plural s for any amount but 1, e.g. "1 day ago" but "3 days ago".
        return amount + " " + units[unit] + (amount == 1 ? "" : "s") + " ago";
    }
}
