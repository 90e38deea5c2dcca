// A replacement of the Alerter library (com.tapadoo.alerter), written from the app's calls:
// called when the alert bar goes away.
package com.tapadoo.alerter;

public interface OnHideAlertListener {
    void onHide();
}
