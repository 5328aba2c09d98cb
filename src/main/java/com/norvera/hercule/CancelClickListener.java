package com.norvera.hercule;

import android.content.DialogInterface;

class CancelClickListener
    implements DialogInterface.OnClickListener {
  final PostponeChoiceListener postponeListener;

  CancelClickListener(
      PostponeChoiceListener postponeListener) {
    this.postponeListener = postponeListener;
  }

  /**
   * Nothing is scheduled, and the original notification stays in place.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Close this dialog ; this will call
    // onDismiss() and, consequently,
    // hostActivity.finish()
    dialog.dismiss();
  }
}
