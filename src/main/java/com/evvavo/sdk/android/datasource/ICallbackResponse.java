/*
 * Single-method callback interface that is handed a BaseResponse.
 */
package com.evvavo.sdk.android.datasource;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

public interface ICallbackResponse {
    void onResponse(BaseResponse baseResponse);
}
