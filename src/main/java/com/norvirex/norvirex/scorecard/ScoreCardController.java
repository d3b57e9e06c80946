/*
 * Takes a match photo from permission to upload: onCameraClick either captures at once or asks for
 * the camera permission, and a granted permission leads to the same capture. The camera's result
 * then triggers a multipart upload tied to matchId. The host activity must forward its permission
 * and activity results here and call saveState and restoreState, because photoFile is the only
 * state linking a capture to its later result. The activity must also implement
 * ProgressRequestBody.UploadCallbacks, which receives progress, success and failure.
 */
package com.norvirex.norvirex.scorecard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.request.ProgressRequestBody;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

import java.io.File;

import okhttp3.MultipartBody;

/**
 * The match photo of a scoring screen: camera permission, capture into a file, then upload
 * (tag "upload_media") with progress reported to the screen, which is its UploadCallbacks.
 */
public class ScoreCardController {
    /**
     * Request codes that tell this controller's own results apart from the host's other requests;
     * both result handlers ignore any other code.
     */
    private static final int REQUEST_CAPTURE = 101;
    private static final int REQUEST_CAMERA_PERMISSION = 102;
    private final AppCompatActivity activity;
    private final int matchId;
    private File photoFile;

    public ScoreCardController(AppCompatActivity activity, int matchId) {
        this.activity = activity;
        this.matchId = matchId;
    }

    public void onCameraClick() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            capture();
        else
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION)
            return;
        // An empty grantResults means the request was interrupted, and that is handled like a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            capture();
        else
            CommonUtils.showToast(activity, activity.getString(R.string.camera_permission_denied), 1, false);
    }

    private void capture() {
        File dir = new File(activity.getFilesDir(), "match_media");
        dir.mkdirs();
        // Each capture gets a fresh file such as match_42_<millis>.jpg under the app's private
        // match_media folder, so earlier photos are not overwritten.
        photoFile = new File(dir, "match_" + matchId + "_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile throws unless a provider with this authority is declared and
        // its paths cover match_media; the camera app writes the image through this URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A zero-length file is skipped, which covers a camera that reports success without
        // writing the image.
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && photoFile != null && photoFile.length() > 0)
            upload(photoFile);
    }

    private void upload(File file) {
        // The cast throws if the activity does not implement UploadCallbacks.
        final ProgressRequestBody.UploadCallbacks callbacks = (ProgressRequestBody.UploadCallbacks) activity;
        MultipartBody.Part part = MultipartBody.Part.createFormData("media", file.getName(), new ProgressRequestBody(file, "image/jpeg", callbacks));
        ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMatchMedia(CommonUtils.getDeviceId(activity), NorviRex.getApp().getAuthToken(),
                matchId, part), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse err, BaseResponse response) {
                if (err != null) {
                    callbacks.onUploadFail();
                    CommonUtils.showToast(activity, err.getMessage(), 1, false);
                } else {
                    callbacks.onUploadDone();
                    CommonUtils.showToast(activity, activity.getString(R.string.match_photo_uploaded), 0, true);
                }
            }
        });
    }

    public void saveState(Bundle outState) {
        if (photoFile != null)
            outState.putString("match_photo", photoFile.getPath());
    }

    public void restoreState(Bundle savedInstanceState) {
        String path = savedInstanceState.getString("match_photo");
        if (path != null)
            photoFile = new File(path);
    }
}
