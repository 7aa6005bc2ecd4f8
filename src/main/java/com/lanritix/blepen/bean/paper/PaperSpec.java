package com.lanritix.blepen.bean.paper;

import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.WriteCodeSpec;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.exception.UnSupportedPaperSpecException;

/**
 * The SDK's built-in paper for local decoding: an A5 notebook, 148 x 210 mm, printed on code
 * pages FIRST_CODE_PAGE to FIRST_CODE_PAGE + PAGE_COUNT - 1, one page each.
 */
public class PaperSpec {
    public static final String NAME = "A5";
    public static final float WIDTH = 148f;
    public static final float HEIGHT = 210f;
    public static final int FIRST_CODE_PAGE = 1;
    public static final int PAGE_COUNT = 100;

    public int codePage;
    public WriteCodeSpec paperDivide = new WriteCodeSpec(WIDTH, HEIGHT);
    public RealPage realPage;

    public PaperSpec(int page) throws UnSupportedPaperSpecException {
        if (page < FIRST_CODE_PAGE || page >= FIRST_CODE_PAGE + PAGE_COUNT) {
            throw new UnSupportedPaperSpecException(page);
        }
        this.codePage = page;
        this.realPage = new RealPage(page - FIRST_CODE_PAGE + 1);
    }

    /**
     * The point in mm on its page, with the raw x and y and the code page kept as originals.
     */
    public PaperXYInfo getPaperXYInfo(PointInfo point) {
        PaperInfo paperInfo = new PaperInfo(WIDTH, HEIGHT, NAME);
        paperInfo.setPaperSpecName(NAME);
        float x = (float) WriteCodeSpec.toMm(point.getX(), paperDivide.getCodeNumX());
        float y = (float) WriteCodeSpec.toMm(point.getY(), paperDivide.getCodeNumY());
        XYInfo xyInfo = new XYInfo(x, y, point.getX(), point.getY(), realPage.getPage(), codePage,
                point.getDotStatus(), point.getPressureValue(), point.getTime());
        return new PaperXYInfo(paperInfo, xyInfo);
    }

    public WriteCodeSpec getPaperDivide() {
        return paperDivide;
    }

    public RealPage getRealPage() {
        return realPage;
    }

    /**
     * The page number within the notebook; its first code page is page 1.
     */
    public static class RealPage {
        public int page;

        public RealPage(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }
}
