package com.draronex.diagnostic.fwcom.print.image;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenshotUtils {
    private static final String TAG = "ScreenshotUtils";

    /**
     * Saves the bitmap as the PDF file dirPath/fileName: pages as wide as the bitmap in A4
     * proportion (one unit a pixel), the bitmap cut across them from the top, each piece a JPEG
     * image at the top of its page.
     */
    public static void saveBitmapForPdf(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        int width = bitmap.getWidth();
        int pageHeight = width * 297 / 210;
        try (OutputStream file = new FileOutputStream(new File(dir, fileName))) {
            PdfWriter pdf = new PdfWriter();
            StringBuilder kids = new StringBuilder();
            int pages = 0;
            for (int top = 0; top < bitmap.getHeight(); top += pageHeight, pages++) {
                int height = Math.min(pageHeight, bitmap.getHeight() - top);
                Bitmap piece = Bitmap.createBitmap(bitmap, 0, top, width, height);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                piece.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                int page = 3 + pages * 3;
                kids.append(page).append(" 0 R ");
                pdf.object(page, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + pageHeight
                        + "] /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >> /Contents "
                        + (page + 1) + " 0 R >>", null);
                pdf.object(page + 1, null, ("q " + width + " 0 0 " + height + " 0 " + (pageHeight - height)
                        + " cm /Im0 Do Q").getBytes(StandardCharsets.US_ASCII));
                pdf.object(page + 2, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode", jpeg.toByteArray());
            }
            pdf.object(1, "<< /Type /Catalog /Pages 2 0 R >>", null);
            pdf.object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>", null);
            pdf.writeTo(file);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + fileName + " in " + dirPath, e);
        }
    }

    /** A PDF file built object by object; the cross-reference table is written at the end. */
    private static class PdfWriter {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final List<int[]> offsets = new ArrayList<>();

        PdfWriter() {
            ascii("%PDF-1.4\n");
        }

        /**
         * Adds object number: the dictionary, or with a stream its dictionary opened (the length
         * is added) or none (a plain stream dictionary).
         */
        void object(int number, String dictionary, byte[] stream) {
            offsets.add(new int[]{number, body.size()});
            ascii(number + " 0 obj\n");
            if (stream == null) {
                ascii(dictionary + "\nendobj\n");
                return;
            }
            ascii((dictionary == null ? "<<" : dictionary) + " /Length " + stream.length + " >>\nstream\n");
            body.write(stream, 0, stream.length);
            ascii("\nendstream\nendobj\n");
        }

        void writeTo(OutputStream out) throws IOException {
            int[] byNumber = new int[offsets.size() + 1];
            for (int[] entry : offsets) {
                byNumber[entry[0]] = entry[1];
            }
            int xref = body.size();
            ascii("xref\n0 " + byNumber.length + "\n0000000000 65535 f \n");
            for (int i = 1; i < byNumber.length; i++) {
                ascii(String.format(Locale.ENGLISH, "%010d 00000 n \n", byNumber[i]));
            }
            ascii("trailer\n<< /Size " + byNumber.length + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            body.writeTo(out);
        }

        private void ascii(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
            body.write(bytes, 0, bytes.length);
        }
    }
}
