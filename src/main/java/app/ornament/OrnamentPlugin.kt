/*
 * Module that only overrides getName, returning "ornament".
 */
package app.ornament

import com.lanlatra.basic.module.BaseModule

class OrnamentPlugin : BaseModule() {

    override fun getName(): String = "ornament"

}
