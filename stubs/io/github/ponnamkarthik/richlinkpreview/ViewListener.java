// Stand-in for ViewListener of the rich link preview library
// (io.github.ponnamkarthik.richlinkpreview), written for this project from its callers.
// RichLinkView calls it on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
