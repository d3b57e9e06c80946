/*
 * Lists match challenges in a RecyclerView. The host calls loadChallenges to fetch either the sent
 * or the received ones, and each JSON object in the reply becomes a row with both team names, the
 * date and the ground. An empty list reveals the empty text.
 */
package com.norvirex.norvirex.team

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.NorviRex
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.api.CallbackAdapter
import com.norvirex.norvirex.api.response.BaseResponse
import com.norvirex.norvirex.api.response.ErrorResponse
import kotlinx.android.synthetic.main.fragment_challenge_list.*
import org.json.JSONObject

/** One tab of the match-challenge history: the challenges the user received, or sent. */
class ChallengeListFragment : Fragment() {
    /**
     * Created with the fragment rather than its view, so it keeps its items while the fragment
     * lives; onViewCreated attaches it to each newly inflated list.
     */
    private val adapter = object : BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.raw_challenge) {
        override fun convert(holder: BaseViewHolder, item: JSONObject) {
            // optString gives an empty string for a missing key, so a row with no opponent reads
            // "<team> vs ".
            holder.setText(R.id.tvChallengeTeams, item.optString("team_name") + " vs " + item.optString("opponent_team_name"))
            holder.setText(R.id.tvChallengeDetail, item.optString("match_date") + ", " + item.optString("ground_name"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_challenge_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rvChallenges.layoutManager = LinearLayoutManager(activity)
        rvChallenges.adapter = adapter
    }

    fun loadChallenges(isSent: Boolean) {
        val type = if (isSent) "sent" else "received"
        // The type goes into both the tag and the request; for example, isSent false gives the tag
        // get_challenges_received.
        ApiCallManager.enqueue("get_challenges_$type", NorviRex.apiClient.getChallenges(CommonUtils.getDeviceId(activity), NorviRex.getApp().accessToken, type), object : CallbackAdapter() {
            override fun onApiResponse(err: ErrorResponse?, response: BaseResponse?) {
                // A reply that arrives after the fragment is detached is dropped, since the toast
                // and views below need it attached.
                if (!isAdded) return
                val challenges = ArrayList<JSONObject>()
                if (err != null) {
                    CommonUtils.showToast(activity, err.message, 1, false)
                } else {
                    val array = response!!.jsonArray
                    for (i in 0 until array.length()) challenges.add(array.getJSONObject(i))
                }
                // On error the list is still replaced, with an empty one, so stale rows are
                // cleared and the empty text shows.
                adapter.setList(challenges)
                tvEmpty.visibility = if (challenges.isEmpty()) View.VISIBLE else View.GONE
            }
        })
    }
}
