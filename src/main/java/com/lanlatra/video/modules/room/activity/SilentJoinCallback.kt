/*
 * Operation callback whose success and error handlers are empty, so the result is dropped without
 * logging.
 */
package com.lanlatra.video.modules.room.activity

import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum

internal class SilentJoinCallback : IRongCoreCallback.OperationCallback() {
  override fun onSuccess() {}

  override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode) {
  }
}
