/*
 * Static helpers with no shared state except the chosen guide language, which showLanguageDialog
 * writes to the app preference file and getLocalizedString reads back. The dialog helpers show
 * Android dialogs and leave closing to dismissDialog or a tap. loadImage decodes a local file on
 * the calling thread, or downloads on a new thread and posts the bitmap to the main looper. The
 * scan helpers pull a numeric id out of a scanned profile link with getProfileLinkId, then either
 * open a profile screen or show AddPlayerOrTeamDialog.
 */
package com.norvirex.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Team;
import com.norvirex.norvirex.team.AddPlayerOrTeamDialog;
import com.norvirex.norvirex.user.UserProfileActivityKt;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers shared by the screens: texts, device facts, dialogs, toasts, images and transitions. */
public class CommonUtils {

    /**
     * Returns true for null, for text that is blank after trimming, and for the word "null" in any
     * case; "  " and "NULL" both count as empty.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty() || text.equalsIgnoreCase("null");
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Never returns null; a missing id becomes an empty string.
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    public static String getCurrentDateTime() {
        // Locale.US keeps the digits ASCII on every device; the time is given in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares full class names against each running service the system reports; on recent
        // Android versions that list holds only the app's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static void startSlideTransition(Activity activity, boolean isForward) {
        if (isForward)
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        else
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void startFadeTransition(Activity activity, boolean isForward) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void applyActivityTransition(Activity activity, boolean isForward) {
        startSlideTransition(activity, isForward);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
        // The transition is set after finish so that it applies to the closing screen.
        startSlideTransition(activity, false);
    }

    public static void setActionBarTitle(String title, ActionBar actionBar, Activity activity) {
        // Falls back to the activity's own title when the screen has no action bar.
        if (actionBar != null)
            actionBar.setTitle(title);
        else
            activity.setTitle(title);
    }

    public static int convertDpToPixels(Context context, int dp) {
        // applyDimension scales by the screen density, and the cast truncates the result: at
        // density 2.625, 16 dp gives 42 px and 5 dp gives 13 px (from 13.125).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void collapseView(View view) {
        view.setVisibility(View.GONE);
    }

    public static void expandView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a local file, or fetches the url off the main thread; the placeholder (when not -1)
     * stays when neither gives an image.
     */
    public static void loadImage(Context context, final String url, final ImageView imageView, boolean isCircle, boolean isCache, int placeholder,
                                 boolean fromFile, File file, String size, String folder) {
        if (imageView == null)
            return;
        // -1 means no placeholder; any other value is a drawable resource that is shown at once.
        if (placeholder != -1)
            imageView.setImageResource(placeholder);
        if (fromFile) {
            // The file is decoded on the calling thread; a missing file leaves the placeholder in
            // place.
            if (file != null && file.exists())
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        if (isEmptyString(url))
            return;
        // The handler is bound to the main looper because only the main thread may touch the view,
        // while the download runs on a plain new thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode gives null, and any network error is logged;
                    // in both cases the view keeps what it already showed.
                    if (bitmap != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Shows the image at url over the whole screen; a tap closes it. */
    public static void showFullImage(Activity activity, String url) {
        // The fullscreen black theme gives a borderless dialog with no title bar.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // There is no placeholder, so the screen stays black until the download finishes.
        loadImage(activity, url, imageView, false, false, -1, false, null, "l", "");
        dialog.show();
    }

    /**
     * The caller keeps the returned dialog so it can later pass it to dismissDialog.
     */
    public static Dialog showProgressDialog(Activity activity, boolean isCancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(isCancelable);
        dialog.show();
        return dialog;
    }

    public static ProgressDialog showProgressDialogWithMessage(Activity activity, String message, boolean isCancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(isCancelable);
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static Dialog showProgress(Activity activity, boolean isCancelable) {
        return showProgressDialog(activity, isCancelable);
    }

    public static void dismissProgress(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        // Skips null dialogs and dialogs that are already closed, so it can be called repeatedly.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /** duration: Toast.LENGTH_SHORT for a short toast, any other value for a long one. */
    public static void showToast(Context context, String message, int duration, boolean isSuccess) {
        // Only LENGTH_SHORT and LENGTH_LONG are valid toast durations, so every other value is
        // mapped to long.
        Toast.makeText(context, message, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showAlert(Context context, String title, String message, String positive, String negative,
                                 DialogInterface.OnClickListener listener, boolean isCancelable) {
        // Both buttons share one listener, which tells them apart by its which argument,
        // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener)
                .setCancelable(isCancelable).show();
    }

    public static void showAlertDialog(Activity activity, String title, String message, String positive, String negative,
                                       DialogInterface.OnClickListener listener, Boolean isCancelable) {
        showAlert(activity, title, message, positive, negative, listener, isCancelable);
    }

    /** The text with each occurrence of highlight in bold. */
    public static CharSequence highlightText(Activity activity, String text, String highlight) {
        SpannableString spannable = new SpannableString(text);
        if (isEmptyString(highlight))
            return spannable;
        int index = text.indexOf(highlight);
        while (index >= 0) {
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so bold runs never overlap: "aaaa"
            // with "aa" bolds 0-2 and 2-4, and "aaa" bolds only 0-2. The search is case-sensitive.
            index = text.indexOf(highlight, index + highlight.length());
        }
        return spannable;
    }

    private static final String KEY_LANGUAGE = "key_language";

    /** Lets the user pick the language of the guide texts; the choice is kept in preferences, then onChosen runs. */
    public static void showLanguageDialog(final Activity activity, final Runnable onChosen) {
        // codes[which] pairs each shown name with a code, so language_codes and language_names
        // must keep the same order and length.
        final String[] codes = activity.getResources().getStringArray(com.norvirex.norvirex.R.array.language_codes);
        new AlertDialog.Builder(activity).setTitle(com.norvirex.norvirex.R.string.choose_language)
                .setItems(com.norvirex.norvirex.R.array.language_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.getInstance(activity, AppConstants.APP_PREF).putString(KEY_LANGUAGE, codes[which]);
                        onChosen.run();
                    }
                }).show();
    }

    /** The string in the language chosen with showLanguageDialog (the device's when none). */
    public static String getLocalizedString(Context context, int resId) {
        String language = PreferenceUtil.getInstance(context, AppConstants.APP_PREF).getString(KEY_LANGUAGE);
        // An empty stored value means no language was chosen.
        if (language.isEmpty())
            return context.getString(resId);
        // The current configuration is copied and only its locale is changed, so other settings
        // such as screen size still select the resource.
        android.content.res.Configuration configuration = new android.content.res.Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    /** Called before a screen sets its layout: vector drawables may then come from resources. */
    public static void prepareActivity() {
        // This is a process-wide AppCompat switch, so one call affects every later screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /** The name of the side whose innings this is. */
    public static String getTeamName(Match match, MatchScore score) {
        // A missing score gives an empty name; otherwise the match maps the score's team id to a
        // team name.
        return score == null ? "" : match.getTeamName(score.getFkTeamId());
    }

    /**
     * An alert with up to three buttons (btnPositive, btnNegative, btnNatural; one with an empty
     * text is hidden) and an optional note; a tap closes it and goes to the listener.
     */
    public static void showCustomAlert(Activity activity, String title, String message, String note, String positive, String negative, String natural,
                                       boolean isCancelable, final View.OnClickListener listener, boolean isVertical) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom_alert, null);
        final Dialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(isCancelable).create();
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMsg)).setText(message);
        ((LinearLayout) view.findViewById(R.id.layButtons)).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // texts and ids run in parallel; index 0 is the note, which gets no click listener.
        String[] texts = {note, positive, negative, natural};
        int[] ids = {R.id.tvNote, R.id.btnPositive, R.id.btnNegative, R.id.btnNatural};
        for (int i = 0; i < ids.length; i++) {
            TextView textView = view.findViewById(ids[i]);
            textView.setText(texts[i]);
            // A blank text or the text "null" hides the view, following isEmptyString.
            textView.setVisibility(isEmptyString(texts[i]) ? View.GONE : View.VISIBLE);
            if (i > 0)
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        // The dialog closes before the listener runs; the listener tells the
                        // buttons apart by the view's id.
                        dialog.dismiss();
                        listener.onClick(button);
                    }
                });
        }
        dialog.show();
    }

    /**
     * A scanned player link: a global scan opens the player's profile; a screen started to add a
     * player asks to add the player to its team (AddPlayerOrTeamDialog answers the screen).
     */
    public static void launchPlayerProfileActivityForBarcode(AppCompatActivity activity, String rawValue, String scanType, Team team, Boolean isFinishActivity) {
        // Every scanType other than globalScan takes the add-to-team path.
        if (scanType.equals("globalScan")) {
            Intent intent = new Intent(activity, UserProfileActivityKt.class);
            intent.putExtra("playerId", getProfileLinkId(rawValue));
            activity.startActivity(intent);
            // Called right after startActivity so that the slide applies to the new screen.
            startSlideTransition(activity, true);
            // Closes the scanning screen behind the profile once the transition is set.
            if (isFinishActivity)
                activity.finish();
            return;
        }
        // The dialog receives the player id, the host's team under "team_name", and whether to
        // finish the host.
        Bundle args = new Bundle();
        args.putString("isPlayerOrTeam", "player");
        args.putInt("playerId", getProfileLinkId(rawValue));
        args.putParcelable("team_name", team);
        args.putBoolean("isFinishActivity", isFinishActivity);
        showAddPlayerOrTeamDialog(activity, args);
    }

    /** A scanned team link: asks to pick the team (no team profile screen here); teamId, the host's own team, is not used. */
    public static void launchTeamProfileACtivity(AppCompatActivity activity, String rawValue, String scanType, int teamId, boolean isFinishActivity) {
        Bundle args = new Bundle();
        args.putString("isPlayerOrTeam", "team");
        // The scanned team's id goes under "teamId", and "isPlayerOrTeam" tells the dialog that a
        // team was scanned.
        args.putInt("teamId", getProfileLinkId(rawValue));
        args.putBoolean("isFinishActivity", isFinishActivity);
        showAddPlayerOrTeamDialog(activity, args);
    }

    private static void showAddPlayerOrTeamDialog(AppCompatActivity activity, Bundle args) {
        AddPlayerOrTeamDialog dialog = AddPlayerOrTeamDialog.Factory.create();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "add_player_or_team");
    }

    /** The id in a profile link built by Utils.buildQrCodeText; 0 when it has none. */
    private static int getProfileLinkId(String link) {
        try {
            // The 9 skipped characters are the length of "-profile/", and the id is the text up to
            // the next slash. Example: ".../x-profile/42/name" gives 42, while a non-numeric id
            // gives 0.
            return Integer.parseInt(link.substring(link.indexOf("-profile/") + 9).split("/")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
