// Stand-in for the Facebook SDK's com.facebook.gamingservices.GameRequestDialog.
// show() sends the request as a user who confirms the dialog: on the main looper the registered callback gets
// onSuccess with a Result whose recipients are the user ids the content was addressed to (empty if none) and
// whose request id is built from the content (a hash of the sender, title, message and recipients).
// Test hook: GameRequestDialog.pickFriends(ids...) plays the user picking those friends in the next dialog
// shown for a request that names no recipients.
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class GameRequestDialog {
    private static List<String> picked;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** Test hook: in the next dialog without recipients, the user picks these friends. */
    public static synchronized void pickFriends(String... ids) {
        picked = Arrays.asList(ids);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final FacebookCallback<Result> callback = this.callback;
        AccessToken token = AccessToken.getCurrentAccessToken();
        List<String> recipients = content.getRecipients();
        synchronized (GameRequestDialog.class) {
            if (recipients.isEmpty() && picked != null) {
                recipients = picked;
                picked = null;
            }
        }
        int hash = Objects.hash(token == null ? null : token.getUserId(), content.getTitle(), content.getMessage(), recipients);
        final Result result = new Result(Integer.toUnsignedString(hash), recipients);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
