/*
 * Holds the description of one paper as fourteen public mutable fields with plain getters and
 * setters, so callers may use either the fields or the accessors. No method derives or checks a
 * value, and setters store what they are given, null included. PaperXYInfo pairs an instance with
 * an XYInfo.
 */
package com.lanritix.blepen.decode;

public class PaperInfo {
    public String codeGroup;
    public float width;
    public float height;
    public String id;
    public int logicalStart;
    public int pageIdxBegin;
    public int pageIdxEnd;
    public int paperNum;
    public String paperSpecName;
    public String key;
    public int sort;
    public String userAppliedPaperId;
    public String userId;
    public String validateDate;

    /**
     * Leaves every field at its Java default: null for the strings and 0 for the numbers.
     */
    public PaperInfo() {
    }

    /**
     * Sets only width, height and id; the other eleven fields stay null or 0 until their setters
     * are called.
     */
    public PaperInfo(float width, float height, String id) {
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public String getCodeGroup() {
        return codeGroup;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getLogicalStart() {
        return logicalStart;
    }

    public int getPageIdxBegin() {
        return pageIdxBegin;
    }

    public int getPageIdxEnd() {
        return pageIdxEnd;
    }

    public int getPaperNum() {
        return paperNum;
    }

    public String getPaperSpecName() {
        return paperSpecName;
    }

    public int getSort() {
        return sort;
    }

    public String getUserAppliedPaperId() {
        return userAppliedPaperId;
    }

    public String getUserId() {
        return userId;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public float getWidth() {
        return width;
    }

    public void setCodeGroup(String codeGroup) {
        this.codeGroup = codeGroup;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLogicalStart(int logicalStart) {
        this.logicalStart = logicalStart;
    }

    public void setPageIdxBegin(int pageIdxBegin) {
        this.pageIdxBegin = pageIdxBegin;
    }

    public void setPageIdxEnd(int pageIdxEnd) {
        this.pageIdxEnd = pageIdxEnd;
    }

    public void setPaperNum(int paperNum) {
        this.paperNum = paperNum;
    }

    public void setPaperSpecName(String paperSpecName) {
        this.paperSpecName = paperSpecName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUserAppliedPaperId(String userAppliedPaperId) {
        this.userAppliedPaperId = userAppliedPaperId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValidateDate(String validateDate) {
        this.validateDate = validateDate;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Lists all fourteen fields in declaration order and wraps the strings in single quotes, so a
     * null string prints as 'null' and a width of 210 prints as 210.0.
     */
    @Override
    public String toString() {
        return "PaperInfo{" +
                "codeGroup='" + codeGroup + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", id='" + id + '\'' +
                ", logicalStart=" + logicalStart +
                ", pageIdxBegin=" + pageIdxBegin +
                ", pageIdxEnd=" + pageIdxEnd +
                ", paperNum=" + paperNum +
                ", paperSpecName='" + paperSpecName + '\'' +
                ", key='" + key + '\'' +
                ", sort=" + sort +
                ", userAppliedPaperId='" + userAppliedPaperId + '\'' +
                ", userId='" + userId + '\'' +
                ", validateDate='" + validateDate + '\'' +
                '}';
    }
}
