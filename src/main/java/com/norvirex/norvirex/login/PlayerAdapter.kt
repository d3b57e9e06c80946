/*
 * Binds each Player to a raw_player_follow row. BaseQuickAdapter inflates the rows and calls
 * convert for each position, and because rows are reused, convert sets every view it touches each
 * time.
 */
package com.norvirex.norvirex.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvirex.android.util.CommonUtils
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.Player

/** Players to follow: photo, name and follow button; the photo and the button report child clicks. */
class PlayerAdapter(players: MutableList<Player>) : BaseQuickAdapter<Player, BaseViewHolder>(R.layout.raw_player_follow, players) {
    init {
        addChildClickViewIds(R.id.btnFollow, R.id.imgPlayerLogo)
    }

    override fun convert(holder: BaseViewHolder, item: Player) {
        holder.setText(R.id.tvPlayerName, item.name)
        // Only isFollow 1 shows Following; any other value, 0 included, shows Follow.
        holder.setText(R.id.btnFollow, if (item.isFollow == 1) R.string.following else R.string.follow)
        CommonUtils.loadImage(context, item.photo, holder.getView(R.id.imgPlayerLogo), true, true, R.drawable.ic_placeholder_player, false, null, "s", "user_profile/")
    }
}
