package com.lanritix.blepen.bean;

/**
 * The pen's name, mac and version, as BlePenInfoHandler reads them.
 */
public class BlePenInfo {
    public String name;
    public String mac;
    public String version;

    public BlePenInfo(String name, String mac, String version) {
        this.name = name;
        this.mac = mac;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getVersion() {
        return version;
    }
}
