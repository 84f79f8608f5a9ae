/*
 * Downloads a sport feed from a URL and parses it as XML into SportFeed items, choosing the parser
 * by feed id. Results go to the subclass's abstract onSuccess rather than to the listener, which
 * getData does not call.
 */
package com.zalsavan.addison.data;

import com.android.volley.VolleyError;
import com.zalsavan.addison.parser.GolfFeedXmlParser;
import com.zalsavan.addison.parser.SportFeedXmlParser;
import com.zalsavan.libaddison.data.BaseData;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;
import com.zalsavan.libaddison.network.ZalsavanAPIManager;

import java.util.List;

public abstract class GetFeedsForSportCategoryVolley extends BaseData<List<SportFeed>> {
    private String urlForACategory;
    private int feedId;

    protected GetFeedsForSportCategoryVolley(String urlForACategory, int feedId, GetDataResponse<List<SportFeed>> listener) {
        super(listener);
        this.urlForACategory = urlForACategory;
        this.feedId = feedId;
        this.listener = listener;
    }

    @Override
    public void getData() {

        ZalsavanAPIManager.getInstance().callUrl(urlForACategory, new ZalsavanAPIManager.ApiRequestCallback<String>() {
            @Override
            public void onSuccess(String output) {

                List<SportFeed> models;
                try {
                    // Feed 7 uses the golf feed format
                    if (feedId == 7) {
                        models = new GolfFeedXmlParser().parse(output);
                    } else {
                        models = new SportFeedXmlParser().parse(output);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    models = null;
                }
                GetFeedsForSportCategoryVolley.this.onSuccess(models);
            }

            @Override
            public void onError(VolleyError error) {
                // A network error is reported the same way as a feed that cannot be parsed,
                // through onSuccess with null, so subclasses must check for null before using the
                // list.
                GetFeedsForSportCategoryVolley.this.onSuccess(null);
            }
        });

    }

    /**
     * Called with the parsed list, or with null after a network error or a feed that cannot be parsed.
     */
    protected abstract void onSuccess(List<SportFeed> models);


}
