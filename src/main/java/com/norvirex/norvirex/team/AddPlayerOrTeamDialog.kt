/*
 * Shows a dialog that loads either a player's mini profile or a team's profile by id from its
 * arguments, displays the name, picture and a prompt, and hands the loaded entity back to the
 * hosting activity. onViewCreated reads the arguments and starts exactly one request, or dismisses
 * when the id is missing. Each response callback fills the views and sets player or selectedTeam.
 * Only after that does the positive button return a result and finish the activity. onDestroy
 * cancels both request tags so late responses are dropped.
 */
package com.norvirex.norvirex.team

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.model.Player
import com.norvirex.norvirex.model.Team
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.dialog_add_player.*
import org.json.JSONException
import java.io.Serializable

class AddPlayerOrTeamDialog : androidx.fragment.app.DialogFragment() {

    companion object Factory {
        fun create(): AddPlayerOrTeamDialog {
            return AddPlayerOrTeamDialog()
        }
    }

    /**
     * Read from the "isPlayerOrTeam" argument; only "player" or "team" start a load, and any other
     * value leaves the dialog empty with an inert positive button.
     */
    var type: String? = null
        private set
    var imageUrl: String? = null
    var finishActivity: Boolean = false
        private set
    /**
     * Zero means the id argument was absent, and in that case the dialog dismisses itself instead
     * of loading.
     */
    private var entityId: Int? = 0
    /**
     * The team loaded in team mode and returned on confirm, unlike team, which is only the
     * destination team named in the player prompt.
     */
    var selectedTeam: Team? = null
    var team: Team? = null
        private set
    /**
     * Set only by a successful player load, so the positive button stays inert while this is null.
     */
    var player: Player? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog window is created, for the style to apply.
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the window background so only the inflated layout is drawn, not the default
        // dialog frame.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_add_player, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requires arguments to be set, otherwise the !! throws; equals on a null type is false
        // for both branches.
        type = arguments!!.getString("isPlayerOrTeam")
        if (type.equals("player")) {
            entityId = arguments!!.getInt("playerId", 0)
            // "team_name" holds a parcelable Team, and when it is absent the prompt falls back to
            // the word "Team".
            if (arguments!!.containsKey("team_name")) {
                team = arguments!!.getParcelable("team_name")
            }
            if (entityId != 0) {
                loadPlayerProfile()
            } else {
                dismiss()
            }
        } else if (type.equals("team")) {
            entityId = arguments!!.getInt("teamId", 0)
            if (entityId != 0) {
                loadTeamProfile()
            } else {
                dismiss()
            }
        }

        // Only the negative button reads this flag, so it may be set after the load has started.
        if (arguments!!.containsKey("isFinishActivity")) {
            finishActivity = arguments!!.getBoolean("isFinishActivity", false)
        }

        setupButtons()
    }

    private fun setupButtons() {

        // Cancelling closes the dialog and, when the flag is set, also finishes the host activity.
        btnNegative.setOnClickListener {
            dialog!!.dismiss()
            if (finishActivity) {
                activity!!.finish()
            }
        }

        btnPositive.setOnClickListener {
            val i = Intent()
            // Until a successful load has set player or selectedTeam, the button does nothing.
            if (type.equals("player") && player != null) {
                i.putExtra("Selected Player", player!!)
                activity!!.setResult(Activity.RESULT_OK, i)
                activity!!.finish()
            } else if (type.equals("team") && selectedTeam != null) {
                // The team is wrapped in a one-element list, so the receiver must read "Selected
                // Team" as a list, while "Selected Player" carries a single Player.
                val list = ArrayList<Team>()
                list.add(selectedTeam!!)
                i.putExtra("Selected Team", list as Serializable)
                activity!!.setResult(Activity.RESULT_OK, i)
                activity!!.finish()
            }

        }
    }

    /**
     * Commits the add directly and catches exceptions such as a commit after the state was saved,
     * so a failed show just leaves the dialog unshown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // These tags must match the ones used in enqueue, so pending responses are dropped once
        // the dialog is destroyed (one that only stopped still gets its answer).
        ApiCallManager.cancelCall("get_player_profile_mini")
        ApiCallManager.cancelCall("getTeamProfileInfo")
        super.onDestroy()
    }

    /**
     * Loads the player's mini profile and shows it in the dialog.
     */
    private fun loadPlayerProfile() {
        // The spinner replaces the content until the callback runs.
        progressBar!!.visibility = View.VISIBLE
        layContent!!.visibility = View.GONE
        ApiCallManager.enqueue("get_player_profile_mini", NorviRex.apiClient.getPlayerProfileMini(CommonUtils.getDeviceId(activity), NorviRex.getApp().accessToken, entityId!!), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                progressBar!!.visibility = View.GONE
                layContent!!.visibility = View.VISIBLE

                // Bails out when the fragment is detached, because activity and getString need a
                // host.
                if (!isAdded) {
                    return
                }

                if (error != null) {
                    Logger.e("err $error")
                    CommonUtils.showToast(activity, error.message, 1, false)
                } else {

                    try {

                        val jsonObject = baseResponse!!.jsonObject
                        Logger.e("getPlayerProfileApi $jsonObject")

                        // optString yields an empty string for a missing "name", so the title
                        // would read "Add ?".
                        player = Player(jsonObject)
                        tvTitle!!.text = "Add " + jsonObject.optString("name") + "?  "
                        val teamName = if (team == null || team!!.name == null) "Team" else team!!.name
                        tvMsg!!.text = CommonUtils.highlightText(activity, getString(R.string.add_player_to_team_msg, jsonObject.optString("name"), teamName), jsonObject.optString("name"))

                        tvPlayerName!!.text = jsonObject.optString("name")
                        imageUrl = jsonObject.optString("profile_photo")

                        // When isLogin is false, copies the is_pro and is_valid_device flags into
                        // the current user and saves it as JSON; currentUser must be non-null
                        // here.
                        if (!NorviRex.getApp().isLogin) {
                            val userTemp = NorviRex.getApp().currentUser!!
                            userTemp.isPro = jsonObject.optInt("is_pro")
                            userTemp.isValidDevice = jsonObject.optInt("is_valid_device")
                            NorviRex.getApp().setUser(userTemp.toJson())
                        }
                        // Picture is fetched from the "user_profile/" folder, or the player
                        // placeholder is shown when the URL is empty.
                        if (!CommonUtils.isEmptyString(imageUrl)) {
                            CommonUtils.loadImage(activity, imageUrl, ivPlayerIcon, true, true, -1, false, null, "s", "user_profile/")
                        } else {
                            ivPlayerIcon!!.setImageResource(R.drawable.ic_placeholder_player)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    /**
     * Loads the team profile and shows it in the dialog.
     */
    private fun loadTeamProfile() {
        progressBar!!.visibility = View.VISIBLE
        layContent!!.visibility = View.GONE
        // The id is sent as a string along with a fixed -1 argument.
        ApiCallManager.enqueue("getTeamProfileInfo", NorviRex.apiClient.getTeamProfileInfo(CommonUtils.getDeviceId(activity), NorviRex.getApp().accessToken, entityId!!.toString(), -1), object : CallbackAdapter() {
            override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
                progressBar!!.visibility = View.GONE
                layContent!!.visibility = View.VISIBLE

                if (!isAdded) {
                    return
                }

                if (error != null) {
                    Logger.e("err $error")
                    CommonUtils.showToast(activity, error.message, 1, false)

                } else {

                    try {

                        val jsonObject = baseResponse!!.jsonObject
                        Logger.e("getTeamProfileInfo $jsonObject")

                        // Team parses its own fields, and the lambda then reads its name and logo
                        // rather than raw JSON.
                        selectedTeam = Team(jsonObject)
                        selectedTeam?.let { team ->
                            tvTitle!!.text = "Select " + team.name + "?"
                            // Team mode has no destination prompt, so the message line is hidden.
                            tvMsg.visibility = View.GONE

                            tvPlayerName!!.text = team.name
                            imageUrl = team.teamLogoUrl

                            if (!CommonUtils.isEmptyString(imageUrl)) {
                                CommonUtils.loadImage(activity, imageUrl, ivPlayerIcon, true, true, -1, false, null, "s", "team_logo/")
                            } else {
                                ivPlayerIcon!!.setImageResource(R.drawable.ic_placeholder_player)
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }
}
