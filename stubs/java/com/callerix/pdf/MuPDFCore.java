// Stand-in for the native MuPDF binding's document core (com.callerix.pdf.MuPDFCore), written from the
// app's callers (PDFActivity, StudyCourseActivity, PdfPageAdapter, PdfPageAdapter2, PdfPagerAdapter):
// it hands opening a PDF, counting its pages and reading their sizes on to Apache PDFBox; no renderer,
// so a page is drawn as a blank bitmap.
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages and their sizes as PDFBox reads them (a page's /MediaBox, inherited from the page tree
 * when absent); an unreadable file throws from the constructor.
 */
public class MuPDFCore {

    private final List<PointF> pageSizes = new ArrayList<PointF>();

    public MuPDFCore(Context context, String path) throws Exception {
        try (PDDocument document = Loader.loadPDF(new File(path))) {
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getMediaBox();
                pageSizes.add(new PointF(box.getWidth(), box.getHeight()));
            }
        }
    }

    public int countPages() {
        return pageSizes.size();
    }

    /** The page's width (x) and height (y) in points. */
    public PointF getPageSize(int page) {
        PointF size = pageSizes.get(page);
        return new PointF(size.x, size.y);
    }

    /** A white bitmap of the patch size asked (the whole page when the patch is the page). */
    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookie) {
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /** Nothing to release: the document is closed once its pages are read. */
    public void onDestroy() {
    }
}
