/*
 * Holds the list behaviour shared by the tournament sections. onCreateView inflates
 * fragment_section_list and binds a RowAdapter whose rows come from the subclass's row method. A
 * subclass passes its API call to load, whose callback hands the JSON array to show. The static
 * bindList and showList let any RecyclerView use the same row adapter and empty-text handling.
 */
package com.norvirex.norvirex.tournament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * What every tournament section shows: its list as plain title/detail rows, or the empty text.
 * Each section says how one item reads and which call loads its list.
 */
public abstract class SectionListFragment extends Fragment {

    private RowAdapter adapter;
    private View emptyText;

    /** The title and detail lines of one item. */
    protected abstract String[] row(JSONObject item);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section_list, container, false);
        emptyText = view.findViewById(R.id.tvEmpty);
        // this::row binds this fragment, and a new adapter is made each time the view is inflated.
        adapter = bindList(view.findViewById(R.id.rvItems), this::row);
        return view;
    }

    /** The tournament MainActivity was started for. */
    protected int tournamentId() {
        // Returns 0 when the activity was started without a "tournamentId" extra.
        return requireActivity().getIntent().getIntExtra("tournamentId", 0);
    }

    protected String deviceId() {
        return CommonUtils.getDeviceId(requireContext());
    }

    protected String token() {
        return NorviRex.getApp().getAccessToken();
    }

    /** Shows the list the call answers; an error shows its message and the empty state. */
    protected void load(String tag, Call<JsonObject> call) {
        ApiCallManager.enqueue(tag, call, new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse error, BaseResponse response) {
                // A reply that arrives after the view is gone is ignored, since the adapter and
                // empty text belong to that view.
                if (getView() == null)
                    return;
                JSONArray items = null;
                if (error != null)
                    CommonUtils.showToast(requireContext(), error.getMessage(), 1, false);
                else
                    try {
                        items = response.getJsonArray();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                // After an error or a parse failure, items is still null, which show renders as an
                // empty list.
                show(items);
            }
        });
    }

    protected void show(JSONArray items) {
        if (getView() != null)
            showList(adapter, emptyText, items);
    }

    public static RowAdapter bindList(RecyclerView list, Row row) {
        RowAdapter adapter = new RowAdapter(row);
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        return adapter;
    }

    public static void showList(RowAdapter adapter, View emptyText, JSONArray items) {
        List<JSONObject> rows = new ArrayList<>();
        // A null array counts as empty. Each element goes through optJSONObject, which gives null
        // for an element that is not an object.
        for (int i = 0; items != null && i < items.length(); i++)
            rows.add(items.optJSONObject(i));
        adapter.setList(rows);
        // For example, two items give two rows and hide the empty text; no items show it.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public interface Row {
        String[] of(JSONObject item);
    }

    /** One plain row per item: the row layout's name and detail lines. */
    public static class RowAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        private final Row row;

        RowAdapter(Row row) {
            super(R.layout.raw_tournament);
            this.row = row;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, JSONObject item) {
            // row must return at least two lines: the first fills the name view and the second the
            // detail view.
            String[] lines = row.of(item);
            holder.setText(R.id.tvTournamentName, lines[0]);
            holder.setText(R.id.tvTournamentDetail, lines[1]);
        }
    }
}
