/*
 * Declares one Retrofit GET that sends a system code and a version string as query parameters and
 * returns an UpdateBean.
 */
package com.lanlatra.video.api.user

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean.UpdateBean
import retrofit2.http.GET
import retrofit2.http.Query

interface UpdateApi {

    @GET("checkupdate")
    fun checkUpdate(@Query("system") system: Int,
                    @Query("version") version: String): io.reactivex.rxjava3.core.Observable<BaseResponse<UpdateBean>>
}
