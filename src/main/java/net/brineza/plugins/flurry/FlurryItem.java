/*
 * Forwards analytics calls from the native side to the Flurry SDK. The constructor configures and
 * starts the agent once with the API key. Each event method writes a local log line, then passes
 * the event on only while isEventLoggingEnabled is true, and setEventLoggingEnabled can flip that
 * at any time. When sessionAutostart is set, the resume, pause and destroy callbacks start and end
 * the Flurry session, and the session methods check isSessionActive so repeated calls do nothing.
 */
package net.brineza.plugins.flurry;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Map;

import net.brineza.plugins.AbstractPluginItem;
import net.brineza.plugins.Utils;

public class FlurryItem extends AbstractPluginItem {
    /**
     * Fixed at construction; decides whether the lifecycle callbacks open and close sessions
     * automatically.
     */
    private boolean sessionAutostart;
    /**
     * Gate checked by every event, timed-event and error method; user properties and the app
     * version are sent regardless of it.
     */
    private boolean isEventLoggingEnabled;

    public FlurryItem(long nativeReference, String apiKey, boolean sessionAutostart, int logLevel, boolean isEventLoggingEnabled) {
        super(nativeReference);
        this.sessionAutostart = sessionAutostart;
        this.isEventLoggingEnabled = isEventLoggingEnabled;
        log("Init Flurry item: " + apiKey + " with Flurry SDK version: " + FlurryAgent.getReleaseVersion());

        // SDK logging is on for any logLevel except 10, and location reporting is always
        // requested. The agent is built on the application context, so it is not tied to one
        // activity instance.
        new FlurryAgent.Builder()
                .withLogEnabled(logLevel != 10)
                .withLogLevel(logLevel)
                .withReportLocation(true)
                .build(Utils.getQtActivity().getApplicationContext(), apiKey);
    }

    public void logEvent(String eventId) {
        log("logEvent: " + eventId);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId);
    }

    public void logError(String errorId, String message) {
        if (isEventLoggingEnabled)
            FlurryAgent.onError(errorId, message, (Throwable) null);
    }

    public void logEvent(String eventId, String param, String value) {
        log("logEventWithParam: " + eventId + ", " + param + "=" + value);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId, Collections.singletonMap(param, value));
    }

    public void logEvent(String eventId, Map<String, String> params) {
        log("logEventWithParams: " + eventId + ", " + params);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId, params);
    }

    public void logTimedEvent(String eventId) {
        log("logTimedEvent: " + eventId);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId, true);
    }

    public void logTimedEvent(String eventId, String param, String value) {
        log("logTimedEventWithParam: " + eventId + ", " + param + "=" + value);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId, Collections.singletonMap(param, value), true);
    }

    public void logTimedEvent(String eventId, Map<String, String> params) {
        log("logTimedEventWithParams: " + eventId + ", " + params);
        if (isEventLoggingEnabled)
            FlurryAgent.logEvent(eventId, params, true);
    }

    public void endTimedEvent(String eventId) {
        log("endTimedEvent: " + eventId);
        if (isEventLoggingEnabled)
            FlurryAgent.endTimedEvent(eventId);
    }

    public void endTimedEvent(String eventId, Map<String, String> params) {
        log("endTimedEventWithParams: " + eventId + ", " + params);
        if (isEventLoggingEnabled)
            FlurryAgent.endTimedEvent(eventId, params);
    }

    public void startSession() {
        // Starts a session only when none is active, so a resume while a session is already open
        // does nothing.
        if (!FlurryAgent.isSessionActive()) {
            log("startSession");
            FlurryAgent.onStartSession(Utils.getQtActivity().getApplicationContext());
        }
    }

    public void endSession() {
        // Skipped when no session is active, so a pause followed by destroy ends the session only
        // once.
        if (FlurryAgent.isSessionActive()) {
            log("endSession");
            FlurryAgent.onEndSession(Utils.getQtActivity().getApplicationContext());
        }
    }

    public void setUserId(String userId) {
        log("setUserId:" + userId);
        FlurryAgent.setUserId(userId);
    }

    public void setUserAge(int age) {
        log("setUserAge:" + age);
        FlurryAgent.setAge(age);
    }

    public void setUserGender(boolean isMale) {
        log("setUserGender: isMale:" + isMale);
        if (isMale) {
            // The SDK receives gender as a byte: 1 when isMale is true, 0 otherwise.
            FlurryAgent.setGender((byte) 1);
        } else {
            FlurryAgent.setGender((byte) 0);
        }
    }

    public void setEventLoggingEnabled(boolean isEventLoggingEnabled) {
        log("setEventLoggingEnabled: " + isEventLoggingEnabled);
        // Affects only calls made after this one.
        this.isEventLoggingEnabled = isEventLoggingEnabled;
    }

    public void setAppVersion(String version) {
        FlurryAgent.setVersionName(version);
    }

    @Override
    public void onPluginResume() {
        // Paired with onPluginPause, so with autostart a session covers each stretch the app
        // spends resumed.
        if (sessionAutostart) {
            log("Auto-resume session...");
            startSession();
        }
    }

    @Override
    public void onPluginPause() {
        if (sessionAutostart) {
            log("Auto-pause session...");
            endSession();
        }
    }

    @Override
    public void onPluginDestroy() {
        super.onPluginDestroy();
        if (sessionAutostart) {
            log("Auto-destroy session...");
            endSession();
        }
    }

    @Override
    public void onPluginCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onPluginActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
