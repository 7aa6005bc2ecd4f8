/*
 * Listener for offline data: the transfer status and the length of the stored data.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.OffLineDataStatus;

public interface OnOffLineBleDataCallBack {
    void onOffLineDataStatus(OffLineDataStatus offLineDataStatus);

    void onGetOfflineDataLength(int length);
}
