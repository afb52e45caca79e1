package app.userlevel

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean.UserLevel
import g.a.a.b.g_2
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserLevelApi {
    @FormUrlEncoded
    @POST("member/level")
    fun postMemberLevel(
        @Field("device") id: String?,
        @Field("sign") sign: String?,
        @Field("minutes") minutes: Int,
        @Field("random") random: String
    ): g_2<BaseResponse<UserLevel>>

    @GET(value = "level/info")
    fun getLevelInfo(): g_2<BaseResponse<UserLevel>>

    @POST(value = "logreport")
    fun postLog(@Body body: RequestBody): g_2<BaseResponse<String>>
}
