/*
 * Supplies the film list calls with a FilmApi client pointed at URLConfig.URL_API_V2 instead of
 * the main base URL.
 */
package com.lanlatra.video.filmlist

import app.mvp.ApiPresenter
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.api.user.FilmApi

/**
 * 片单接口
 */
class FilmListModel : ApiPresenter<FilmApi>() {

    override fun getBaseUrl(): String = URLConfig.URL_API_V2
}
