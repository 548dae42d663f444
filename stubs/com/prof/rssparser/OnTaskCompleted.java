// Stand-in for OnTaskCompleted of the RSS parser library (com.prof.rssparser), written for this
// project from its callers. Parser calls it on the main thread.
package com.prof.rssparser;

import java.util.List;

public interface OnTaskCompleted {
    void onTaskCompleted(List<Article> list);

    void onError(Exception e);
}
