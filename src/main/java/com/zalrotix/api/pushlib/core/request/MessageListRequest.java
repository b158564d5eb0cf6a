/*
 * Fetches one page of push messages as a PUSH_MESSAGE_LIST app command, using limit and offset,
 * without a separate session step. The HTTP callback turns each element of the "entry" array into
 * an Article through PushModelFactory. It wraps the articles, together with the server's
 * total_results, in a FetchMessageListResult. Transport errors go to the callback's failure path;
 * parse problems do not.
 */
package com.zalrotix.api.pushlib.core.request;

import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.internal.http.HttpClient;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.pushlib.Article;
import com.zalrotix.api.pushlib.FetchMessageListResult;
import com.zalrotix.api.pushlib.core.request2.AppRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageListRequest implements Request<FetchMessageListResult> {

  /**
   * Both default to 0 when the builder setter is not called; no range is checked.
   */
  private final int limit, offset;

  private MessageListRequest(Builder builder) {
    limit = builder.limit;
    offset = builder.offset;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void execute(final Callback<FetchMessageListResult> callback) {

    if (callback == null) {
      throw new IllegalArgumentException("callback must not be null.");
    }

    // JSONException from these puts is ignored, and the request is still sent.
    JSONObject params = new JSONObject();
    try {
      params.put("limit", limit);
      params.put("offset", offset);
    } catch (JSONException ignored) {
    }

    final AppRequest request = new AppRequest.Builder()
        .setCommand(AppRequest.AppCommand.PUSH_MESSAGE_LIST)
        .setParams(params)
        .create();

    HttpClient.getInstance().send(request, new ResponseCallback<ApiResponse<JSONObject>>() {
      @Override
      public void onError(ApiErrorHolder.ErrorKind error) {
        Callbacks.fail(callback, Callbacks.toRequestError(error));
      }

      @Override
      public void onResponse(ApiResponse<JSONObject> response) {
        // Every delivered response goes straight to parsing, whatever its status.
        JSONObject body = response.getBody();
        FetchMessageListResult result;

        try {
          PushModelFactory factory = PushModelFactory.getInstance();
          ArrayList<Article> articles = new ArrayList<Article>();

          // The total comes from the server field, not from entries.length(), so it can describe
          // more items than this page holds.
          int totalResults = body.getInt("total_results");
          JSONArray entries = body.getJSONArray("entry");
          for (int i = 0, len = entries.length(); i < len; i++) {
            JSONObject entry = entries.getJSONObject(i);
            // A JSONException from any entry discards every article parsed so far.
            articles.add(factory.createArticle(entry));
          }

          result = new FetchMessageListResult(articles, totalResults);
        } catch (JSONException ignored) {
          // A parse failure still ends as completion, with an empty list and a total of 0, not as
          // a failure.
          result = new FetchMessageListResult(new ArrayList<Article>(), 0);
        }

        Callbacks.complete(callback, result);
      }
    });
  }

  public static final class Builder {

    private int limit;
    private int offset;

    public Builder setLimit(int limit) {
      this.limit = limit;
      return this;
    }

    public Builder setOffset(int offset) {
      this.offset = offset;
      return this;
    }

    public MessageListRequest build() {
      return new MessageListRequest(this);
    }

  }
}
