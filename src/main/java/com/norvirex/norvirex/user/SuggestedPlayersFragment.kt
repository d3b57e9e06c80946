/*
 * Lists popular players for a city and lets the user follow or unfollow each one from the list.
 * setupViews takes the city and new-user flag from the intent or the signed-in user, wires a
 * PlayerAdapter over the shared players list and calls getPopularPlayers, which refills that list
 * from the server response. Follow taps go through sendFollowRequest, which picks the follow or
 * unfollow call from the player's isFollow value and flips that value locally once the server
 * answers. Both requests are enqueued under fixed tags so that onDestroy can cancel them by name.
 */
package com.norvirex.norvirex.user

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.norvirex.android.util.CommonUtils
import com.norvirex.android.view.Button
import com.norvirex.android.view.TextView
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.request.PlayerIdRequest
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import com.norvirex.norvirex.login.PlayerAdapter
import com.norvirex.norvirex.model.Player
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import retrofit2.Call

class SuggestedPlayersFragment : Fragment() {
    /**
     * Created in setupViews before any request is enqueued, so the callbacks that refresh it
     * always find it initialised.
     */
    lateinit var playerAdapter: PlayerAdapter
    private var isNewUser = false
    private var cityId = 0
    /**
     * The adapter is built over this same list, so clearing and refilling it in place and then
     * notifying the adapter is how the screen updates.
     */
    val players = ArrayList<Player>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_suggested_players_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

    }

    private fun setupViews() {
        // A new_user extra means the caller also supplies the city, and cityId falls back to 0 if
        // that extra is missing. Without it, a signed-in user's city is used and a guest keeps 0.
        if (activity!!.intent.hasExtra("new_user")) {
            isNewUser = activity!!.intent.getBooleanExtra("new_user", true)
            cityId = activity!!.intent.getIntExtra("cityId", 0)
        } else {
            if (!NorviRex.getApp().isGuestUser) {
                val user = NorviRex.getApp().currentUser
                cityId = user.cityId
            }
        }

        requireView().findViewById<LinearLayout>(R.id.layoutBottom).visibility =View.VISIBLE;
        requireView().findViewById<Button>(R.id.btnSkip).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvNote).visibility = View.VISIBLE;
        requireView().findViewById<TextView>(R.id.tvNote).text = getText(R.string.populare_player_follow_help)

        val linearLayoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycle_news).apply {
            layoutManager = linearLayoutManager
            isNestedScrollingEnabled = false
        }
        playerAdapter = PlayerAdapter(players)
        requireView().findViewById<RecyclerView>(R.id.recycle_news).adapter = playerAdapter
        playerAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Position indexes the same list the adapter shows, so it points at the tapped
                // row.
                val player = players[position]

                if (view.id == R.id.btnFollow) {
                    if (NorviRex.getApp().isGuestUser) {
                        CommonUtils.showToast(activity!!, getString(R.string.please_login_msg), 3, true)
                    } else {
                        // An already-followed player needs confirmation first: the unfollow
                        // request is sent only from the dialog's positive button, and the return
                        // skips the direct request below.
                        if (player.isFollow == 1) {
                            CommonUtils.showAlertDialog(activity!!, getString(R.string.following), getString(R.string.alert_msg_unfollow, player.name), getString(R.string.unfollow), getString(R.string.btn_cancel), DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                                when (which) {
                                    DialogInterface.BUTTON_POSITIVE -> {
                                        dialog.dismiss()
                                    sendFollowRequest(player, position)
                                    }
                                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()

                                }
                            }, true)

                            return
                        }

                    // Reached only for players not yet followed, so the follow request goes out
                    // straight away.
                    sendFollowRequest(player, position)
                    }

                } else if (view.id == R.id.imgPlayerLogo) {
                    CommonUtils.showFullImage(activity!!, player.photo)
                }
            }
        })

        getPopularPlayers()
    }

    private fun getPopularPlayers() {
        // Tagged get_popular_cricketers so that onDestroy can cancel it; the device id and access
        // token are sent with the cityId and isNewUser values from setupViews.
        ApiCallManager.enqueue("get_popular_cricketers", NorviRex.apiClient.getPopularPlayers(CommonUtils.getDeviceId(activity!!), NorviRex.getApp().accessToken, cityId, isNewUser), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.e("err " + err)
                    CommonUtils.showToast(activity, err.message, 1, false)
                    return
                }
                // On success the response's JSON array replaces the whole list, so an empty array
                // leaves the screen empty.
                val array = baseResponse!!.jsonArray
                players.clear()
                for (i in 0 until array.length()) players.add(Player(array.getJSONObject(i)))
                playerAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun sendFollowRequest(player: Player?, position: Int) {
        if (player == null) return

        val apiCall: Call<JsonObject>
        // The numeric player id is sent as a string inside PlayerIdRequest.
        val playerId = PlayerIdRequest(player.pkPlayerId.toString())

        // isFollow 0 selects the follow call, and any other value selects unfollow.
        if (player.isFollow == 0) //SEND FOLLOW REQUEST
            apiCall = NorviRex.apiClient.followPlayer(CommonUtils.getDeviceId(activity!!), NorviRex.getApp().accessToken,playerId)
        else                      //SEND UNFOLLOW REQUEST
            apiCall = NorviRex.apiClient.unFollowPlayer(CommonUtils.getDeviceId(activity!!), NorviRex.getApp().accessToken,playerId)

        // Follow and unfollow share this tag, so cancelling it stops whichever one is pending.
        ApiCallManager.enqueue("follow-player", apiCall, object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, baseResponse: BaseResponse?) {
                if (err != null) {
                    Logger.e("err " + err)
                    return
                }

                val jsonObject = baseResponse!!.data as JsonObject
                if (jsonObject != null) {
                    Logger.e("jsonObject " + jsonObject.toString())

                    // The local state flips only after a successful reply, for example isFollow 0
                    // becomes 1 after a follow, and then the row at position is rebound; only new
                    // follows get a confirmation toast.
                    player.isFollow = if (player.isFollow == 1) 0 else 1
                    playerAdapter.setData(position, player)
                    playerAdapter.notifyItemChanged(position)

                    if (player.isFollow == 1) {
                        CommonUtils.showToast(activity!!,getString(R.string.follow_player_msg), 2, true)
                    }
                }
            }
        })

    }

    override fun onDestroy() {
        // Cancels both requests by the same tags used when they were enqueued.
        ApiCallManager.cancelCall("follow-player")
        ApiCallManager.cancelCall("get_popular_cricketers")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
