/*
 * Contract for player controls: title, volume, reset, visibility, and primary and secondary
 * progress measured against a maximum.
 */
package app.share

interface VideoPlayerControls {
    fun getProgress(): Int

    fun getMax(): Int

    fun reset()

    fun setTitle(title: String)

    fun setProgress(progress: Int)

    fun setMax(max: Int)

    fun setSecondaryProgress(progress: Int)

    fun setVolume(volume: Int)

    fun show()

}
