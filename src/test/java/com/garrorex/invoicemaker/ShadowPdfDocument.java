// A stand-in for the PDF engine Robolectric lacks: android.graphics.pdf.PdfDocument writes through
// native code (Skia's PDF backend), which the host does not have, so nativeCreateDocument answers 0
// and startPage throws "document is closed!". This shadow lets the app's own code (PdfExporter,
// PrintedPdfDocument) run unchanged: each page's canvas is a plain recording canvas (graphics mode
// LEGACY, Robolectric's default), the text drawn on it is kept when the page is finished, and
// writeTo writes a small valid PDF 1.4 file: one page object per finished page with its size, a
// content stream holding that page's text as PDF text objects, xref, trailer and %%EOF.
// Use: @Config(shadows = ShadowPdfDocument.class) on the test; each drawn text is written as
// "(text) Tj", so ShadowPdfDocument.contentOf(file).contains("(INV-1)") finds a text on a page.
package com.garrorex.invoicemaker;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadow state is kept per PdfDocument instance. pageSizes and pageTexts always grow together in
 * finishPage, so index i in both lists is the i-th finished page. A page that is started but never
 * finished is not written.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument realDocument;

    /** The finished pages: size and the text drawn on each. */
    private final List<int[]> pageSizes = new ArrayList<>();
    private final List<List<ShadowCanvas.TextHistoryEvent>> pageTexts = new ArrayList<>();

    /**
     * Any non-zero handle will do here; the real class reads 0 as a closed document.
     */
    @Implementation
    protected long nativeCreateDocument() {
        return 1L;
    }

    /** Each page draws on a recording canvas of the legacy graphics mode. */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        // The real startPage builds the page canvas around this handle. It is therefore made by
        // Canvas's own raster initializer with no bitmap (0), rather than invented.
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
    }

    /**
     * The recording canvas reports its clip from a target bitmap; without one, Layout draws no
     * line of text, so the page gets a bitmap of its size as the canvas's target.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        // @Direct runs the real startPage, which keeps the document's open/closed and current-page
        // checks and calls the shadowed nativeStartPage. Calling realDocument.startPage here would
        // re-enter this shadow.
        PdfDocument.Page page = reflector(PdfDocumentReflector.class, realDocument).startPage(pageInfo);
        Object canvasShadow = Shadow.extract(page.getCanvas());
        // Under another graphics mode the shadow is not a ShadowLegacyCanvas, so the page is
        // returned without a target bitmap.
        if (canvasShadow instanceof ShadowLegacyCanvas) {
            // Bitmap.createBitmap rejects a zero or negative size, so a 0 x 0 PageInfo gets a 1 x
            // 1 target.
            Bitmap target = Bitmap.createBitmap(Math.max(1, pageInfo.getPageWidth()), Math.max(1, pageInfo.getPageHeight()), Bitmap.Config.ARGB_8888);
            // The field is set by name through reflection, so this depends on ShadowLegacyCanvas
            // keeping a field called targetBitmap.
            ReflectionHelpers.setField(canvasShadow, "targetBitmap", target);
        }
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // the canvas is released by the real method, so its recorded text is read first
        List<ShadowCanvas.TextHistoryEvent> texts = new ArrayList<>();
        // A null page or a page with no canvas records an empty text list.
        Object canvasShadow = page == null || page.getCanvas() == null ? null : Shadow.extract(page.getCanvas());
        if (canvasShadow instanceof ShadowLegacyCanvas) {
            ShadowLegacyCanvas recorded = (ShadowLegacyCanvas) canvasShadow;
            // Events are copied in draw order, index 0 first. contentStream stacks them down the
            // page in this order.
            for (int i = 0; i < recorded.getTextHistoryCount(); i++) texts.add(recorded.getDrawnTextEvent(i));
        }
        reflector(PdfDocumentReflector.class, realDocument).finishPage(page);
        // This runs only if the real finishPage returned normally, so a page it rejects adds no
        // size and no texts.
        pageSizes.add(new int[] {page.getInfo().getPageWidth(), page.getInfo().getPageHeight()});
        pageTexts.add(texts);
    }

    /**
     * The real finishPage and close still call these. There is no native document, so they do
     * nothing; all state is in the two lists.
     */
    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    /**
     * toPdf builds the whole file in memory and it is written in one call; chunk plays no part.
     */
    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write(toPdf());
        out.flush();
    }

    /**
     * Numbering: page i is object 4+2i and its content stream is 5+2i. For two pages that gives
     * objects 4 to 7 and Kids "4 0 R 6 0 R ". offsets holds each object's start in object-number
     * order, as the xref table needs. A char index equals a byte offset because every char is at
     * most 0xff and is encoded to one byte.
     */
    private byte[] toPdf() {
        int pages = pageSizes.size();
        // objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        offsets.add(pdf.length());
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [ ").append(kids).append("] /Count ").append(pages).append(" >>\nendobj\n");
        offsets.add(pdf.length());
        pdf.append("3 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>\nendobj\n");
        for (int i = 0; i < pages; i++) {
            // Math.max keeps the MediaBox from being empty for a zero-sized page.
            int width = Math.max(1, pageSizes.get(i)[0]);
            int height = Math.max(1, pageSizes.get(i)[1]);
            String content = contentStream(pageTexts.get(i), width, height);
            offsets.add(pdf.length());
            pdf.append(4 + 2 * i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(width).append(' ').append(height)
                    .append("] /Resources << /Font << /F1 3 0 R >> >> /Contents ").append(5 + 2 * i).append(" 0 R >>\nendobj\n");
            offsets.add(pdf.length());
            // /Length uses the string length. This equals the byte count for the same
            // one-char-one-byte reason.
            pdf.append(5 + 2 * i).append(" 0 obj\n<< /Length ").append(content.length()).append(" >>\nstream\n")
                    .append(content).append("\nendstream\nendobj\n");
        }
        int xref = pdf.length();
        // The count includes object 0, the free-list head. With one page, objects 1 to 5 give "0
        // 6".
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        // Each entry is 20 bytes: a 10-digit offset, space, 5-digit generation, space, n, space,
        // newline. Locale.US keeps the digits ASCII.
        for (int offset : offsets) pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** One text object per drawn text, stacked down the page in the order they were drawn. */
    private static String contentStream(List<ShadowCanvas.TextHistoryEvent> texts, int width, int height) {
        StringBuilder content = new StringBuilder();
        // PDF's origin is bottom-left, so y starts at the top and drops by each text's size. Text
        // drawn on a 842-high page at size 12 goes to y 830, then 818. Below 0, y wraps back to
        // the top, so texts can overlap. The drawn y coordinate is not used.
        float y = height;
        for (ShadowCanvas.TextHistoryEvent text : texts) {
            if (text.text.trim().isEmpty()) continue;
            // A missing paint or a non-positive size gives 12, and sizes are capped at 48. A paint
            // size of 60 becomes 48.
            float size = text.paint == null || text.paint.getTextSize() <= 0 ? 12f : Math.min(text.paint.getTextSize(), 48f);
            y -= size;
            if (y < 0) y = height - size;
            float x = Math.max(0f, Math.min(text.x, width - 1f));
            // Locale.US keeps the decimal point a '.', as PDF operands require.
            content.append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (", size, x, y)).append(escape(text.text)).append(") Tj ET\n");
        }
        return content.toString();
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Parentheses and backslashes are escaped as PDF literal strings require, so "a(b)" is
            // written "a\(b\)". A search via contentOf must use that escaped form. Chars outside
            // 0x20 to 0xff become '?', which keeps one byte per char.
            if (c == '(' || c == ')' || c == '\\') escaped.append('\\').append(c);
            else if (c == '\n' || c == '\r') escaped.append(' ');
            else escaped.append(c < 0x20 || c > 0xff ? '?' : c);
        }
        return escaped.toString();
    }

    /** The PDF file as text (ISO-8859-1), to find the text written into its pages. */
    public static String contentOf(File pdf) throws IOException {
        // ISO-8859-1 maps each byte back to one char, reversing the encoding in toPdf.
        return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * The reflector interface that lets startPage and finishPage above reach the real PdfDocument
     * methods past this shadow.
     */
    @ForType(PdfDocument.class)
    interface PdfDocumentReflector {
        @Direct
        PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo);

        @Direct
        void finishPage(PdfDocument.Page page);
    }
}
