/*
 * Forwards a click on a row of the speed dialog to MultiplyingPowerDialog.onMultiplyingPowerClick,
 * together with the context it captured at construction.
 */
package com.lanlatra.video.modules.player.dialog;

import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;
import com.lanlatra.video.modules.player.bean.VideoPlayerMultiplyingPrower;

public final class MultiplyingPowerClickListener implements View.OnClickListener {
    /**
     * Each field is final and is fixed when the listener is created, so one instance serves
     * exactly one row.
     */
    public final MultiplyingPowerDialog dialog;
    public final int position;
    public final View itemView;
    public final VideoView videoView;
    public final VideoPlayerMultiplyingPrower multiplyingPower;

    public MultiplyingPowerClickListener(MultiplyingPowerDialog dialog, int position, View itemView, VideoView videoView, VideoPlayerMultiplyingPrower multiplyingPower) {
        this.dialog = dialog;
        this.position = position;
        this.itemView = itemView;
        this.videoView = videoView;
        this.multiplyingPower = multiplyingPower;
    }

    @Override
    public final void onClick(View view) {
        // The static handler receives every captured value plus the clicked view, so all of the
        // click behaviour lives in MultiplyingPowerDialog.
        MultiplyingPowerDialog.onMultiplyingPowerClick(this.dialog, this.position, this.itemView, this.videoView, this.multiplyingPower, view);
    }
}
