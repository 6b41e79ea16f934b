// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger.
// Each logged event prints one line to standard output,
//   AppEventsLogger <event>
// where <event> is "activateApp <package name>" or "logPurchase <amount> <currency code>",
// and is kept in a list a test reads with AppEventsLogger.getLoggedEvents().
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> loggedEvents = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored here, while the SDK's logger takes its application id from it.
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        log("activateApp " + application.getPackageName());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    /** The events logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    private static void log(String event) {
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
        System.out.println("AppEventsLogger " + event);
    }
}
