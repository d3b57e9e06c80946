/*
 * Fills the activity's match, teams, captains, substitutes and player lists from a clone response,
 * and stores the teams, grounds and players in the database. Sections are read in a fixed order:
 * teams first, so their ids exist for captain matching, then playing squads, then players, which
 * are matched against the squad list. Any exception inside parsing is printed and stops the
 * remaining sections. setClonedMatchData still runs after a failure, so the activity may get
 * partly filled fields.
 */
package com.norvirex.norvirex.matches;

import android.app.Dialog;
import android.content.ContentValues;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.database.contract.GroundTable;
import com.norvirex.norvirex.database.contract.MatchTable;
import com.norvirex.norvirex.database.contract.PlayerTable;
import com.norvirex.norvirex.database.contract.PlayingSquadTable;
import com.norvirex.norvirex.database.contract.TeamTable;
import com.norvirex.norvirex.model.Match;
import com.norvirex.norvirex.model.Player;
import com.norvirex.norvirex.model.PlayingSquad;
import com.norvirex.norvirex.model.Team;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the clone response: it fills the activity's match, teams, captains, substitutes and
 * players, stores teams, the ground and players in the database, then lets the activity show the cloned data.
 */
class MatchCloneCallback extends CallbackAdapter {
    /**
     * Progress dialog, dismissed as soon as any response arrives, before the error check.
     */
    final Dialog dialog;
    /**
     * Activity whose public fields receive the parsed match, teams, captains and players.
     */
    final StartMatchActivityNew matchActivity;

    MatchCloneCallback(StartMatchActivityNew matchActivity, Dialog dialog) {
        this.matchActivity = matchActivity;
        this.dialog = dialog;
    }

    @Override
    public void onApiResponse(ErrorResponse err, BaseResponse res) {
        // Dismissed first so the dialog closes on both the error path and the success path.
        CommonUtils.dismissDialog(dialog);
        if (err != null) {
            // On error the response is only logged; setClonedMatchData is not called on this path.
            Logger.d("err " + err);
        }
        else {
            JsonObject jResp = (JsonObject) res.getData();
            Logger.d("JSON Clone Data " + jResp);
            try {
                // The Gson object is turned back into a string and parsed by org.json, so
                // optJSONArray can return null for absent sections.
                JSONObject jsonObject = new JSONObject(jResp.toString());
                JSONArray jsonArrayMatch = jsonObject.optJSONArray(MatchTable.NAME);
                JSONArray jsonArrayPlayingSquad = jsonObject.optJSONArray(PlayingSquadTable.NAME);
                JSONArray jsonArrayPlayers = jsonObject.optJSONArray(PlayerTable.NAME);
                JSONArray jsonArrayTeams = jsonObject.optJSONArray(TeamTable.NAME);

                if (jsonArrayMatch != null) {
                    for (int i = 0; i < jsonArrayMatch.length(); i++) {
                        JSONObject jsonMatch = jsonArrayMatch.getJSONObject(i);
                        // Each element replaces the previous match, so only the last entry in the
                        // array is kept.
                        matchActivity.match = new Match(jsonMatch);
                    }

                }

                if (jsonArrayTeams != null) {
                    // One ContentValues per team, filled inside the loop and inserted in a single
                    // batch.
                    ContentValues[] records = new ContentValues[jsonArrayTeams.length()];

                    for (int i = 0; i < jsonArrayTeams.length(); i++) {
                        JSONObject jsonTeam = jsonArrayTeams.getJSONObject(i);
                        Team team = new Team(jsonTeam, true);

                        records[i] = team.getContentValue();
                        // Position decides the side: index 0 becomes teamA and every later index
                        // overwrites teamB. For teams [T10, T20], teamA is T10 and teamB is T20; a
                        // third entry would replace T20.
                        if (i == 0) {
                            matchActivity.teamA = team;
                        } else {
                            matchActivity.teamB = team;
                        }

                    }

                    NorviRex.database.insertRecords(TeamTable.NAME, records);

                }

                JSONArray jsonArrayGrounds = jsonObject.optJSONArray(GroundTable.NAME);
                if (jsonArrayGrounds != null) {
                    ContentValues[] records = new ContentValues[jsonArrayGrounds.length()];
                    for (int i = 0; i < jsonArrayGrounds.length(); i++) {
                        records[i] = new ContentValues();
                        // getInt and getString throw if a key is missing; the catch below then
                        // skips the squads and players too.
                        records[i].put(GroundTable.PK_GROUND_ID, jsonArrayGrounds.getJSONObject(i).getInt(GroundTable.PK_GROUND_ID));
                        records[i].put(GroundTable.GROUND_NAME, jsonArrayGrounds.getJSONObject(i).getString(GroundTable.GROUND_NAME));
                    }
                    NorviRex.database.insertRecords(GroundTable.NAME, records);
                }

                // Kept outside the null check so the player loop can scan an empty list when
                // squads are absent.
                ArrayList<PlayingSquad> arrSquads = new ArrayList<>();
                if (jsonArrayPlayingSquad != null) {
                    for (int i = 0; i < jsonArrayPlayingSquad.length(); i++) {
                        JSONObject jsonSquad = jsonArrayPlayingSquad.getJSONObject(i);
                        PlayingSquad squad = new PlayingSquad(jsonSquad);
                        arrSquads.add(squad);

                        //for player captain
                        if (squad.getIsCaptain() == 1) {
                            // The team id decides which side gets the captain. This relies on
                            // teamA and teamB already being set. For example, the entry {player 5,
                            // team 20, captain 1} with teamB id 20 sets teamBCaptainId to 5.
                            if (matchActivity.teamA.getPk_teamID() == squad.getFkTeamId()) {
                                matchActivity.teamACaptainId = squad.getFkPlayerId();
                            } else if (matchActivity.teamB.getPk_teamID() == squad.getFkTeamId()) {
                                matchActivity.teamBCaptainId = squad.getFkPlayerId();
                            }
                        }

                    }

                }

                if (jsonArrayPlayers != null) {

                    ContentValues[] records = new ContentValues[jsonArrayPlayers.length()];
                    // New lists on each response, so players from an earlier clone do not carry
                    // over.
                    matchActivity.teamAPlayers = new ArrayList<>();
                    matchActivity.teamBPlayers = new ArrayList<>();
                    for (int i = 0; i < jsonArrayPlayers.length(); i++) {
                        JSONObject jsonPlayer = jsonArrayPlayers.getJSONObject(i);
                        Player player = new Player(jsonPlayer);
                        records[i] = player.getContentValue();

                        // The captain ids were set in the squad pass above; a player id matching
                        // both sides is assigned to teamA only.
                        if (matchActivity.teamACaptainId == player.getPkPlayerId()) {
                            matchActivity.teamACaptain = player;

                        } else if (matchActivity.teamBCaptainId == player.getPkPlayerId()) {
                            matchActivity.teamBCaptain = player;

                        }

                        // Every squad entry is scanned for each player. A player listed twice for
                        // the same team is added twice.
                        for (int j = 0; j < arrSquads.size(); j++) {
                            PlayingSquad playingSquad = arrSquads.get(j);
                            if (playingSquad.getFkPlayerId() == player.getPkPlayerId() && matchActivity.teamA.getPk_teamID() == playingSquad.getFkTeamId()) {
                                if (playingSquad.getIsSubstitute() == 1) {
                                    // Only the id of a substitute is kept, so with several
                                    // substitutes for one side the last match wins. Substitutes
                                    // are left out of the player lists.
                                    matchActivity.teamASubstituteId = playingSquad.getFkPlayerId();
                                } else {
                                    matchActivity.teamAPlayers.add(player);
                                }

                            }

                            if (playingSquad.getFkPlayerId() == player.getPkPlayerId() && matchActivity.teamB.getPk_teamID() == playingSquad.getFkTeamId()) {
                                if (playingSquad.getIsSubstitute() == 1) {
                                    matchActivity.teamBSubstituteId = playingSquad.getFkPlayerId();
                                } else {
                                    matchActivity.teamBPlayers.add(player);
                                }

                            }
                        }

                    }

                    NorviRex.database.insertRecords(PlayerTable.NAME, records);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after both a full parse and a partial one, because it sits outside the try
            // block.
            matchActivity.setClonedMatchData();
        }
    }
}
