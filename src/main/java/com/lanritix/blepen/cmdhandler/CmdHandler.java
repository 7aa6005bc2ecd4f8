/*
 * Holds one raw packet and a listener; each subclass's execute decodes data and reports to the
 * listener only if it is non-null.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public abstract class CmdHandler {
    public byte[] data;
    public OnBlePenDataCallBack onBlePenDataCallBack;

    public CmdHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        this.data = data;
        this.onBlePenDataCallBack = onBlePenDataCallBack;
    }

    public abstract void execute();
}
