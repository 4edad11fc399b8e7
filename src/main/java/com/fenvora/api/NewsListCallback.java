/*
 * Turns getMyNews's JSON array reply into News objects. It appends them to the list passed in and
 * hands that same list to success. A missing reply, and every status other than 200, calls fail,
 * and the list is left untouched in that case.
 */
package com.fenvora.api;

import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class NewsListCallback<T> implements FutureCallback<Response<JsonArray>> {
    /**
     * Owned by the caller; getMyNews creates a new one per request, so entries are never
     * duplicated across calls.
     */
    final ArrayList news;
    final Function1 success;
    final Function0 fail;

    NewsListCallback(ArrayList news, Function1 success, Function0 fail) {
        this.news = news;
        this.success = success;
        this.fail = fail;
    }

    @Override
    public final void onCompleted(Exception e, Response<JsonArray> result) {
        if (result == null) {
            fail.invoke();
            return;
        }
        switch (String.valueOf(result.getHeaders().code())) {
            case "200":
                JsonArray allNews = result.getResult();
                int size = allNews.size();
                for (int i = 0; i < size; ++i) {
                    // Each element must be a JSON object with the four keys parseNews reads, or
                    // this throws.
                    this.news.add(UserApi.Companion.parseNews(allNews.get(i).getAsJsonObject()));
                }
                success.invoke(news);
                break;
            case "400":
            default:
                fail.invoke();
                break;
        }
    }
}
