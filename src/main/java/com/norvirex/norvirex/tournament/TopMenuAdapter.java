/*
 * Binds a list of TopMenu items into the raw_top_menu layout, one row each, setting the name text
 * and, when the item has one, the icon resource.
 */
package com.norvirex.norvirex.tournament;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.TopMenu;

import java.util.ArrayList;

/** The tournament home's top strip: each item's icon and name. */
public class TopMenuAdapter extends BaseQuickAdapter<TopMenu, BaseViewHolder> {

    public TopMenuAdapter(ArrayList<TopMenu> menus) {
        super(R.layout.raw_top_menu, menus);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, TopMenu menu) {
        holder.setText(R.id.tvTopMenu, menu.getName());
        // A value of -1 marks a menu without an icon, and the image view is then left untouched.
        if (menu.getResImageId() != -1)
            holder.setImageResource(R.id.imgTopMenu, menu.getResImageId());
    }
}
