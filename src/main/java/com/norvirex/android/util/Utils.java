package com.norvirex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvirex.norvirex.R;

import java.io.File;

/** Helpers of the scan-tag screen; the shapes CommonUtils also has go to CommonUtils. */
public class Utils {

    public static boolean isEmptyString(String text) {
        return CommonUtils.isEmptyString(text);
    }

    public static void loadImage(Activity activity, String url, ImageView imageView, boolean isCircle, boolean isCache, int placeholder,
                                 boolean fromFile, File file, String size, String folder) {
        CommonUtils.loadImage(activity, url, imageView, isCircle, isCache, placeholder, fromFile, file, size, folder);
    }

    /** The link a QR tag carries: the profile page of the player or team, e.g. https://app.example/player-profile/7/ravi-kumar */
    public static String buildQrCodeText(String type, int id, String name) {
        // name must not be null. Trimming first keeps edge spaces from becoming dashes: "team", 7,
        // " Ravi Kumar " gives .../team-profile/7/ravi-kumar. Each inner space becomes one dash.
        return "https://app.example/" + type + "-profile/" + id + "/" + name.trim().toLowerCase().replace(" ", "-");
    }

    /** A dialog with an image, title, message and two buttons; a button closes it and goes to the listener. */
    public static void showDialogWithImage(Activity activity, int drawableRes, String title, String msg, String positive, String negative,
                                           final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_with_image);
        // getWindow can be null; only then is the white background left unset.
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ((ImageView) dialog.findViewById(R.id.ivImage)).setImageResource(drawableRes);
        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) dialog.findViewById(R.id.tvMsg)).setText(msg);
        // Both buttons share this listener, which dismisses before calling back, so the caller
        // tells them apart by the clicked view's id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onClick(view);
            }
        };
        TextView positiveButton = dialog.findViewById(R.id.btnPositive);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(click);
        TextView negativeButton = dialog.findViewById(R.id.btnNegative);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(click);
        dialog.show();
    }

    public static void showToast(Activity activity, String message, int duration, boolean isSuccess) {
        CommonUtils.showToast(activity, message, duration, isSuccess);
    }

    /** Tells the media store about a saved file, so the gallery shows it. */
    public static void scanMediaFile(Activity activity, File file) {
        // With null MIME types the type is taken from the file's extension, and with a null
        // callback nothing reports when the scan ends.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }
}
