/*
 * Runs on the IntentService worker thread, so it can make the sync call synchronously. It gathers
 * the locally stored rows of one match from five tables and posts them with the inning and team
 * details. It then sends a package-scoped broadcast, which tells receivers separately whether the
 * server answered at all and whether it accepted the data.
 */
package com.norvirex.norvirex.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.NorviRex;
import com.norvirex.norvirex.database.contract.BattingTable;
import com.norvirex.norvirex.database.contract.BowlingTable;
import com.norvirex.norvirex.database.contract.InningPauseTable;
import com.norvirex.norvirex.database.contract.MatchScoreTable;
import com.norvirex.norvirex.database.contract.MatchTable;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;

import java.io.IOException;

import retrofit2.Response;

/**
 * Sends a match's local rows to the backend, then broadcasts "intent_sync_event_broadcast" with
 * the outcome ("sync_status"), whether the data reached the backend at all
 * ("extra_sync_file_upload") and the request's "leave_scoring" and "is_inning_end".
 */
public class SyncIntentService extends IntentService {

    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        int matchId = bundle.getInt("match_id");
        JsonObject request = new JsonObject();
        request.addProperty("match_id", matchId);
        request.addProperty("current_inning", bundle.getInt("current_inning"));
        request.addProperty("batting_team_id", bundle.getInt("teamId_A"));
        request.addProperty("bowling_team_id", bundle.getInt("teamId_B"));
        request.addProperty("is_match_end", bundle.getInt("is_match_end"));
        JsonObject rows = new JsonObject();
        // The match row is selected by its primary key and the other four tables by the match
        // foreign key. Each row list is wrapped in an org.json array, and its text is parsed again
        // so the Gson request can hold it.
        rows.add(MatchTable.NAME, JsonParser.parseString(new JSONArray(NorviRex.database.getMatchRows(MatchTable.NAME, MatchTable.PK_MATCH_ID, matchId)).toString()));
        for (String table : new String[]{MatchScoreTable.NAME, BattingTable.NAME, BowlingTable.NAME, InningPauseTable.NAME})
            rows.add(table, JsonParser.parseString(new JSONArray(NorviRex.database.getMatchRows(table, MatchScoreTable.FK_MATCH_ID, matchId)).toString()));
        request.add("rows", rows);

        boolean reached = false;
        boolean synced = false;
        try {
            Response<JsonObject> response = NorviRex.apiClient.syncMatch(CommonUtils.getDeviceId(this), bundle.getString("access_token"), request).execute();
            // Reached means the call returned any HTTP response, even an error one; only an
            // IOException leaves it false.
            reached = true;
            // Synced also needs a 2xx code, a body and a true "status" field in that body.
            synced = response.isSuccessful() && response.body() != null && response.body().get("status").getAsBoolean();
        } catch (IOException e) {
            Logger.e(e, "sync of match %d", matchId);
        }
        Intent result = new Intent("intent_sync_event_broadcast");
        // Limits delivery to this app's own receivers.
        result.setPackage(getPackageName());
        result.putExtra("sync_status", synced);
        result.putExtra("extra_sync_file_upload", reached);
        result.putExtra("leave_scoring", bundle.getBoolean("leave_scoring"));
        result.putExtra("is_inning_end", bundle.getBoolean("is_inning_end"));
        sendBroadcast(result);
    }
}
