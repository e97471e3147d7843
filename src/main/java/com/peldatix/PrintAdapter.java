/*
 * Turns the content of a Cordova WebView into a PDF, either through WebViewPDFPrinter or by
 * capturing the view as a bitmap saved in PDF form. print first normalises the requested path with
 * getCorrectFormatFilePath, so every output lands in the report directory with a sanitised name.
 * Completion or failure is reported through the listener given to the constructor.
 */
package com.peldatix;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.print.WebViewPDFPrinter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draronex.diagnostic.fs.DiagnosticReportFileManager;
import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.print.image.Screenshot;
import com.draronex.diagnostic.fwcom.print.image.ScreenshotListener;
import com.draronex.diagnostic.fwcom.print.image.ScreenshotUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.engine.SystemWebView;

public class PrintAdapter {
    private static final String TAG = "PDF";

    private WebViewPDFPrinter printer;
    private SystemWebView webView;
    private WebViewPDFPrinter.IWebViewPDFPrinterListener listener;
    /**
     * screenshot and dialog are replaced on each image print; the callbacks read dialog, so they
     * rely on onPreStart having created it before onSuccess or onFail runs.
     */
    Screenshot screenshot = null;
    ProgressDialog dialog = null;
    /**
     * Scroll bar style set back on the WebView when a screenshot starts, succeeds or fails.
     */
    int defScrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY;

    private String pdfPath = "";
    public PrintAdapter(SystemWebView webView, WebViewPDFPrinter.IWebViewPDFPrinterListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    public void print(String pdfFilePath, int numberOfPages, boolean printImg){
        Log.d(TAG, "pdfFilePath:" + pdfFilePath
                + ",\nnumberOfPages:" + numberOfPages
                + ",\nprintImg:" + printImg);
        pdfPath = getCorrectFormatFilePath(pdfFilePath);
        // Only an empty input path gives an empty result here, so this check fails the print for a
        // null or empty pdfFilePath before any work starts.
        if (TextUtils.isEmpty(pdfPath)) {
            listener.onPrintFailed();
            return;
        }
        if (!printImg) {
            // Created once and reused by later non-image prints.
            if (printer == null) {
                printer = new WebViewPDFPrinter(webView, listener);
            }

            printer.printPdf(pdfPath, numberOfPages);
        } else {
            screenshot = new Screenshot.Builder(webView.getContext())
                    .setTarget(webView)
                    .setScreenshotType(true)
                    .setScreenshotListener(new ScreenshotListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap, boolean isFullScreenShot) {
                            // The bitmap is saved under the parent directory and name of the
                            // normalised pdfPath, and that same full path is what the listener
                            // receives.
                            File srcFile = new File(pdfPath);
                            String dirPath = srcFile.getParent();
                            String fileName = srcFile.getName();
                            ScreenshotUtils.saveBitmapForPdf(bitmap, dirPath, fileName);

                            dialog.dismiss();
                            listener.onPrintSuccess(dirPath + File.separator + fileName);

                            webView.setScrollBarStyle(defScrollBarStyle);
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            webView.setScrollBarStyle(defScrollBarStyle);

                            listener.onPrintFailed();

                            dialog.dismiss();
                        }

                        @Override
                        public void onPreStart() {
                            webView.setScrollBarStyle(defScrollBarStyle);

                            dialog = ProgressDialog.show(webView.getContext(), null, null);
                        }
                    })
                    .build();
            screenshot.start();
        }
    }

    public static String getCorrectFormatFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String fileName = "";
        // 报告目录中的文件保留相对路径，其他文件只取文件名
        String reportPath = DiagnosticReportFileManager.getExternalStorageReportDir(ContextHolder.getContext());
        if (filePath.contains(reportPath)) {
            // Example: with reportPath /r, input /r/sub/x.pdf gives sub/x.pdf; the slash is then
            // removed with the other characters below, so the result is /r/subx.pdf.
            fileName = filePath.substring(reportPath.length() + 1);
        } else {
            int lastIndex = filePath.lastIndexOf("/");
            if (lastIndex > -1) {
                fileName = filePath.substring(lastIndex + 1);
            } else {
                // Reached only for a path with no slash, where the whole string is already the
                // name.
                fileName = new File(filePath).getName();
            }
        }

        // The extension is taken from the last dot, so "a.b.pdf" splits into "a.b" and ".pdf";
        // a name without a dot has no extension.
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex < 0) lastIndex = fileName.length();
        String extension = fileName.substring(lastIndex);
        String name = fileName.substring(0, lastIndex);

        if (!TextUtils.isEmpty(name)) {
            // 去掉特殊字符
            Pattern pattern = Pattern.compile("[^0-9a-zA-Z']");
            Matcher matcher = pattern.matcher(name);
            String replaceName = matcher.replaceAll("");
            replaceName = replaceName.trim();
            // 截取50个字符以内
            if (!TextUtils.isEmpty(replaceName) && replaceName.length() > 50) {
                replaceName = replaceName.substring(0, 50);
            }
            name = replaceName;
        }

        return reportPath + File.separator + name + extension;
    }
}
