package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenInfo;

/**
 * Receives the pen's name, mac and version.
 */
public interface OnBlePenInfoCallBack {
    void onGetBlePenInfo(BlePenInfo blePenInfo);
}
