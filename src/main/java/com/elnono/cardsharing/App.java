/*
 * Provides the application object, which starts crash reporting and caches the user's contact
 * card. Other code reaches it through the static getters. getContact loads the card lazily on
 * first use and keeps it in memory, and setContact replaces it.
 */
package com.elnono.cardsharing;

import android.widget.Toast;

import com.github.droidfu.DroidFuApplication;
import com.elnono.cardsharing.models.Card;

import java.io.IOException;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

@ReportsCrashes(
        formKey = "",
        mailTo = "crash-reports@mail.example",
        mode = ReportingInteractionMode.NOTIFICATION,
        resToastText = R.string.crash_toast_text,
        resNotifTickerText = R.string.crash_notif_ticker_text,
        resNotifTitle = R.string.crash_notif_title,
        resNotifText = R.string.crash_notif_text,
        resNotifIcon = android.R.drawable.stat_notify_error,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_info,
        resDialogTitle = R.string.crash_dialog_title,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast
)
public class App extends DroidFuApplication {

    /**
     * Null means the card is not loaded yet or the last load failed.
     */
    private JSONObject contact = null;

    public static DroidFuApplication get() {
        return getApp();
    }

    public static App getApp() {
        // The cast requires the manifest's application class to be App.
        return (App) app;
    }

    /**
     * On an IOException or JSONException the method shows a toast and returns null. The cache
     * stays null, so the next call tries again.
     */
    public JSONObject getContact() {

        if (contact == null) {
            try {
                contact = Card.load().data;
                setContact(contact);
            } catch (IOException | JSONException e) {
                Toast.makeText(getApplicationContext(),
                        R.string.error_loading_card,
                        Toast.LENGTH_LONG).show();
            }
        }
        return contact;
    }

    public void setContact(JSONObject contact) {
        this.contact = contact;
    }

    @Override
    public void onCreate() {
        // Crash reporting is set up before the base class runs its startup, so a crash there can
        // still be reported.
        ACRA.init(this);
        super.onCreate();
    }
}
