/*
 * Turns a web view's content into a PDF file by driving the web view's print adapter through the
 * framework's call order by hand: onStart, then onLayout, then onWrite into a descriptor for the
 * target file, then onFinish. printPdf starts the layout, and its callback hands over to write,
 * which opens the file and asks for the pages. Every failure goes through fail, which logs, closes
 * any open descriptor, finishes the adapter and tells the listener. Each branch shown ends in one
 * listener call.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * Prints a web view's content to a PDF file (it lives in android.print to reach the print
 * framework's package-private callbacks).
 */
public class WebViewPDFPrinter {
    private static final String TAG = "WebViewPDFPrinter";

    /**
     * onPrintSuccess receives the absolute path of the written file. Both calls come only after
     * the descriptor is closed and the adapter has been finished.
     */
    public interface IWebViewPDFPrinterListener {
        void onPrintSuccess(String pdfPath);

        void onPrintFailed();
    }

    private final WebView webView;
    private final IWebViewPDFPrinterListener listener;

    public WebViewPDFPrinter(WebView webView, IWebViewPDFPrinterListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    /**
     * Lays the page out on A4 and writes its first numberOfPages pages (all when not positive) to
     * pdfPath. Runs on the web view's thread; the listener hears the outcome.
     */
    public void printPdf(final String pdfPath, int numberOfPages) {
        final File file = new File(pdfPath);
        // When no adapter comes back, failure is reported at once. onStart has not been called
        // yet, so no onFinish is owed.
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
        if (adapter == null) {
            Log.w(TAG, "the web view has no print adapter");
            listener.onPrintFailed();
            return;
        }
        // PageRange bounds are zero-based and inclusive: numberOfPages 3 gives PageRange(0, 2),
        // the first three pages, while 0 or a negative count asks for ALL_PAGES.
        final PageRange[] pages = {numberOfPages > 0 ? new PageRange(0, numberOfPages - 1) : PageRange.ALL_PAGES};
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // onStart must come before onLayout, and every later path pairs it with exactly one
        // onFinish.
        adapter.onStart();
        // The null old attributes, cancellation signal and extras make this a first layout with no
        // way to cancel it. Writing starts only from onLayoutFinished, because the adapter can
        // write only content it has laid out.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                write(adapter, file, pages);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                // No file has been opened at this point, so there is no descriptor to close.
                fail(adapter, null, "layout failed: " + error);
            }

            @Override
            public void onLayoutCancelled() {
                fail(adapter, null, "layout cancelled");
            }
        }, null);
    }

    private void write(final PrintDocumentAdapter adapter, final File file, PageRange[] pages) {
        final ParcelFileDescriptor descriptor;
        try {
            // The result of mkdirs is not checked; if the folder is still missing, open throws and
            // the failure path below runs.
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            // TRUNCATE empties an existing file, so no bytes from a longer earlier PDF stay behind
            // the new one.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            fail(adapter, null, "cannot open " + file + ": " + e);
            return;
        }
        adapter.onWrite(pages, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] written) {
                // The descriptor is closed before success is reported, so the listener gets a file
                // that has been fully written and released.
                close(descriptor);
                adapter.onFinish();
                listener.onPrintSuccess(file.getAbsolutePath());
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                fail(adapter, descriptor, "write failed: " + error);
            }

            @Override
            public void onWriteCancelled() {
                fail(adapter, descriptor, "write cancelled");
            }
        });
    }

    /**
     * Order matters: the descriptor is closed before onFinish, and the listener hears last, after
     * all resources are released.
     */
    private void fail(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor, String message) {
        Log.w(TAG, message);
        close(descriptor);
        adapter.onFinish();
        listener.onPrintFailed();
    }

    /**
     * A null descriptor is accepted so that layout failures can share fail. A close error is only
     * logged, so the outcome still reaches the listener.
     */
    private static void close(ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return;
        }
        try {
            descriptor.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed", e);
        }
    }
}
