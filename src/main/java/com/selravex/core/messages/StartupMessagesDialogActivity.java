/*
 * Shows a startup message as a non-cancelable alert dialog inside its own activity and reacts to
 * the button the user taps. Callers use showStartupMessagesDialogActivity, which packs the type,
 * texts, tracking label, sentinel and an extra bundle into intent extras. onCreate reads them back
 * and shows the dialog. onClick branches on the stored type to log the choice through
 * EventFirebaseUtils and, for some types, opens the store, a URL or a follow-up dialog. Any
 * dismissal finishes the activity, so it lives only as long as its dialog.
 */
package com.selravex.core.messages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.selravex.core.R;
import com.selravex.core.config.ConfigSettings;
import com.selravex.core.firebase.EventFirebaseUtils;
import com.selravex.core.util.ActivityGoesForegroundHelper;
import com.selravex.core.util.Utils;

public class StartupMessagesDialogActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Keys shared by the launcher and by onCreate and onClick; both sides must use the same
     * constants.
     */
    private static final String EXTRA_TYPE                  = "type";
    private static final String EXTRA_TITLE                 = "title";
    private static final String EXTRA_BUNDLE                  = "bundle";
    private static final String EXTRA_MESSAGE               = "message";
    private static final String EXTRA_TRACKING_STRING       = "tracking_string";
    private static final String EXTRA_NEGATIVE_BUTTON_TEXT  = "negative_button_text";
    private static final String EXTRA_POSITIVE_BUTTON_TEXT  = "positive_button_text";
    private static final String EXTRA_SENTINEL  = "sentinel";

    /**
     * onClick picks its branch by comparing against these; a missing or empty type falls back to
     * TYPE_INFORMATION, whose taps only close the dialog.
     */
    public static final String TYPE_UPDATE_NOW = "UPDATE_NOW";
    public static final String TYPE_REDIR_URL_MESSAGE = "REDIR_URL_MESSAGE";
    public static final String TYPE_MESSAGE = "MESSAGE";
    public static final String TYPE_INFORMATION = "INFORMATION";
    public static final String TYPE_REVIEW = "REVIEW";
    public static final String TYPE_REVIEW_INSTRUCTION = "REVIEW_INSTRUCTION";

    private ActivityGoesForegroundHelper activityGoesForegroundHelper = new ActivityGoesForegroundHelper(this);
    /**
     * Set only when a dialog is shown, so onClick can rely on it being non-null.
     */
    private String type;
    private Dialog alertDialog;
    /**
     * An absent bundle extra is replaced by an empty Bundle, so the redirect branch reads keys
     * without a null check.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is the only one in its task, it closes at once and shows no dialog.
        if (isTaskRoot()) {
            finish();
        } else {
            type = getIntent().getStringExtra(EXTRA_TYPE);

            if (TextUtils.isEmpty(type)) {
                type = TYPE_INFORMATION;
            }

            bundle = getIntent().getBundleExtra(EXTRA_BUNDLE);
            if (bundle == null) bundle = new Bundle();

            // Not cancelable, so back presses and outside taps don't close it; it is left only
            // through its buttons.
            AlertDialog.Builder ab = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                    .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE));

            // Each button is added only when its text is non-empty; both report to onClick, which
            // tells them apart by the which argument.
            String negativeButtonText = getIntent().getStringExtra(EXTRA_NEGATIVE_BUTTON_TEXT);
            if (!TextUtils.isEmpty(negativeButtonText)) {
                ab.setNegativeButton(negativeButtonText, StartupMessagesDialogActivity.this);
            }

            String positiveButtonText = getIntent().getStringExtra(EXTRA_POSITIVE_BUTTON_TEXT);
            if (!TextUtils.isEmpty(positiveButtonText)) {
                ab.setPositiveButton(positiveButtonText, StartupMessagesDialogActivity.this);
            }

            String sentinel = getIntent().getStringExtra(EXTRA_SENTINEL);

            // The sentinel is created only on first creation, not again when the activity is
            // recreated from saved state, for example after a rotation.
            if (savedInstanceState == null && !TextUtils.isEmpty(sentinel)) {
                Sentinels.createSentinel(this, sentinel);
            }

            alertDialog = ab.create();
            // Every dismissal, including the automatic one after a button tap, reaches onDismiss
            // and finishes the activity.
            alertDialog.setOnDismissListener(StartupMessagesDialogActivity.this);
            alertDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        activityGoesForegroundHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        activityGoesForegroundHelper.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        activityGoesForegroundHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog from outliving the destroyed activity's window.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label goes to every log call except the UPDATE_NOW ones, which use a separate
        // logging method without it.
        String trackingLabel = getIntent().getStringExtra(EXTRA_TRACKING_STRING);

        // In every branch, any button other than the positive one is logged as CANCEL.
        if (type.equals(TYPE_UPDATE_NOW)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                EventFirebaseUtils.sendStartupUpdateDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_UPDATE_NOW, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "OK");
                Utils.goToGooglePlayStore(StartupMessagesDialogActivity.this, this.getPackageName());
            } else {
                EventFirebaseUtils.sendStartupUpdateDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_UPDATE_NOW, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "CANCEL");
            }
        } else if (type.equals(TYPE_REDIR_URL_MESSAGE)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Both redirType and redirUrl must be present: "itunes" and "googleplay" pass the
                // URL to goToGooglePlayStore, "urlscheme" and "web" open it with goToUrl, and any
                // other value opens nothing, though OK is still logged.
                String redirType = bundle.getString("redirType");
                String url = bundle.getString("redirUrl");

                if (redirType != null && url != null) {
                    if ("itunes".equals(redirType) || "googleplay".equals(redirType)) {
                        Utils.goToGooglePlayStore(StartupMessagesDialogActivity.this, url);
                    } else if ("urlscheme".equals(redirType) || "web".equals(redirType)) {
                        Utils.goToUrl(StartupMessagesDialogActivity.this, url);
                    }
                }

                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REDIR_URL_MESSAGE, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "OK", trackingLabel);
            } else {
                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REDIR_URL_MESSAGE, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "CANCEL", trackingLabel);
            }
        } else if (type.equals(TYPE_MESSAGE) || type.equals(TYPE_INFORMATION)) {
            // Do nothing...
        } else if (type.equals(TYPE_REVIEW)) {
            // Stored before the button is checked, so the prompt time in milliseconds is saved for
            // either answer.
            ConfigSettings.setString(StartupMessagesDialogActivity.this, "date-of-custom-review-request", String.valueOf(System.currentTimeMillis()));

            if (which == DialogInterface.BUTTON_POSITIVE) {
                String instructionText = getString(R.string.generic_ok);
                String instructionMessage = getString(R.string.review_information_message);

                CustomUserReview.setNewCurrentVersion(StartupMessagesDialogActivity.this);

                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REVIEW, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "OK", trackingLabel);

                // This dialog closes and a REVIEW_INSTRUCTION dialog opens with no title, the
                // review_information_message text and one generic_ok button, reusing the same
                // tracking label.
                finish();
                showStartupMessagesDialogActivity(StartupMessagesDialogActivity.this, TYPE_REVIEW_INSTRUCTION, null, instructionMessage, instructionText, null, trackingLabel, null, null);
            } else {
                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REVIEW, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "CANCEL", trackingLabel);
            }
        } else if (type.equals(TYPE_REVIEW_INSTRUCTION)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REVIEW_INSTRUCTION, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "OK", trackingLabel);
                Utils.goToGooglePlayStore(StartupMessagesDialogActivity.this, getPackageName());
            } else {
                EventFirebaseUtils.sendStartupDialogMessageLog(StartupMessagesDialogActivity.this, TYPE_REVIEW_INSTRUCTION, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_MESSAGE), "CANCEL", trackingLabel);
            }
        }
    }

    /**
     * Null or empty button texts leave that button out, an empty type becomes TYPE_INFORMATION,
     * and a null bundle becomes empty.
     */
    public static void showStartupMessagesDialogActivity(Context context, String type, String title, String message, String positiveButtonText, String negativeButtonText,
            String trackingLabel, String sentinel, Bundle bundle) {
        Intent i = new Intent(context, StartupMessagesDialogActivity.class);
        // If this activity is already on top, the intent goes to that instance; onNewIntent is not
        // overridden, so the dialog already showing stays unchanged.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra(EXTRA_TYPE, type);
        i.putExtra(EXTRA_TITLE, title);
        i.putExtra(EXTRA_MESSAGE, message);
        i.putExtra(EXTRA_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        i.putExtra(EXTRA_POSITIVE_BUTTON_TEXT, positiveButtonText);
        i.putExtra(EXTRA_TRACKING_STRING, trackingLabel);
        i.putExtra(EXTRA_SENTINEL, sentinel);
        i.putExtra(EXTRA_BUNDLE, bundle);
        context.startActivity(i);
    }
}
