package com.cyrovia.cyrovia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's PdfDocument draws through native code that Robolectric does not have. This stands in for it in tests:
 * each page's canvas keeps the texts drawn on it and where, and writeTo writes them there, page by page and each
 * page of its PageInfo's size, as a real PDF (OpenPDF), so a test can read what the app put on each page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<List<Object[]>> texts = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws ReflectiveOperationException {
        List<Object[]> drawn = new ArrayList<>();
        infos.add(info);
        texts.add(drawn);
        Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(new Object[]{text, x, y});
            }
        };
        Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
        page.setAccessible(true);
        return page.newInstance(canvas, info);
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        BaseFont font = BaseFont.createFont();
        for (int i = 0; i < infos.size(); i++) {
            document.setPageSize(new Rectangle(infos.get(i).getPageWidth(), infos.get(i).getPageHeight()));
            if (i == 0) document.open();
            else document.newPage();
            PdfContentByte page = writer.getDirectContent();
            page.beginText();
            page.setFontAndSize(font, 8);
            for (Object[] text : texts.get(i)) {
                page.showTextAligned(Element.ALIGN_LEFT, (String) text[0], (float) text[1], infos.get(i).getPageHeight() - (float) text[2], 0);
            }
            page.endText();
        }
        document.close();
    }

    @Implementation
    protected void close() {
    }
}
