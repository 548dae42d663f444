// Stand-in for ResponseListener of the rich link preview library
// (io.github.ponnamkarthik.richlinkpreview), written for this project from its callers.
// RichPreview calls it on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

public interface ResponseListener {
    void onData(MetaData metaData);

    void onError(Exception e);
}
