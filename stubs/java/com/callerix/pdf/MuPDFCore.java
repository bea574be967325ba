// Stand-in for the native MuPDF binding's document core (com.callerix.pdf.MuPDFCore), written from the
// app's callers (PDFActivity, StudyCourseActivity, PdfPageAdapter, PdfPageAdapter2, PdfPagerAdapter):
// opens a PDF, counts its pages and reads their sizes from the file's text; draws a page as a blank bitmap.
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No renderer: the pages are the objects whose dictionary says /Type /Page, in file order; a
 * page's size is its /MediaBox, else the nearest /Parent's, else 612x792 (US Letter in points).
 * Objects inside compressed object streams are not seen.
 */
public class MuPDFCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");
    private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+\\d+\\s+R");

    private final List<PointF> pageSizes = new ArrayList<PointF>();

    public MuPDFCore(Context context, String path) throws Exception {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("no such file: " + path);
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + path);
        }
        Map<String, String> dictionaries = new HashMap<String, String>();
        List<String> pages = new ArrayList<String>();
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            String body = m.group(2);
            int stream = body.indexOf("stream");
            String dictionary = stream >= 0 ? body.substring(0, stream) : body;
            dictionaries.put(m.group(1), dictionary);
            if (TYPE_PAGE.matcher(dictionary).find()) {
                pages.add(dictionary);
            }
        }
        for (String page : pages) {
            pageSizes.add(mediaBox(page, dictionaries));
        }
    }

    /** The page's /MediaBox size, inherited from its parents when absent. */
    private static PointF mediaBox(String dictionary, Map<String, String> dictionaries) {
        for (int depth = 0; dictionary != null && depth < 32; depth++) {
            Matcher box = MEDIA_BOX.matcher(dictionary);
            if (box.find()) {
                float x1 = Float.parseFloat(box.group(1));
                float y1 = Float.parseFloat(box.group(2));
                float x2 = Float.parseFloat(box.group(3));
                float y2 = Float.parseFloat(box.group(4));
                return new PointF(Math.abs(x2 - x1), Math.abs(y2 - y1));
            }
            Matcher parent = PARENT.matcher(dictionary);
            dictionary = parent.find() ? dictionaries.get(parent.group(1)) : null;
        }
        return new PointF(612f, 792f);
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

    /** Alias of {@link #countPages()} (the name some callers use). */
    public int e() {
        return countPages();
    }

    /** Alias of {@link #getPageSize(int)}. */
    public PointF k(int page) {
        return getPageSize(page);
    }

    /** Alias of {@link #drawPage(int, int, int, int, int, int, int, long)}. */
    public Bitmap i(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, int cookie) {
        return drawPage(page, pageW, pageH, patchX, patchY, patchW, patchH, cookie);
    }
}
