/*
 * Declares scheduling and clearing of local notices by integer id, a do-not-disturb window given
 * as start and end strings, and other notification events passed as a number and text.
 */
package com.pelvero.jz3d.sdk.api;

import android.app.Activity;

/**
 * Local notifications.
 */
public interface IPushApi {
    void I_init(Activity activity);

    void I_onDestroy();

    void sendNormalNotice(String notice, String time, long inter, int id);

    void sendActNotice(String title, String noticeContent, String time, int id);

    void saveNotDisturbTime(String start, String end);

    void clearNotice(int id);

    void extraNotificationAPI(int iEvent, String sEvent);
}
