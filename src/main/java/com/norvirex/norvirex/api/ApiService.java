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

    @POST("user/sign-in")
    Call<JsonObject> signIn(@Header("device-id") String deviceId, @Body JsonObject request);

    @POST("user/sign-out")
    Call<JsonObject> signOut(@Header("device-id") String deviceId, @Header("api-key") String accessToken);

    @GET("association/tournaments")
    Call<JsonObject> getAssociationTournaments(@Header("device-id") String deviceId, @Header("api-key") String accessToken);

    @GET("tournament/{tournamentId}")
    Call<JsonObject> getTournamentDetail(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("tournament/{tournamentId}/sponsors")
    Call<JsonObject> getTournamentSponsorsList(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("tournamentId") int tournamentId);

    @GET("player/{userId}/progress")
    Call<JsonObject> getPlayerProgress(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("userId") int userId);

    @POST("player/follow")
    Call<JsonObject> followPlayer(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body PlayerIdRequest request);

    @POST("player/unfollow")
    Call<JsonObject> unFollowPlayer(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body PlayerIdRequest request);

    @GET("player/{playerId}/mini")
    Call<JsonObject> getPlayerProfileMini(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("playerId") int playerId);

    @GET("team/{teamId}")
    Call<JsonObject> getTeamProfileInfo(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("teamId") String teamId, @Query("tournament_id") int tournamentId);

    @POST("pro/apply-promo-code")
    Call<JsonObject> applyPromoCode(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject request);

    @POST("match/start-inning")
    Call<JsonObject> setMatchStartInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body SetMatchStartInningRequest request);

    @POST("match/end-inning")
    Call<JsonObject> setMatchEndInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body SetMatchStartInningRequest request);

    @POST("match/{matchId}/inning/{inning}/delete")
    Call<JsonObject> deleteMatchInning(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId, @Path("inning") int inning);

    @POST("match/pause")
    Call<JsonObject> matchPause(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body MatchPauseRequest request);

    @POST("match/sync")
    Call<JsonObject> syncMatch(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Body JsonObject request);

    @Multipart
    @POST("match/{matchId}/media")
    Call<JsonObject> uploadMatchMedia(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId, @Part MultipartBody.Part media);

    @POST("match/{matchId}/clone")
    Call<JsonObject> cloneMatch(@Header("device-id") String deviceId, @Header("api-key") String accessToken, @Path("matchId") int matchId);

    @GET("sponsor-pro")
    Call<JsonObject> getSponsorPro(@Header("device-id") String deviceId, @Header("api-key") String accessToken);
}
