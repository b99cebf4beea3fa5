/*
 * Receives FCM data messages and registers this device's token. onMessageReceived passes the
 * payload, with this service as the context, to PushMessageHandler.handlePush. registerToken
 * fetches the current token and saves it with the app version code in PreferenceHelper's
 * preferences. It then sends the token to the backend through PushRegistrar and logs each outcome
 * with AnalyticsTracker.
 */
package bible.with.commentaries.wgbksgyvta;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import bible.with.commentaries.whereasheigh.AnalyticsTracker;
import bible.with.commentaries.whereasheigh.PreferenceHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * FCM entry point. It turns the data payload into five strings and hands them to PushMessageHandler.
 */
public class TwelvTogeth extends FirebaseMessagingService {

    private static TwelvTogeth instance;

    private final PreferenceHelper helper = PreferenceHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    public static TwelvTogeth getInstance() {
        // This instance is created with new, not by the system, so it is only usable for
        // registerToken with an explicit context.
        if (instance == null) {
            instance = new TwelvTogeth();
        }
        return instance;
    }

    /**
     * This only delegates to super. A new token is saved and sent only through registerToken.
     */
    @Override
    public void onNewToken(@NotNull String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NotNull final RemoteMessage remoteMessage) {

        // Missing keys become "", never null, so the null checks in handlePush always pass
        // for pushes from here and bigImg.equals is null-proof.
        String Title = "";
        if (remoteMessage.getData().get("Title") != null) {
            Title = remoteMessage.getData().get("Title");
        }

        String Description = "";

        if (remoteMessage.getData().get("Description") != null) {
            Description = remoteMessage.getData().get("Description");
        }

        String Link = "";
        if (remoteMessage.getData().get("Link") != null) {
            Link = remoteMessage.getData().get("Link");
        }

        String Extra = "";
        if (remoteMessage.getData().get("Extra") != null) {
            Extra = remoteMessage.getData().get("Extra");
        }

        String BigImg = "";
        if (remoteMessage.getData().get("BigImg") != null) {
            BigImg = remoteMessage.getData().get("BigImg");
        }

        // Title doubles as the command word that handlePush switches on.
        PushMessageHandler.INSTANCE.handlePush(
                this,
                Title,
                Description,
                Link,
                Extra,
                BigImg
        );
    }

    public void registerToken(final Context context) {

        // prefs is captured before the asynchronous token call so the listener can write to it.
        final SharedPreferences prefs = helper.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {

                        // requireNonNull throws if a failed task carries no exception.
                        if (!task.isSuccessful()) {

                            logger.logEvent(
                                    context,
                                    "Register FCM",
                                    "Fail",
                                    Objects.requireNonNull(task.getException()).toString()
                            );
                            return;
                        }

                        String token = task.getResult();
                        int appVersion = helper.getVersionCode(context);
                        // The token and version code are saved before the backend call, so they
                        // persist even when registration with the server fails.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();

                        PushRegistrar.INSTANCE.registerBackend(token, new RegistrationCallback() {
                            @Override
                            public void onResult(String data) {

                                // This runs whenever the request ends; the callback receives
                                // null after an HTTP failure.
                                logger.logEvent(
                                        context,
                                        "Register FCM",
                                        data != null ? "Ok" : "Fail",
                                        "Fine"
                                );
                            }
                        });
                    }
                });
    }
}
