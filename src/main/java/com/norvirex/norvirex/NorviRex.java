package com.norvirex.norvirex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.norvirex.android.util.AppConstants;
import com.norvirex.android.util.PreferenceUtil;
import com.norvirex.norvirex.api.ApiService;
import com.norvirex.norvirex.database.DatabaseHelper;
import com.norvirex.norvirex.model.User;

import in.netcore.smartechfcm.NetcoreSdk;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: keeps the signed-in user in preferences (a guest when there is none) and
 * holds the Retrofit services that every screen calls.
 */
public class NorviRex extends Application {

    private static NorviRex app;
    public static ApiService apiClient;
    /** The local database of the matches being scored. */
    public static DatabaseHelper database;

    public static NorviRex getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first so that getApp works for anything the later steps start.
        app = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        apiClient = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_base_url))
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
        NetcoreSdk.registerApp(this);
        database = new DatabaseHelper(this);
    }

    /** The signed-in user, or null for a guest. */
    public User getCurrentUser() {
        // The user is read and parsed from preferences on every call; nothing is cached.
        String json = PreferenceUtil.getInstance(this, AppConstants.APP_PREF).getString(AppConstants.KEY_USER);
        // An empty string marks a guest; logoutUser stores exactly that.
        return json.isEmpty() ? null : new Gson().fromJson(json, User.class);
    }

    public void setUser(String userJson) {
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putString(AppConstants.KEY_USER, userJson);
    }

    public boolean isGuestUser() {
        return getCurrentUser() == null;
    }

    public boolean isLogin() {
        return !isGuestUser();
    }

    /** The signed-in user's token; empty for a guest. */
    public String getAccessToken() {
        User user = getCurrentUser();
        return user == null ? "" : user.getAccessToken();
    }

    /**
     * This returns the same value as getAccessToken.
     */
    public String getAuthToken() {
        return getAccessToken();
    }

    public void logoutUser() {
        PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putString(AppConstants.KEY_USER, "");
    }
}
