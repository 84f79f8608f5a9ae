/*
 * Downloads an XML feed from a URL given at construction and parses it in doInBackground into a
 * list of sport feed items, choosing the parser by feed id. The connection is opened through an
 * instrumentation wrapper and is disconnected in the finally block whenever it was opened.
 */
package com.zalsavan.addison.task;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;
import com.zalsavan.addison.parser.GolfFeedXmlParser;
import com.zalsavan.addison.parser.SportFeedXmlParser;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.sportstalk.SportFeed;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@Instrumented
public class GetFeedsForSportCategory extends BaseTask {

    protected String urlForACategory;
    protected int feedId;

    public GetFeedsForSportCategory(String urlForACategory, int feedId, OnTaskCompleted onTaskCompletedListener) {
        super(onTaskCompletedListener);

        this.urlForACategory = urlForACategory;
        this.feedId = feedId;
    }

    @Override
    protected Object doInBackground(Object... strings) {
        HttpURLConnection urlConnection = null;
        // Stays null when any step throws, because every exception is only printed, so callers get
        // null for a bad URL, a network failure or a parse error.
        List<SportFeed> result = null;
        try {
            URL url = new URL(urlForACategory);
            urlConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            Helper.log("apiurl: ", urlForACategory);
            // getInputStream is where the request is actually sent, and it can throw here.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

            // feed id 7 is the golf feed, which has its own XML format
            if (feedId == 7) {
                result = new GolfFeedXmlParser().parse(in);
            }
            else {
                result = new SportFeedXmlParser().parse(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
}
