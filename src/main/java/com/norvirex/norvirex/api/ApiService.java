/*
 * Retrofit declaration of the backend endpoints; the application builds it into apiClient with its
 * base URL and a Gson converter. Every method returns an unstarted Call<JsonObject>, and
 * ApiCallManager.enqueue reads the status, data and message fields from it. Each method sends a
 * device-id header, and all but signIn also send an api-key header with the user's token. Path
 * placeholders are filled from the @Path arguments after URL encoding. @Query arguments are
 * appended to the URL, and @Body objects are written as JSON by Gson.
 */
package com.norvirex.norvirex.api;

import com.google.gson.JsonObject;
import com.norvirex.norvirex.api.request.MatchPauseRequest;
import com.norvirex.norvirex.api.request.PlayerIdRequest;
import com.norvirex.norvirex.api.request.SetMatchStartInningRequest;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The backend's endpoints. Every answer is {"status": true, "data": ...} or {"status": false, "message": ...}. */
public interface ApiService {

    /**
     * Takes no api-key header; the JsonObject body is sent exactly as the caller built it.
     */
    @POST("user/sign-in")
    Call<JsonObject> signIn(@Header("device-id") String deviceId, @Body JsonObject request);

    @POST("user/sign-out")
    Call<JsonObject> signOut(@Header("device-id") String deviceId, @Header("api-key") String accessToken);

    @GET("association/tournaments")
    Call<JsonObject> getAssociationTournaments(@Header("device-id") String deviceId, @Header("api-key") String accessToken);

    /**
     * The int id fills the path, e.g. 5 gives tournament/5. The other tournament endpoints below
     * follow the same shape.
     */
    @GET("tournament/{tournamentId}")
    Call<JsonObject> getTournamentDetail(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/sponsors")
    Call<JsonObject> getTournamentSponsorsList(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("player/{userId}/progress")
    Call<JsonObject> getPlayerProgress(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("userId") int userId);

    /**
     * Follow and unfollow send the same PlayerIdRequest body, written as {"player_id": ...}, to
     * different paths.
     */
    @POST("player/follow")
    Call<JsonObject> followPlayer(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body PlayerIdRequest request);

    @POST("player/unfollow")
    Call<JsonObject> unFollowPlayer(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body PlayerIdRequest request);

    @GET("player/{playerId}/mini")
    Call<JsonObject> getPlayerProfileMini(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("playerId") int playerId);

    /**
     * The team id is a String path segment, unlike the int ids elsewhere, and the tournament goes
     * in the query, e.g. team/12?tournament_id=5.
     */
    @GET("team/{teamId}")
    Call<JsonObject> getTeamProfileInfo(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("teamId") String teamId, @Query("tournament_id") int tournamentId);

    @POST("pro/apply-promo-code")
    Call<JsonObject> applyPromoCode(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject request);

    @POST("match/start-inning")
    Call<JsonObject> setMatchStartInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body SetMatchStartInningRequest request);

    /**
     * Starting and ending an inning share the SetMatchStartInningRequest body; only the path
     * differs.
     */
    @POST("match/end-inning")
    Call<JsonObject> setMatchEndInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body SetMatchStartInningRequest request);

    /**
     * Both ids fill path segments, so match 40, inning 2 posts to match/40/inning/2/delete with no
     * body.
     */
    @POST("match/{matchId}/inning/{inning}/delete")
    Call<JsonObject> deleteMatchInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId, @Path("inning") int inning);

    @POST("match/pause")
    Call<JsonObject> matchPause(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body MatchPauseRequest request);

    /**
     * Any String given as type is placed into the path after URL encoding.
     */
    @GET("pro/plans/{type}")
    Call<JsonObject> getProPlans(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("type") String type);

    @GET("tournament/{tournamentId}/matches")
    Call<JsonObject> getTournamentMatches(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/leaderboard")
    Call<JsonObject> getTournamentLeaderboard(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/boundaries")
    Call<JsonObject> getTournamentBoundaries(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/heroes")
    Call<JsonObject> getTournamentHeroes(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/news")
    Call<JsonObject> getTournamentNews(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/standings")
    Call<JsonObject> getTournamentStandings(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/media")
    Call<JsonObject> getTournamentMedia(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    /**
     * Same path as getTournamentSponsorsList, with an added sponsor_type query parameter. A null
     * sponsorType leaves that parameter out, as Retrofit does for null query values.
     */
    @GET("tournament/{tournamentId}/sponsors")
    Call<JsonObject> getTournamentSponsors(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId, @Query("sponsor_type") String sponsorType);

    /**
     * GlobalSearchActivity passes its extra_search_type extra as type and the trimmed text as q.
     * Retrofit encodes both and drops a parameter whose value is null.
     */
    @GET("search")
    Call<JsonObject> globalSearch(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Query("type") String type, @Query("q") String text);

    /**
     * Uses the profile path, where getPlayerProfileMini uses the mini path; both take an int
     * player id.
     */
    @GET("player/{playerId}/profile")
    Call<JsonObject> getPlayerProfile(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("playerId") int playerId);

    @POST("player/profile")
    Call<JsonObject> updatePlayerProfile(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject profile);
    /**
     * The caller builds the whole sync payload as a JsonObject, which the converter writes
     * unchanged.
     */
    @POST("match/sync")
    Call<JsonObject> syncMatch(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject request);

    @Multipart
    @POST("match/{matchId}/media")
    Call<JsonObject> uploadMatchMedia(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId, @Part MultipartBody.Part media);

    /**
     * Booleans are written as true or false in the query, e.g.
     * player/popular?city_id=3&is_new_user=false.
     */
    @GET("player/popular")
    Call<JsonObject> getPopularPlayers(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Query("city_id") int cityId, @Query("is_new_user") boolean isNewUser);

    @POST("player/contacts")
    Call<JsonObject> uploadContacts(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject request);

    @GET("challenges/{type}")
    Call<JsonObject> getChallenges(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("type") String type);

    /**
     * Posts with no body; the match id goes only in the path.
     */
    @POST("match/{matchId}/clone")
    Call<JsonObject> cloneMatch(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId);

    @GET("sponsor-pro")
    Call<JsonObject> getSponsorPro(@Header("device-id") String deviceId, @Header("api-key") String accessToken);
}
