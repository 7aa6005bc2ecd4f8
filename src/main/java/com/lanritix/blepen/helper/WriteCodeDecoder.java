/*
 * Turns a pen dot's page, x and y into a position on a registered paper layout. The layout list is
 * kept in memory and, when it is null or empty, reloaded from storage under the company key, so
 * init and setCompanyInfo must run before any save or load. decode takes the first layout on the
 * dot's page whose index range holds the dot's block index and builds the millimetre and
 * logical-page result. It then checks that layout's encrypted expiry time. A dot that matches no
 * layout goes to the built-in PaperSpec decoder instead.
 */
package com.lanritix.blepen.helper;

import android.app.Application;
import android.text.TextUtils;

import com.lanritix.blepen.BleHCUtil;
import com.lanritix.blepen.bean.CompanyInfo;
import com.lanritix.blepen.bean.DotStatus;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.bean.paper.PaperSpec;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.WriteCodeSpec;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.exception.UnSupportedPaperSpecException;
import com.lanritix.blepen.exception.ValidateException;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class WriteCodeDecoder {

    public final String TAG = WriteCodeDecoder.class.getSimpleName();

    /**
     * Created on the first getInstance call and shared after that.
     */
    public static WriteCodeDecoder INSTANCE = null;

    /**
     * Layouts that decode searches; while null or empty, each noPaperResource call tries to reload
     * them from storage.
     */
    public List<PaperInfo> supportedRectangles;

    /**
     * Set in init and used only to save and load the stored layouts.
     */
    public Application context;

    /**
     * Its key names the storage slot for layouts; while it is null, saving is skipped and loading
     * returns null.
     */
    public CompanyInfo companyInfo;

    /**
     * A null result counts as expired; otherwise the matched layout's key decides.
     */
    private boolean checkValidateDate(PaperXYInfo paperXYInfo) {
        if (paperXYInfo == null) return false;
        return checkValidateDate(paperXYInfo.getPaperInfo().getKey());
    }

    /**
     * The key decrypts, through the KeyUtil set up in init, to the UTF-8 text of an epoch time in
     * milliseconds. It is valid only if that time is strictly after now. An empty key, a decrypt
     * error or non-numeric text all give false.
     */
    private boolean checkValidateDate(String key) {
        if (TextUtils.isEmpty(key)) return false;
        try {
            String time = new String(KeyUtil.getInstance().decrypt(key), "UTF-8");
            if (Long.parseLong(time) > System.currentTimeMillis()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static WriteCodeDecoder getInstance() {
        if (INSTANCE == null) {
            synchronized (WriteCodeDecoder.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WriteCodeDecoder();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Must run before decode and before paper resources are saved or loaded. A failure in the
     * KeyUtil setup is only printed, not rethrown.
     */
    public void init(Application context) {
        this.context = context;
        try {
            KeyUtil.getInstance().init("KEY_PLACEHOLDER", "IV_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is always kept in memory, but it is persisted only when companyInfo is already set.
     */
    public void setSupportedRectangles(List<PaperInfo> supportedRectangles) {
        this.supportedRectangles = supportedRectangles;

        savePaperResource(supportedRectangles);
    }

    /**
     * noPaperResource is called for its reload side effect; the result can still be null.
     */
    public List<PaperInfo> getSupportedRectangles() {
        noPaperResource();

        return supportedRectangles;
    }

    /**
     * Returns one WriteCodeSpec for each layout on the page, sized from that layout; the list is
     * empty when no layouts are loaded.
     */
    public List<WriteCodeSpec> getSpecBypage(int page) {
        List<WriteCodeSpec> writeCodeSpecs = new ArrayList<>();
        if (noPaperResource()) return writeCodeSpecs;
        for (int i = 0; i < supportedRectangles.size(); i++) {
            PaperInfo paperInfo = supportedRectangles.get(i);
            int paperNum = paperInfo.getPaperNum();
            if (paperNum == page) {
                writeCodeSpecs.add(new WriteCodeSpec(paperInfo.getWidth(), paperInfo.getHeight()));
            }
        }
        return writeCodeSpecs;
    }

    /**
     * Keeps the stored order, which decides which layout decode tries first.
     */
    public List<PaperInfo> getRectanglesByPage(int page) {
        List<PaperInfo> paperInfos = new ArrayList<>();
        if (noPaperResource()) return paperInfos;
        for (int i = 0; i < supportedRectangles.size(); i++) {
            PaperInfo paperInfo = supportedRectangles.get(i);
            int paperNum = paperInfo.getPaperNum();
            if (paperNum == page) {
                paperInfos.add(paperInfo);
            }
        }
        return paperInfos;
    }

    public PaperXYInfo decode(PointInfo point) {
        double x = point.getX();
        double y = point.getY();
        int page = point.getPage();
        List<PaperInfo> rectanglesByPage = getRectanglesByPage(page);
        // Counts 32-unit blocks, rounding up. For example, x = 70 gives ceil(2.1875) = 3, x = 64
        // gives 2 and x = 0 gives 0.
        double pageNums = Math.ceil(x / 32d);
        double pageNumy = Math.ceil(y / 32d);
        PaperXYInfo info = null;

        for (int i = 0; i < rectanglesByPage.size(); i++) {
            PaperInfo paperInfo = rectanglesByPage.get(i);

            float stdWidth = paperInfo.getWidth();
            float stdHeight = paperInfo.getHeight();
            WriteCodeSpec writeCodeSpec = new WriteCodeSpec(stdWidth, stdHeight);
            // The index must fall inside the layout's inclusive range [pageIdxBegin, pageIdxEnd]
            // to match.
            double index = writeCodeSpec.countIdx((float) pageNums, (float) pageNumy);
            //1.匹配 logicalIdx
            if (paperInfo.getPageIdxBegin() <= index && paperInfo.getPageIdxEnd() >= index) {
                //2.计算 mm 位移
                // Offset inside the current code block, at 1.905 mm per 32 units: tx = 70 in a
                // wider block gives 70 / 32 * 1.905 = 4.167, stored as 4.17.
                double tx = WriteCodeSpec.toMm(x, writeCodeSpec.getCodeNumX());
                double ty = WriteCodeSpec.toMm(y, writeCodeSpec.getCodeNumY());

                //逻辑坐标转化到真实坐标
                double logicalStart = paperInfo.getLogicalStart();
                double pageIdxBegin = paperInfo.getPageIdxBegin();
                // Shifts the index into the layout's logical numbering. For example, logicalStart
                // 10, pageIdxBegin 4 and index 6 give 10 + (6 - 4) = 12, which is later cast to
                // int.
                double finalLogicalIndex = logicalStart + (index - pageIdxBegin);
                DotStatus dotStatus = point.getDotStatus();
                int pressureValue = point.getPressureValue();
                long time = point.getTime();
                XYInfo xyInfo = new XYInfo((float) tx, (float) ty, (float) x, (float) y
                        , (int) finalLogicalIndex, page, dotStatus, pressureValue, time);
                info = new PaperXYInfo(paperInfo, xyInfo);
                // The first matching layout wins when ranges overlap.
                break;
            }
        }

        //如果没找到纸来，这时可以直接判定为笔记码
        if (info == null) {
            // Results from the built-in decoder skip the expiry check below.
            return localDecoder(point);
        }

        //验证码过期时间，如果过期了，回调异常
        if (checkValidateDate(info)) {
            return info;
        } else {
            // An expired or unreadable key is reported as a ValidateException, and the dot yields
            // null.
            BleHelper.getInstance().getOnGetBleDataCallBack().onExceptionEvent(new ValidateException());
            return null;
        }
    }

    /**
     * Builds a PaperSpec from the page number, then overwrites the result's width, height and
     * paper number with the spec's divide size and real page. For an unsupported page it reports
     * the exception if a callback is set, and returns null in either case.
     */
    public static PaperXYInfo localDecoder(PointInfo point) {
        PaperXYInfo paperXYInfo = null;
        try {
            PaperSpec paperSpec = new PaperSpec(point.getPage());
            paperXYInfo = paperSpec.getPaperXYInfo(point);
            paperXYInfo.getPaperInfo().setWidth(paperSpec.getPaperDivide().getWidth());
            paperXYInfo.getPaperInfo().setHeight(paperSpec.getPaperDivide().getHeight());
            paperXYInfo.getPaperInfo().setPaperNum(paperSpec.getRealPage().getPage());
        } catch (UnSupportedPaperSpecException e) {
            if (BleHelper.getInstance().getOnGetBleDataCallBack() == null) return null;
            BleHelper.getInstance().getOnGetBleDataCallBack().onExceptionEvent(e);
        }
        return paperXYInfo;
    }

    public void setCompanyInfo(String companyName, String companyKey) {
        this.companyInfo = new CompanyInfo(companyName, companyKey);
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    /**
     * Reloads from storage when the list is empty, and returns true only if it is still null or
     * empty after that.
     */
    public boolean noPaperResource() {
        if (supportedRectangles == null || supportedRectangles.size() == 0) {
            supportedRectangles = getSavedPaperResource();
        }
        return supportedRectangles == null || supportedRectangles.size() == 0;
    }

    public void savePaperResource(List<PaperInfo> paperInfos) {
        if (getCompanyInfo() == null) return;
        BleHCUtil.savePaperResource(this.context, paperInfos, getCompanyInfo().getKey());
    }

    public List<PaperInfo> getSavedPaperResource() {
        if (getCompanyInfo() == null) return null;
        return BleHCUtil.getPaperResource(this.context, getCompanyInfo().getKey());
    }

    /**
     * True when no layouts are available or when any single layout's key is expired or unreadable.
     */
    public boolean hasInvalidPaperResource() {
        if (noPaperResource()) return true;
        for (PaperInfo paperInfo : supportedRectangles) {
            if (!checkValidateDate(paperInfo.getKey())) {
                return true;
            }
        }
        return false;
    }

}
