package android.print;

import android.webkit.WebView;

/**
 * Prints a web view's content to a PDF file (it lives in android.print to reach the print
 * framework's package-private callbacks).
 */
public class WebViewPDFPrinter {

    public interface IWebViewPDFPrinterListener {
        void onPrintSuccess(String oldPdf);

        void onPrintFailed();
    }

    private final WebView webView;
    private final IWebViewPDFPrinterListener listener;

    public WebViewPDFPrinter(WebView webView, IWebViewPDFPrinterListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    public void printPdf(String pdfPath, int numberOfPages) {
        throw new UnsupportedOperationException();
    }
}
