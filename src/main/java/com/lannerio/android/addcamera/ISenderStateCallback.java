/*
 * Lets a sender report when a run starts, each elapsed second, and when it ends.
 */
package com.lannerio.android.addcamera;

public interface ISenderStateCallback {
    void OnStart();
    void OnSending(int progress);
    void OnStop();
}
