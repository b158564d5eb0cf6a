package com.zalrotix.api.pushlib;

import java.util.List;

/**
 * A page of the message list ({@link PushManager#fetchMessageList}) and the total number of
 * messages.
 */
public class FetchMessageListResult {

    private final List<Article> articles;

    private final int totalResults;

    public FetchMessageListResult(List<Article> articles, int totalResults) {
        this.articles = articles;
        this.totalResults = totalResults;
    }

    public List<Article> getArticles() {
        return articles;
    }

    public int getTotalResults() {
        return totalResults;
    }
}
