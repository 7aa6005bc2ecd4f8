package com.lanritix.blepen.bean;

/**
 * The company registered with BleHelper.register; paper resources are saved under its key.
 */
public class CompanyInfo {
    public String name;
    public String key;

    public CompanyInfo(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
