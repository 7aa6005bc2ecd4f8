/*
 * Pairs a PaperInfo with an XYInfo, keeps both references as passed, and has accessors to read or
 * replace either one.
 */
package com.lanritix.blepen.decode;

public class PaperXYInfo {
    public PaperInfo paperInfo;
    public XYInfo xyInfo;

    public PaperXYInfo(PaperInfo paperInfo, XYInfo xyInfo) {
        this.paperInfo = paperInfo;
        this.xyInfo = xyInfo;
    }

    public PaperInfo getPaperInfo() {
        return paperInfo;
    }

    public XYInfo getXyInfo() {
        return xyInfo;
    }

    public void setPaperInfo(PaperInfo paperInfo) {
        this.paperInfo = paperInfo;
    }

    public void setXyInfo(XYInfo xyInfo) {
        this.xyInfo = xyInfo;
    }

    @Override
    public String toString() {
        // Each part prints through its own toString, and a part that is null prints as null.
        return "PaperXYInfo{" +
                "paperInfo=" + paperInfo +
                ", xyInfo=" + xyInfo +
                '}';
    }
}
