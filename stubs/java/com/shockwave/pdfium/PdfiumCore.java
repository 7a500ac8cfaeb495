/*
 * Stand-in for pdfium-android's PdfiumCore: its native library (libjniPdfium) cannot run on the host, so
 * documents are opened and pages drawn by Apache PDFBox. Only what the app calls is here; the library's
 * PdfDocument is used as is. This class comes first on the class path, before the library's.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Opens a PDF from a file descriptor, answers the size of a page in points and draws a page into a bitmap.
 */
public class PdfiumCore {
    private static final Map<PdfDocument, PDDocument> DOCUMENTS = new WeakHashMap<>();

    public PdfiumCore(Context ctx) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            PDDocument pdf = PDDocument.load(in);
            synchronized (DOCUMENTS) {
                DOCUMENTS.put(document, pdf);
            }
        }
        return document;
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        pdf(doc).getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(page(doc, index).getMediaBox().getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(page(doc, index).getMediaBox().getHeight());
    }

    /** Draws the page scaled to drawSizeX x drawSizeY at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
            int drawSizeX, int drawSizeY) {
        try {
            float scale = drawSizeX / page(doc, pageIndex).getMediaBox().getWidth();
            BufferedImage image = new PDFRenderer(pdf(doc)).renderImage(pageIndex, scale);
            int width = Math.min(Math.min(image.getWidth(), drawSizeX), bitmap.getWidth() - startX);
            int height = Math.min(Math.min(image.getHeight(), drawSizeY), bitmap.getHeight() - startY);
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, startX, startY, width, height);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void closeDocument(PdfDocument doc) {
        PDDocument pdf;
        synchronized (DOCUMENTS) {
            pdf = DOCUMENTS.remove(doc);
        }
        try {
            if (pdf != null) {
                pdf.close();
            }
            if (doc.parcelFileDescriptor != null) {
                doc.parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            // closing, as the library does, ignores failures
        }
    }

    private static PDDocument pdf(PdfDocument doc) {
        synchronized (DOCUMENTS) {
            return DOCUMENTS.get(doc);
        }
    }

    private static PDPage page(PdfDocument doc, int index) {
        return pdf(doc).getPage(index);
    }
}
