// Stand-in for the help-chat SDK's net.garrimex.init.GarriMexSupport, with no support server behind it.
// init keeps the application context, sets Const.APP_ID and API.HOST_URL ("https://" + domain) and finishes on the
// main looper, calling the initialized callback; a callback set after that is called at once (on the main looper).
// Calling init again does nothing. updateUserInfo keeps the user (UserProfile.USER_ID is its id).
// showConversation and showAllFAQSections start the stand-in's SupportActivity (a new task, from the application
// context given to init; nothing happens before init), which shows what was asked and for which user.
package net.garrimex.init;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.config.ConversationConfig;
import net.garrimex.config.FaqConfig;
import net.garrimex.config.UserConfig;
import net.garrimex.support.SupportActivity;
import net.garrimex.ui.listener.OnGarriMexInitializedCallback;

public class GarriMexSupport {
    private static Context appContext;
    private static boolean initialized;
    private static OnGarriMexInitializedCallback initializedCallback;
    private static UserConfig userConfig;

    public static synchronized void init(Context context, String appKey, String domain, String appId) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        Const.APP_ID = appId;
        API.HOST_URL = "https://" + domain;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnGarriMexInitializedCallback callback;
                synchronized (GarriMexSupport.class) {
                    initialized = true;
                    callback = initializedCallback;
                }
                if (callback != null) {
                    callback.onGarriMexInitialized();
                }
            }
        });
    }

    public static synchronized void setOnGarriMexInitializedCallback(final OnGarriMexInitializedCallback callback) {
        initializedCallback = callback;
        if (initialized) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onGarriMexInitialized();
                }
            });
        }
    }

    public static synchronized void updateUserInfo(UserConfig config) {
        userConfig = config;
        UserProfile.USER_ID = config.getUserId();
    }

    public static void showConversation(ConversationConfig config) {
        show("Conversation: " + describe(config));
    }

    public static void showAllFAQSections(FaqConfig config) {
        String asked = "All FAQ sections, conversation offered: " + config.getShowConversationMoment();
        if (config.getConversationConfig() != null) {
            asked += ", " + describe(config.getConversationConfig());
        }
        show(asked);
    }

    private static String describe(ConversationConfig config) {
        String text = "starts with " + config.getConversationIntent();
        if (config.isAlwaysShowHumanSupportButtonInBotPage()) {
            text += ", human support button in the bot page";
        }
        if (config.getWelcomeMessage() != null) {
            text += ", welcome message \"" + config.getWelcomeMessage() + "\"";
        }
        return text;
    }

    private static synchronized void show(String asked) {
        if (appContext == null) {
            return;
        }
        String user = userConfig == null ? "User: not set"
                : "User: " + userConfig.getUserId() + ", server: " + userConfig.getServerId() + ", name: " + userConfig.getUserName();
        final Intent intent = new Intent(appContext, SupportActivity.class)
                .putExtra(SupportActivity.EXTRA_ASKED, asked)
                .putExtra(SupportActivity.EXTRA_USER, user)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Context context = appContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
