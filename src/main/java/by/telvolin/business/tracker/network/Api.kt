/*
 * Declares the tracker server's HTTP endpoints as a Retrofit interface. Each one returns an RxJava
 * Observable of Result that wraps a ResponseWrapper envelope. Result turns transport failures into
 * a value instead of an error signal, so callers pass it to unwrap() to get either the payload or
 * an ApiException. Every path starts with a slash, so Retrofit resolves it against the host of
 * BASE_URL and ignores any path in the base. Request bodies other than the raw RequestBody and
 * multipart part are serialized by the Gson converter that ApiFactory installs.
 */
package by.telvolin.business.tracker.network

import by.telvolin.business.tracker.model.Chat
import by.telvolin.business.tracker.model.Credentials
import by.telvolin.business.tracker.model.FinishTrackData
import by.telvolin.business.tracker.model.HistoryResponse
import by.telvolin.business.tracker.model.Id
import by.telvolin.business.tracker.model.Image
import by.telvolin.business.tracker.model.Message
import by.telvolin.business.tracker.model.Offer
import by.telvolin.business.tracker.model.PayloadUpdateUser
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Points
import by.telvolin.business.tracker.model.RemoveTracksBody
import by.telvolin.business.tracker.model.ResponseWrapper
import by.telvolin.business.tracker.model.Settings
import by.telvolin.business.tracker.model.Statuses
import by.telvolin.business.tracker.model.Token
import by.telvolin.business.tracker.model.Track
import by.telvolin.business.tracker.model.User

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * These Observables are cold: each subscription runs a new HTTP request and emits one Result, so
 * subscribing twice sends the request twice.
 */
interface Api {

    @POST("/mobile-api/authentication/login")
    fun login(@Body credentials: Credentials): Observable<Result<ResponseWrapper<Token>>>

    /**
     * The phone goes out as the whole body; the Gson converter writes a String as a JSON string
     * literal, quotes included.
     */
    @POST("/mobile-api/authentication/login-request")
    fun loginRequest(@Body phone: String): Observable<Result<ResponseWrapper<Token>>>

    @POST("/mobile-api/authentication/logout")
    fun logout(): Observable<Result<ResponseWrapper<Unit>>>

    @POST("/mobile-api/authentication/save-push-token")
    fun savePushToken(@Body token: Token): Observable<Result<ResponseWrapper<Unit>>>

    @GET("/mobile-api/chat/list")
    fun getChats(): Observable<Result<ResponseWrapper<List<Chat>>>>

    /**
     * A null id makes Retrofit fail the request, because path parameter values must not be null.
     */
    @GET("/mobile-api/chat/{id}/messages")
    fun getMessages(@Path("id") id: Int?): Observable<Result<ResponseWrapper<List<Message>>>>

    /**
     * The body is a raw RequestBody, so its content type and bytes come from the caller and not
     * from the Gson converter.
     */
    @POST("/mobile-api/chat/{id}/message")
    fun sendMessage(
        @Path("id") id: Int?,
        @Body body: RequestBody
    ): Observable<Result<ResponseWrapper<Message>>>

    @GET("/mobile-api/profile/get")
    fun getProfile(): Observable<Result<ResponseWrapper<User>>>

    @POST("/mobile-api/profile/update")
    fun updateProfile(@Body payload: PayloadUpdateUser): Observable<Result<ResponseWrapper<User>>>

    @POST("/mobile-api/profile/update-status")
    fun updateUserStatus(): Observable<Result<ResponseWrapper<User>>>

    @GET("/mobile-api/setting/load")
    fun getSettings(): Observable<Result<ResponseWrapper<Settings>>>

    @POST("/mobile-api/setting/save")
    fun saveSettings(@Body settings: Settings): Observable<Result<ResponseWrapper<Settings>>>

    @GET("/mobile-api/status/list")
    fun getStatusList(): Observable<Result<ResponseWrapper<Statuses>>>

    @POST("/mobile-api/track/add")
    fun addTrack(@Body track: Track): Observable<Result<ResponseWrapper<Id>>>

    @POST("/mobile-api/track/add-points/{id}")
    fun addPoints(
        @Path("id") id: Long?,
        @Body points: Points
    ): Observable<Result<ResponseWrapper<Unit>>>

    /**
     * Uses the same endpoint as addPoints with the id fixed at 0 in the path, so the caller
     * supplies no track id.
     */
    @POST("/mobile-api/track/add-points/0")
    fun postLastKnownLocation(@Body points: Points): Observable<Result<ResponseWrapper<Unit>>>

    @POST("/mobile-api/track/finish")
    @Headers("Content-Type: application/json")
    fun finishTrack(@Body track: FinishTrackData): Observable<Result<ResponseWrapper<Unit>>>

    @GET("/mobile-api/track/list")
    fun getHistory(): Observable<Result<ResponseWrapper<HistoryResponse>>>

    @GET("/mobile-api/track/detail/{id}")
    fun getTrackDetail(@Path("id") id: Long): Observable<Result<ResponseWrapper<List<Point>>>>

    @POST("/mobile-api/track/remove")
    fun removeTracks(@Body tracks: RemoveTracksBody): Observable<Result<ResponseWrapper<Unit>>>

    @GET("/mobile-api/offer/get-last")
    fun getLastOffer(): Observable<Result<ResponseWrapper<Offer?>>>

    @POST("/mobile-api/offer/accept-last")
    fun acceptLastOffer(): Observable<Result<ResponseWrapper<Unit>>>

    /**
     * The single Part carries the file with the form name, file name and content type that the
     * caller set when it built the MultipartBody.Part.
     */
    @Multipart
    @POST("/mobile-api/image/upload")
    fun uploadImage(@Part file: MultipartBody.Part): Observable<Result<ResponseWrapper<Image>>>

    @GET("/mobile-api/image/download/{uuid}")
    fun downloadImage(@Path("uuid") uuid: String): Observable<Result<ResponseWrapper<Image>>>

    companion object {
        // Read once, when Api's companion is first used; a tracker.url JVM system property
        // replaces the default host.
        val BASE_URL = System.getProperty("tracker.url") ?: "https://tracker.example"
    }
}
