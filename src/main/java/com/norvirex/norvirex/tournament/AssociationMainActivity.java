/*
 * Shows the association's tournaments in a list: onCreate wires the list and its adapter, then
 * loadTournaments fetches the tournaments and replaces the adapter's items when the reply arrives.
 * Tapping a row starts MainActivity with that tournament's id under "tournamentId", the extra that
 * SectionListFragment.tournamentId later reads for each section's call. An empty or failed reply
 * shows the empty text instead.
 */
package com.norvirex.norvirex.tournament;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.view.TextView;
import com.norvirex.norvirex.MainActivity;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.model.TournamentModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The launcher: the association's tournaments; a tap opens that tournament's home. */
public class AssociationMainActivity extends AppCompatActivity {

    /**
     * Kept in fields because the click listener and the API callback both use them after onCreate
     * has returned.
     */
    private BaseQuickAdapter<TournamentModel, BaseViewHolder> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_association_main);
        emptyText = findViewById(R.id.tvEmpty);
        RecyclerView list = findViewById(R.id.rvTournaments);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows the tournament model's name and detail in the raw_tournament layout, the
        // same layout and views that SectionListFragment.RowAdapter fills.
        adapter = new BaseQuickAdapter<TournamentModel, BaseViewHolder>(R.layout.raw_tournament) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TournamentModel tournament) {
                holder.setText(R.id.tvTournamentName, tournament.getName());
                holder.setText(R.id.tvTournamentDetail, tournament.getDetail());
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> quickAdapter, @NonNull View view, int position) {
                Intent intent = new Intent(AssociationMainActivity.this, MainActivity.class);
                // The item is read back from the adapter by position, so it is the tournament
                // shown in the tapped row.
                intent.putExtra("tournamentId", adapter.getItem(position).getTournamentId());
                startActivity(intent);
                CommonUtils.startSlideTransition(AssociationMainActivity.this, true);
            }
        });
        list.setAdapter(adapter);
        loadTournaments();
    }

    private void loadTournaments() {
        ApiCallManager.enqueue("get_association_tournaments",
                NorviRex.apiClient.getAssociationTournaments(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken()), new CallbackAdapter() {
                    @Override
                    public void onApiResponse(ErrorResponse error, BaseResponse response) {
                        // Starts empty, so an error still clears the list and shows the empty
                        // text.
                        List<TournamentModel> tournaments = new ArrayList<>();
                        if (error != null) {
                            CommonUtils.showToast(AssociationMainActivity.this, error.getMessage(), 1, false);
                        } else {
                            try {
                                JSONArray array = response.getJsonArray();
                                // A null array yields no tournaments. If one object fails to
                                // parse, the loop stops and the tournaments already parsed are
                                // kept.
                                for (int i = 0; array != null && i < array.length(); i++)
                                    tournaments.add(new TournamentModel(array.getJSONObject(i)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // For example, a reply with three tournaments shows three rows and hides
                        // the empty text.
                        adapter.setList(tournaments);
                        emptyText.setVisibility(tournaments.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
