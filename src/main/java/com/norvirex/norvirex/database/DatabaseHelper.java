/*
 * Keeps the scoring tables in one SQLite file, creating them in one pass from each contract's
 * CREATE statement on first open. Reads go through rows, which binds every argument as text and
 * turns each cursor row into a JSONObject keyed by column, the form the model constructors take;
 * count and the lookup methods build on it. Writes take ContentValues: bulk inserts run in one
 * transaction and replace clashing rows, single inserts store the new row id back on the model,
 * and updates match on the primary key.
 */
package com.norvirex.norvirex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.norvirex.database.contract.BattingTable;
import com.norvirex.norvirex.database.contract.BowlingTable;
import com.norvirex.norvirex.database.contract.GroundTable;
import com.norvirex.norvirex.database.contract.InningPauseTable;
import com.norvirex.norvirex.database.contract.MatchScoreTable;
import com.norvirex.norvirex.database.contract.MatchTable;
import com.norvirex.norvirex.database.contract.PlayerTable;
import com.norvirex.norvirex.database.contract.PlayingSquadTable;
import com.norvirex.norvirex.database.contract.TeamTable;
import com.norvirex.norvirex.model.MatchScore;
import com.norvirex.norvirex.model.Player;
import com.norvirex.norvirex.model.PlayerBattingInfo;
import com.norvirex.norvirex.model.PlayerBowlingInfo;
import com.norvirex.norvirex.model.ScoringRuleData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The local SQLite database of matches being scored: the tables of database.contract. */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Opens or creates norvirex.db at schema version 1, with no cursor factory.
        super(context, "norvirex.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of the nine statements declares a foreign key, so SQLite accepts them in any order.
        for (String sql : new String[]{MatchTable.CREATE, TeamTable.CREATE, PlayerTable.CREATE, PlayingSquadTable.CREATE, MatchScoreTable.CREATE,
                BattingTable.CREATE, BowlingTable.CREATE, InningPauseTable.CREATE, GroundTable.CREATE})
            db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** A row as JSON, keyed by column (the form the models are built from and the backend gets). */
    public static JSONObject toJson(ContentValues values) {
        JSONObject json = new JSONObject();
        try {
            for (String key : values.keySet())
                json.put(key, values.get(key));
        } catch (JSONException e) {
            // A JSONException from put, such as one for a non-finite double, is rethrown
            // unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The rows of a query, each as JSON keyed by column; null columns are left out. */
    public List<JSONObject> rows(String sql, Object... args) {
        String[] params = new String[args.length];
        // Binding is by text: matchId 12 becomes "12", which SQLite turns back into a number when
        // it compares it with an INTEGER column.
        for (int i = 0; i < args.length; i++)
            params[i] = String.valueOf(args[i]);
        List<JSONObject> rows = new ArrayList<>();
        // try-with-resources closes the cursor on every exit, including an exception while a row
        // is being built.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, params)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                // This copy stores each column as a string, or as bytes for a blob, so the loop
                // below puts INTEGER columns again as longs under the same key. Without it the
                // JSON would hold "5" rather than 5. REAL columns stay strings.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER)
                        values.put(cursor.getColumnName(i), cursor.getLong(i));
                rows.add(toJson(values));
            }
        }
        return rows;
    }

    private int count(String sql, Object... args) {
        List<JSONObject> rows = rows(sql, args);
        // Reads the column aliased n from the first row; no rows, or a row without n, gives 0.
        // Every counting query here names its value n for this reason.
        return rows.isEmpty() ? 0 : rows.get(0).optInt("n");
    }

    /** Players of the side in the match's squad, substitutes left out. */
    public int getPlayerCount(int matchId, int teamId) {
        // Rows with is_substitute 1 are skipped, so a squad of 11 plus one substitute counts 11.
        return count("SELECT COUNT(*) AS n FROM " + PlayingSquadTable.NAME + " WHERE fk_matchID = ? AND fk_teamID = ? AND is_substitute = 0", matchId, teamId);
    }

    /** Players the side can bat in an innings: its squad, which is the same for every innings. */
    public int getInningPlayerCount(int matchId, int teamId, int inning) {
        return getPlayerCount(matchId, teamId);
    }

    /** The side's runs over all its innings of the match. */
    public int getTeamTotalRuns(int teamId, int matchId) {
        // SUM gives NULL when the side has no innings, and IFNULL turns that into 0; innings of
        // 145 and 210 give 355. The arguments bind team first, then match, in the same order as
        // the placeholders.
        return count("SELECT IFNULL(SUM(total_run), 0) AS n FROM " + MatchScoreTable.NAME + " WHERE fk_teamID = ? AND fk_matchID = ?", teamId, matchId);
    }

    public List<Player> getSquadPlayers(int matchId, int teamId) {
        List<Player> players = new ArrayList<>();
        // Only player columns come back, sorted by name, with substitutes left out; each row
        // builds one Player.
        for (JSONObject row : rows("SELECT p.* FROM " + PlayingSquadTable.NAME + " s JOIN " + PlayerTable.NAME + " p ON p.pk_playerID = s.fk_playerID"
                + " WHERE s.fk_matchID = ? AND s.fk_teamID = ? AND s.is_substitute = 0 ORDER BY p.name", matchId, teamId))
            players.add(new Player(row));
        return players;
    }

    public List<MatchScore> getMatchScores(int matchId) {
        List<MatchScore> scores = new ArrayList<>();
        for (JSONObject row : rows("SELECT * FROM " + MatchScoreTable.NAME + " WHERE fk_matchID = ? ORDER BY inning", matchId))
            scores.add(new MatchScore(row));
        return scores;
    }

    public MatchScore getMatchScoreByInning(int matchId, int inning) {
        // When several rows share the innings number, only the first is used; no row gives null.
        List<JSONObject> rows = rows("SELECT * FROM " + MatchScoreTable.NAME + " WHERE fk_matchID = ? AND inning = ?", matchId, inning);
        return rows.isEmpty() ? null : new MatchScore(rows.get(0));
    }

    /** The time the innings was closed; empty while it is open. */
    public String getInningResult(MatchScore score) {
        // toJson drops a null end time from the row, so optString gives "" for it, just as it does
        // when no row is found.
        List<JSONObject> rows = rows("SELECT inning_end_time FROM " + MatchScoreTable.NAME + " WHERE pk_matchDetID = ?", score.getPkMatchDetId());
        return rows.isEmpty() ? "" : rows.get(0).optString(MatchScoreTable.INNING_END_TIME);
    }

    public String getGroundName(int groundId) {
        List<JSONObject> rows = rows("SELECT name FROM " + GroundTable.NAME + " WHERE pk_groundID = ?", groundId);
        return rows.isEmpty() ? "" : rows.get(0).optString(GroundTable.GROUND_NAME);
    }

    /** The batsman of the innings with the status ("SB" striker, "NSB" non-striker), or null. */
    public Player getBatsmanByStatus(int matchId, int teamId, int inning, String status) {
        // If more than one batsman has the status in that innings, the first row returned is used.
        List<JSONObject> rows = rows("SELECT p.* FROM " + BattingTable.NAME + " b JOIN " + PlayerTable.NAME + " p ON p.pk_playerID = b.fk_playerID"
                + " WHERE b.fk_matchID = ? AND b.fk_teamID = ? AND b.inning = ? AND b.status = ?", matchId, teamId, inning, status);
        return rows.isEmpty() ? null : new Player(rows.get(0));
    }

    /** The match's rows of a table, keyed by the match id column. */
    public List<JSONObject> getMatchRows(String table, String matchIdColumn, int matchId) {
        // Table and column are pasted into the SQL text, so they must be real names such as the
        // contract constants; only the match id is bound.
        return rows("SELECT * FROM " + table + " WHERE " + matchIdColumn + " = ?", matchId);
    }

    public void insertRecords(String tableName, ContentValues[] records) {
        SQLiteDatabase db = getWritableDatabase();
        // All records go in one transaction. setTransactionSuccessful is reached only if no insert
        // throws; otherwise endTransaction rolls them all back. CONFLICT_REPLACE deletes a row
        // that clashes on its key, for example the same match, side and player in playing_squad,
        // before it inserts the new one.
        db.beginTransaction();
        try {
            for (ContentValues values : records)
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateMatch(int matchId, ContentValues values) {
        // Only the columns present in values change; an id with no row changes nothing.
        getWritableDatabase().update(MatchTable.NAME, values, "pk_matchID = ?", new String[]{String.valueOf(matchId)});
    }

    public void updateMatchScore(int pkMatchDetId, ContentValues values) {
        getWritableDatabase().update(MatchScoreTable.NAME, values, "pk_matchDetID = ?", new String[]{String.valueOf(pkMatchDetId)});
    }

    public MatchScore insertMatchScore(MatchScore score) {
        // insertOrThrow throws on failure instead of returning -1. The new autoincrement id is
        // narrowed to int and set on the same model that is returned.
        score.setPkMatchDetId((int) getWritableDatabase().insertOrThrow(MatchScoreTable.NAME, null, score.getContentValues()));
        return score;
    }

    public PlayerBattingInfo insertBattingInfo(PlayerBattingInfo info) {
        info.setPkBattingId((int) getWritableDatabase().insertOrThrow(BattingTable.NAME, null, info.getContentValues()));
        return info;
    }

    public PlayerBowlingInfo insertBowlingInfo(PlayerBowlingInfo info) {
        info.setPkBowlingId((int) getWritableDatabase().insertOrThrow(BowlingTable.NAME, null, info.getContentValues()));
        return info;
    }

    /** Records a break in the innings with the batsmen at the crease; isInningEnd 1 closes the day's play. */
    public void addInningPauseEvent(ScoringRuleData data, String reason, int isInningEnd) {
        ContentValues values = new ContentValues();
        // data.battingTeamMatchDetail must be set, because its match, side and innings key the
        // pause.
        values.put(InningPauseTable.FK_MATCH_ID, data.battingTeamMatchDetail.getFkMatchId());
        values.put(InningPauseTable.FK_TEAM_ID, data.battingTeamMatchDetail.getFkTeamId());
        values.put(InningPauseTable.INNING, data.battingTeamMatchDetail.getInning());
        // A missing batsman is stored as id 0, not NULL.
        values.put(InningPauseTable.FK_STRIKER_ID, data.batsmanA == null ? 0 : data.batsmanA.getPkPlayerId());
        values.put(InningPauseTable.FK_NON_STRIKER_ID, data.batsmanB == null ? 0 : data.batsmanB.getPkPlayerId());
        values.put(InningPauseTable.REASON, reason);
        values.put(InningPauseTable.IS_INNING_END, isInningEnd);
        values.put(InningPauseTable.CREATED_DATE, CommonUtils.getCurrentDateTime());
        getWritableDatabase().insertOrThrow(InningPauseTable.NAME, null, values);
    }
}
