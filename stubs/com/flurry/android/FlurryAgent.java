// Stand-in for the Flurry Analytics SDK and its collecting server: keeps the session, records each
// event, error and user property into the session's report, times timed events and writes the
// report out when the session ends, all to android.util.Log; no network.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static int logLevel;
    private static boolean sessionActive;
    private static final List<String> report = new ArrayList<>();
    private static final Map<String, Long> openEvents = new HashMap<>();

    public static class Builder {
        private boolean logEnabled;
        private int logLevel;
        private boolean reportLocation;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withReportLocation(boolean reportLocation) {
            this.reportLocation = reportLocation;
            return this;
        }

        /**
         * Records the settings instead of starting an agent; only logEnabled and logLevel affect
         * later calls, by gating the Log output and setting its level.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            record("agent " + apiKey + " for " + context.getPackageName() + ", report location " + reportLocation);
        }
    }

    /**
     * A fixed string in this stub; the real agent returns its SDK version.
     */
    public static String getReleaseVersion() {
        return "stand-in";
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        logEvent(eventId, params, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> params, boolean timed) {
        if (timed)
            openEvents.put(eventId, SystemClock.elapsedRealtime());
        record((timed ? "timed event " : "event ") + eventId + (params == null ? "" : " " + params));
    }

    public static void endTimedEvent(String eventId) {
        endTimedEvent(eventId, null);
    }

    public static void endTimedEvent(String eventId, Map<String, String> params) {
        Long start = openEvents.remove(eventId);
        if (start != null)
            record("end " + eventId + (params == null ? "" : " " + params) + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }

    public static void onError(String errorId, String message, Throwable exception) {
        record("error " + errorId + ": " + message + (exception == null ? "" : " " + exception));
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
        record("session start");
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        record("session end");
        write("report " + report);
        report.clear();
    }

    public static void setUserId(String userId) {
        record("user id " + userId);
    }

    public static void setAge(int age) {
        record("age " + age);
    }

    public static void setGender(byte gender) {
        record("gender " + gender);
    }

    public static void setVersionName(String versionName) {
        record("version " + versionName);
    }

    private static void record(String line) {
        report.add(line);
        write(line);
    }

    private static void write(String line) {
        if (logEnabled)
            Log.println(logLevel, TAG, line);
    }
}
