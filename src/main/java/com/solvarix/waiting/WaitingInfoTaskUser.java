/*
 * Callback through which the request task delivers its result on the UI thread.
 */
package com.solvarix.waiting;

import nortador.pack.ReminderPack;

public interface WaitingInfoTaskUser {
    void onTaskDone(ReminderPack response);
}
