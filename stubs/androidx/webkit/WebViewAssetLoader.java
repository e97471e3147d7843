/*
 * Stand-in for androidx.webkit's WebViewAssetLoader, which no reachable registry serves.
 * Cordova's SystemWebViewClient builds one and asks it to intercept requests: a request on the
 * configured domain (https, or http when allowed) whose path starts with a registered prefix is
 * handed to that prefix's handler with the rest of the path.
 */
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public final class WebViewAssetLoader {

    public interface PathHandler {
        WebResourceResponse handle(String path);
    }

    private final String domain;
    private final boolean httpAllowed;
    private final List<String> prefixes;
    private final List<PathHandler> handlers;

    private WebViewAssetLoader(Builder builder) {
        domain = builder.domain;
        httpAllowed = builder.httpAllowed;
        prefixes = builder.prefixes;
        handlers = builder.handlers;
    }

    public WebResourceResponse shouldInterceptRequest(Uri url) {
        String scheme = url.getScheme();
        boolean schemeOk = "https".equals(scheme) || (httpAllowed && "http".equals(scheme));
        if (!schemeOk || !domain.equals(url.getAuthority()) || url.getPath() == null) {
            return null;
        }
        String path = url.getPath();
        for (int i = 0; i < prefixes.size(); i++) {
            if (path.startsWith(prefixes.get(i))) {
                WebResourceResponse response = handlers.get(i).handle(path.substring(prefixes.get(i).length()));
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }

    public static final class Builder {
        private String domain = "appassets.androidplatform.net";
        private boolean httpAllowed;
        private final List<String> prefixes = new ArrayList<>();
        private final List<PathHandler> handlers = new ArrayList<>();

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setHttpAllowed(boolean httpAllowed) {
            this.httpAllowed = httpAllowed;
            return this;
        }

        public Builder addPathHandler(String path, PathHandler handler) {
            prefixes.add(path);
            handlers.add(handler);
            return this;
        }

        public WebViewAssetLoader build() {
            return new WebViewAssetLoader(this);
        }
    }
}
