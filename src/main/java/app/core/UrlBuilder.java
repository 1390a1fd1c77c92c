/*
 * Abstract strategy that turns a path string into a URL string.
 */
package app.core;

public abstract class UrlBuilder {
    public abstract String buildUrl(String path);
}
