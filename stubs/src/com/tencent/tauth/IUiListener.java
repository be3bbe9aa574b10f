/*
 * Stand-in for the QQ open SDK's callback type (the QQ sharing service is not rebuilt). Only the
 * members the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
