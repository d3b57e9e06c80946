/*
 * Shows a player's profile, fetched by id, in five text fields and, for the user's own profile in
 * edit mode, sends the edited fields back. One map from view id to JSON key drives both filling
 * the fields from the response and building the save request, so the two use the same keys. A
 * successful save replaces the stored user with the response data, raises the preference flag and
 * closes the screen; an error only shows a toast and keeps the screen open.
 */
package com.norvirex.norvirex.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.norvirex.android.util.AppConstants
import com.norvirex.android.util.CommonUtils
import com.norvirex.android.util.PreferenceUtil
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse

/**
 * A player's profile (extra "playerId") from the backend. The user's own ("myProfile" and "edit")
 * can be edited; a save stores it on the backend and in the app, and sets "is_update_profile" so
 * the side menu fetches the profile completion again.
 */
class UserProfileActivityKt : AppCompatActivity() {

    /**
     * Insertion order is kept, so fields are filled and request properties added in this order;
     * adding a pair here adds it to both the load and the save.
     */
    private val fields = linkedMapOf(R.id.edtName to "name", R.id.edtMobile to "mobile", R.id.edtPlayerRole to "player_role",
            R.id.edtBattingHand to "batting_hand", R.id.edtBowlingType to "bowling_type")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // Both extras must be true; a missing one defaults to false, which leaves every field
        // read-only and Save hidden.
        val editable = intent.getBooleanExtra("myProfile", false) && intent.getBooleanExtra("edit", false)
        fields.keys.forEach { field(it).isEnabled = editable }
        val save = findViewById<View>(R.id.btnSave)!!
        save.visibility = if (editable) View.VISIBLE else View.GONE
        save.setOnClickListener { saveProfile() }
        // A missing playerId extra sends 0.
        ApiCallManager.enqueue("get_player_profile", NorviRex.apiClient.getPlayerProfile(CommonUtils.getDeviceId(this),
                NorviRex.getApp().accessToken, intent.getIntExtra("playerId", 0)), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    CommonUtils.showToast(this@UserProfileActivityKt, err.message, 1, false)
                    return
                }
                // A response without a JSON object returns quietly and leaves the fields empty.
                val profile = response?.jsonObject ?: return
                fields.forEach { (id, key) -> field(id).setText(profile.optString(key)) }
            }
        })
    }

    private fun field(id: Int): EditText = findViewById(id)!!

    private fun saveProfile() {
        val profile = JsonObject()
        // Values are trimmed, so "  Batsman " is sent as "Batsman"; an empty field is sent as an
        // empty string.
        fields.forEach { (id, key) -> profile.addProperty(key, field(id).text.toString().trim()) }
        ApiCallManager.enqueue("update_player_profile", NorviRex.apiClient.updatePlayerProfile(CommonUtils.getDeviceId(this),
                NorviRex.getApp().accessToken, profile), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                if (err != null) {
                    CommonUtils.showToast(this@UserProfileActivityKt, err.message, 1, false)
                    return
                }
                // After a success, the response data must be present; its whole text is stored as
                // the app's user.
                NorviRex.getApp().setUser(response!!.data.toString())
                PreferenceUtil.getInstance(this@UserProfileActivityKt, AppConstants.APP_PREF).putBoolean("is_update_profile", true)
                finish()
            }
        })
    }
}
