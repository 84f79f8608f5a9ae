/*
 * Fetches the comment list for an article URL, parses the response body with CommentsParser and
 * hands the list to the listener.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.zalsavan.addison.parser.CommentsParser;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.CommentsModel;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.List;

public class GetCommentsForSportsArticle extends BaseData<List<CommentsModel>> {
    protected String urlForACategory;

    public GetCommentsForSportsArticle(String url, GetDataResponse<List<CommentsModel>> listener) {
        super(listener);
        // Asks for the range 0 to 1000 in one request; the given url must not already carry a
        // query string, or a second "?" would be appended.
        this.urlForACategory = url + "?startIndex=0&endIndex=1000";
    }

    @Override
    public void getData() {
        ZalsavanAPIManager.getInstance().callUrl(urlForACategory, new ZalsavanAPIManager.ApiRequestCallback<String>() {
            @Override
            public void onSuccess(String output) {
                if (listener != null) {
                    try {
                        List<CommentsModel> models = new CommentsParser().parse(output);
                        listener.onSuccess(models);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure reaches the listener as a fresh VolleyError, so its
                        // cause is visible only in the stack trace printed above.
                        listener.onError(new VolleyError());
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    // The original network error is replaced by a new VolleyError, so callers
                    // cannot read its status or cause.
                    listener.onError(new VolleyError());
                }

            }
        });
    }
}
