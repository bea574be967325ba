// Stand-in for the older MuPDF binding core without a render cookie (com.callerix.pdf.MuPDFCore1), written
// from the app's caller adapter.PdfAdapter: the same document core as MuPDFCore, drawPage taking 7 ints.
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;

public class MuPDFCore1 extends MuPDFCore {

    public MuPDFCore1(Context context, String path) throws Exception {
        super(context, path);
    }

    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        return drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH, 0L);
    }
}
