/*
 * Finishes the host activity whenever the custom date-and-time dialog is dismissed, including
 * after its OK and cancel buttons.
 */
package com.norvera.hercule;

import android.content.DialogInterface;

class DismissListener
    implements DialogInterface.OnDismissListener {
  final PostponeChoiceListener postponeListener;

  DismissListener(
      PostponeChoiceListener postponeListener) {
    this.postponeListener = postponeListener;
  }

  @Override
  public void onDismiss(
      DialogInterface dialogInterface) {
    postponeListener.hostActivity.finish();
  }
}
