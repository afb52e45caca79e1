/*
 * Parcelable holder for the alert title and button text, written and read as two strings in the
 * same order.
 */
package com.lanlatra.video.modules.room.action

import android.os.Parcel
import android.os.Parcelable

class ShowAlertDialogActionArg() : Parcelable {
  var title: String? = null

  /**
   * Set only by the Parcel constructor; an instance built with the empty constructor keeps null,
   * so the dialog uses its default text.
   */
  var buttonText: String? = null
    private set

  constructor(parcel: Parcel) : this() {
    title = parcel.readString()
    buttonText = parcel.readString()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(title)
    parcel.writeString(buttonText)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ShowAlertDialogActionArg> {
    override fun createFromParcel(parcel: Parcel): ShowAlertDialogActionArg {
      return ShowAlertDialogActionArg(parcel)
    }

    override fun newArray(size: Int): Array<ShowAlertDialogActionArg?> {
      return arrayOfNulls(size)
    }
  }
}
