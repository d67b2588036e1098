package com.cyrovia.cyrovia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the platform's PDF writer does, for Robolectric, which has none (PdfDocument's natives answer 0, so
 * startPage throws "document is closed"): each page is a bitmap the app's Canvas calls draw on (native
 * graphics), and writeTo writes the pages as images into a real PDF (openpdf), each page of its PageInfo's size.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {
    private static final Map<Long, List<Bitmap>> documents = new HashMap<>();
    private static long last;

    @Implementation
    protected long nativeCreateDocument() {
        synchronized (documents) {
            documents.put(++last, new ArrayList<>());
            return last;
        }
    }

    /** A raster canvas of a new white page; the platform's PdfCanvas takes it over and frees it at finishPage. */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        synchronized (documents) {
            documents.get(document).add(page);
        }
        try {
            Method raster = Canvas.class.getDeclaredMethod("nInitRaster", long.class);
            raster.setAccessible(true);
            return (long) raster.invoke(null, page.getNativeInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        com.lowagie.text.Document pdf = new com.lowagie.text.Document();
        pdf.setMargins(0, 0, 0, 0);
        try {
            com.lowagie.text.pdf.PdfWriter.getInstance(pdf, out).setCloseStream(false);
            List<Bitmap> pages;
            synchronized (documents) {
                pages = documents.get(document);
            }
            for (Bitmap page : pages) {
                pdf.setPageSize(new com.lowagie.text.Rectangle(page.getWidth(), page.getHeight()));
                if (pdf.isOpen()) {
                    pdf.newPage();
                } else {
                    pdf.open();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.PNG, 100, png);
                com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(png.toByteArray());
                image.setAbsolutePosition(0, 0);
                pdf.add(image);
            }
        } catch (com.lowagie.text.DocumentException e) {
            throw new IOException(e);
        }
        pdf.close();
    }

    @Implementation
    protected void nativeClose(long document) {
        synchronized (documents) {
            documents.remove(document);
        }
    }
}
