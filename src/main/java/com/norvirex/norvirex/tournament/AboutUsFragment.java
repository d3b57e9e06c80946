/*
 * Displays a tournament's details and sponsor names in a view inflated from fragment_about_us.
 * Each setter stores its data and tries to render it, and onViewCreated renders both again, so
 * data given before the view exists, or before it is rebuilt, still appears. Each show method
 * returns early while there is no view or no data.
 */
package com.norvirex.norvirex.tournament;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvirex.norvirex.R;
import com.norvirex.norvirex.model.TournamentModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tournament's about page: its name, place, dates and description, then its sponsors. What it
 * is given before its views exist is shown when they are made.
 */
public class AboutUsFragment extends Fragment {

    private JSONObject detail;
    private String blankText;
    private JSONArray sponsors;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        showDetail();
        showSponsors();
    }

    /** A null detail, or one without a description, shows blankText. */
    public void setTournamentDetail(JSONObject detail, String blankText) {
        this.detail = detail;
        this.blankText = blankText;
        showDetail();
    }

    public void setSponsors(JSONArray sponsors, int tournamentId) {
        this.sponsors = sponsors;
        showSponsors();
    }

    private void showDetail() {
        View view = getView();
        // blankText is set only by setTournamentDetail, so nothing here is drawn before that call.
        if (view == null || blankText == null)
            return;
        TextView name = view.findViewById(R.id.tvTournamentName);
        TextView place = view.findViewById(R.id.tvTournamentDetail);
        // With no detail, the name and place views keep whatever they already show.
        if (detail != null) {
            TournamentModel tournament = new TournamentModel(detail);
            name.setText(tournament.getName());
            place.setText(tournament.getDetail());
        }
        // optString gives an empty string for a missing key, so a missing or empty description
        // falls back to blankText.
        String about = detail == null ? "" : detail.optString("about");
        ((TextView) view.findViewById(R.id.tvAbout)).setText(about.isEmpty() ? blankText : about);
    }

    private void showSponsors() {
        View view = getView();
        if (view == null || sponsors == null)
            return;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < sponsors.length(); i++)
            names.add(sponsors.optJSONObject(i).optString("sponsor_name"));
        ((TextView) view.findViewById(R.id.tvSponsors)).setText(names.isEmpty() ? "" : getString(R.string.sponsors) + ": " + TextUtils.join(", ", names));
    }
}
