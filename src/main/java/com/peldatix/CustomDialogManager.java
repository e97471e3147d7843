/*
 * Shows the startup agreement dialog and the full-screen license and privacy pages.
 * showCustomDialog builds a dialog that ignores Back, and its HTML text routes taps on two link
 * markers to agreementHtml. That method loads a web page chosen from the package suffix and the
 * user's culture. Accepting hands control to StartPage and records consent in SharedPreferences,
 * while declining posts FINISH_APP to MainThreadHandler.
 */
package com.peldatix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.peldatix.splash.StartPage;
import com.draronex.appcore.ApplicationContext;
import com.draronex.diagnostic.fwcom.CommonUtils;
import com.draronex.settings.ApplicationProfile;
import com.draronex.settings.ApplicationProfileStorage;

public class CustomDialogManager {

    private static final String TAG = "CustomDialogManager";

    private Context context;
    private StartPage mStartPage;
    private SharedPreferences prefs;
    private String key;
    private MainThreadHandler mainThreadHandler;
    private ApplicationContext applicationContext;
    private DiagnosticApplication mDraroNexApp;

    /**
     * mDraroNexApp may be null, in which case getProfileCulture reads the stored profile instead.
     */
    public CustomDialogManager(Context context, StartPage startPage, SharedPreferences prefs, String key, MainThreadHandler mainThreadHandler, ApplicationContext applicationContext, DiagnosticApplication mDraroNexApp) {
        this.context = context;
        this.mStartPage = startPage;
        this.prefs = prefs;
        this.key = key;
        this.mainThreadHandler = mainThreadHandler;
        this.applicationContext = applicationContext;
        this.mDraroNexApp = mDraroNexApp;
    }
    
    
    /**
     * Accepting continues startup and stores "myKey" = "true". Declining posts FINISH_APP to
     * mainThreadHandler after 500 ms and leaves the dialog open.
     */
    public void showCustomDialog(){

        final Dialog dialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        String appName = getMobileAppName();
        // The layout depends only on the package suffix from getMobileAppName, and one specific
        // suffix gets the flat layout.
        if (!appName.equals("AnyscanBSDS")) {
            dialog.setContentView(R.layout.agreement_dialog_layout);
        } else {
            dialog.setContentView(R.layout.agreement_dialog_flat_layout);
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Other keys return false and keep default dialog handling.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });//禁用返回键

        final TextView tvPrivacyPolicy = (TextView) dialog.findViewById(R.id.tvPrivacyPolicy);
        TextView okButton = (TextView) dialog.findViewById(R.id.ok_button);
        TextView noButton = (TextView) dialog.findViewById(R.id.no_button);
        if (getMobileAppName().equals("SMARTBT")){
            noButton.setBackgroundResource(R.drawable.progress_yellow_bg);
            okButton.setBackgroundResource(R.drawable.progress_yellow_progress);
        }
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        String html = context.getString(R.string.mask_body);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPrivacyPolicy.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        }

         // This movement method replaces the one set just above. On finger-up it maps the touch
         // point to a text offset and looks for a URLSpan there.
         tvPrivacyPolicy.setMovementMethod(new LinkMovementMethod() {
            @Override
            public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    int off = tvPrivacyPolicy.getOffsetForPosition(x, y);
                    URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
                    if (spans.length != 0) {
                        URLSpan span = spans[0];
                        String url = span.getURL();
                        // Span URLs are markers, not addresses: the two known values open
                        // agreementHtml with 1 or 2, and any other span is still consumed without
                        // opening a browser.
                        if ("license_agreement_url".equals(url)) {
                            agreementHtml(1);
                        } else if ("privacy_policy_url".equals(url)) {
                            agreementHtml(2);
                        }
                        return true;
                    }
                }
                // Touches off any span, and all events other than finger-up, fall through to
                // normal link handling.
                return super.onTouchEvent(widget, buffer, event);
            }
        });
        okButton.setOnClickListener(view -> {
                // The dialog closes before startup continues, and the consent flag is written
                // afterwards with apply, which writes to disk asynchronously.
                dialog.dismiss();
                mStartPage.startPageBiz();
                prefs.edit().putString("myKey", "true").apply();
        });

        noButton.setOnClickListener(view -> {
                // Because the dialog stays open, each tap queues another delayed FINISH_APP
                // message.
                mainThreadHandler.sendMessageDelayed(mainThreadHandler.obtainMessage(MainThreadHandler.FINISH_APP), 500);
        });

        dialog.show();
    }


    /**
     * Opens a full-screen white page. Position 1 loads the license agreement from the xy path with
     * the software_license title, and any other value loads the privacy policy from the ys path
     * with the legal_notices title.
     */
    public void agreementHtml(int position){

        final Dialog agreementHtml = new Dialog(context, R.style.FullScreenDialog);
        agreementHtml.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏，具体的设置应该在 setContentView()之前，不然报错问题;
        agreementHtml.setContentView(R.layout.agreement_html);

        Window window = agreementHtml.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        CommonUtils.setFullScreenWindowLayoutInDisplayCutoutII(window);

        WebView webView = (WebView) agreementHtml.findViewById(R.id.webview);
        Button button = (Button) agreementHtml.findViewById(R.id.button);
        TextView textView =  (TextView)agreementHtml.findViewById(R.id.textView);

        webView.getSettings().setJavaScriptEnabled(true);
        String mobileAppName = getMobileAppName();

        String webUrl;
        String 国际化;

        // An empty culture or zh-CN selects CN and the domestic host, and any other culture
        // selects EN and the international host. The URL is host, then /padgdsvc/template/, then
        // xy or ys, the package suffix, and CN or EN plus .html. For example, package suffix demo
        // with culture fr-FR and position 2 gives ys/demo/EN.html on the international host.
        if (!getProfileCulture().isEmpty() && !getProfileCulture().equals("zh-CN")) {
            国际化 = "EN";
        } else {
            国际化 = "CN";
        }

        if (position == 1) {

            // getProfileCulture is re-evaluated at each test, so on the fallback path the stored
            // profile is loaded again every time.
            if (!getProfileCulture().isEmpty() && !getProfileCulture().equals("zh-CN")) {
                webUrl =  "https://portal-intl.example/padgdsvc/template/xy/" + mobileAppName + "/" + 国际化 + ".html";

            } else {
                webUrl =  "https://portal-cn.example/padgdsvc/template/xy/" + mobileAppName + "/" + 国际化 + ".html";
            }

            textView.setText(R.string.software_license);
            webView.loadUrl(webUrl);

        } else {

            if (!getProfileCulture().isEmpty() && !getProfileCulture().equals("zh-CN")) {
                webUrl =  "https://portal-intl.example/padgdsvc/template/ys/" + mobileAppName + "/" + 国际化 + ".html";

            } else {
                webUrl =  "https://portal-cn.example/padgdsvc/template/ys/" + mobileAppName + "/" + 国际化 + ".html";
            }

            textView.setText(R.string.legal_notices);
            webView.loadUrl(webUrl);
        }

        // Closing only dismisses this page, leaving any dialog that opened it in place.
        button.setOnClickListener(view -> {
                agreementHtml.dismiss();
        });

        agreementHtml.show();
    }

    /**
     * Returns the text after the last dot of the package name, so a.b.app gives app. A name with
     * no dot is returned whole, because lastIndexOf gives -1 and substring then starts at 0.
     */
    public String getMobileAppName() {
        String packageName = context.getPackageName();

        int lastIndex = packageName.lastIndexOf('.');

        return packageName.substring(lastIndex + 1);
    }

    /**
     * Prefers the running application's user profile, else the profile from
     * ApplicationProfileStorage. If neither yields a profile the result is the empty string, which
     * agreementHtml treats like zh-CN.
     */
    private String getProfileCulture() {
        String result = "";
        if (mDraroNexApp != null && mDraroNexApp.getEnvironment().getSettings().getUserProfile() != null) {
            result = mDraroNexApp.getEnvironment().getSettings().getUserProfile().
                    getCulture();
        } else {
            ApplicationProfile profile = ApplicationProfileStorage.load(context, true);
            if (profile != null) {
                result = profile.getUserProfile().getCulture();
            }
        }
        return result;
    }
}
