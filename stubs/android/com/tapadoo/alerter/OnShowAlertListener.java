// A replacement of the Alerter library (com.tapadoo.alerter), written from the app's calls:
// called when the alert bar appears.
package com.tapadoo.alerter;

public interface OnShowAlertListener {
    void onShow();
}
