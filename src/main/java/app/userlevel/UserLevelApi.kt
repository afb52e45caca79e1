/*
 * Declares the Retrofit endpoints for member level and log reports. The paths are relative, so
 * they resolve against the base URL the service is built with.
 */
package app.userlevel

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean.UserLevel
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserLevelApi {
    /**
     * Sends device, sign, minutes and random as form fields.
     */
    @FormUrlEncoded
    @POST("member/level")
    fun postMemberLevel(
        @Field("device") id: String?,
        @Field("sign") sign: String?,
        @Field("minutes") minutes: Int,
        @Field("random") random: String
    ): Observable<BaseResponse<UserLevel>>

    @GET(value = "level/info")
    fun getLevelInfo(): Observable<BaseResponse<UserLevel>>

    /**
     * Sends the body raw, as built by the caller.
     */
    @POST(value = "logreport")
    fun postLog(@Body body: RequestBody): Observable<BaseResponse<String>>
}
