package com.peldatix.splash;

import java.io.InputStream;

/**
 * Opens a start-page resource by path; the caller closes the stream.
 */
public abstract class InputStreamProvider {
    public abstract InputStream getInputStream(String path);
}
