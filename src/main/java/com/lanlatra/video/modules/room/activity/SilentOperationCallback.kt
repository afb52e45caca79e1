/*
 * Operation callback whose success and error handlers do nothing, so any result is dropped.
 */
package com.lanlatra.video.modules.room.activity

import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum

internal class SilentOperationCallback : IRongCoreCallback.OperationCallback() {
  override fun onSuccess() {}

  override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode) {}
}
