package com.zalsavan.libaddison.model;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalsavan.libaddison.network.JSONWrapper;
import com.zalsavan.libaddison.util.log.LibHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the metadata of the game dates endpoint.
 */
@Instrumented
public class GameDates extends JSONWrapper {

	/**
	 * This field represents the list of game dates that are non empty
	 * This list is in sorted order with respect to date, i.e. it is
	 * an ordered path of the days for upon which we can go through that 
	 * have game information.
	 */
	public List<GameList> gameDateList;
    /**
     * Date keys of every entry in gameDateList; equals() compares only this set.
     */
    public Set<Integer> gameDateKeys;
	
	/**
	 * Constructor, takes the JSON from the server and decodes it into an
	 * internal representation.
	 * @param jsonobj a JSONObject from the server
	 */
	public GameDates(JSONObject jsonobj) {
		super(jsonobj);
		this.gameDateList = new ArrayList<>();
        this.gameDateKeys = new HashSet<>();
		
		LocalDate today = new LocalDate();
		String todayStr = today.toString("yyyy-MM-dd");

		List<String> dates = new ArrayList<>();


		// Grab the basic list
		final JSONArray jsonDates = this.getJsonArray("gamedates");
		if (!LibHelper.isEmpty(jsonDates)) {
			for (int i=0; i<jsonDates.length(); i++) {
				try {
					// Elements that cannot be read are skipped, so dates may be shorter than the
					// JSON array.
					dates.add(jsonDates.get(i).toString());
				}
				catch (JSONException e) {
					Log.w("::AddisonLib::", "Could not convert JSONArray element to ArrayList element: "+e);
				}
			}

			// Sorting only happens when today is inserted, so the server list is taken to be in
			// date order already. "yyyy-MM-dd" strings sort the same lexically and
			// chronologically. An empty or missing gamedates array leaves dates empty, so today is
			// not added either.
			if (!dates.contains(todayStr)) {
				dates.add(todayStr);
				Collections.sort(dates);
			}
		}

		Log.d("::AddisonLib::", "gamedates with today" + dates.toString());
		
		// Grab today's status
		final JSONObject todayJson = this.getJsonObject("today_status");

        // Today's entries are appended in status order 2, 1, 0, read from today_status keys "2",
        // "1" and "0".
        int[] statuses = new int[3];
        statuses[0] = 2;
        statuses[1] = 1;
        statuses[2] = 0;

        LocalDate localDate;
		for (String date : dates) {
			if (date != null) {
				localDate = Game.convertDateStringToLocalDate(date);

                if (date.equals(todayStr)) {
                    for (int dateStatus : statuses) {
                        String keyStatus = Integer.toString(dateStatus);
                        int count = 0;
                        try {
                            // A missing key, a non-numeric value or a null today_status counts as
                            // 0, and that status gets no entry. If every count is 0, today has no
                            // entry at all.
                            count = Integer.parseInt(todayJson.get(keyStatus).toString());
                        } catch (Throwable t) {
                            // ignore
                        }
                        if (count > 0) {
                            GameList gdl = new GameList(localDate, dateStatus);
                            gameDateKeys.add(gdl.toDateKey());
                            gameDateList.add(gdl);
                        }
                    }
                }
                else {
                    int flag = today.isAfter(localDate) ? 2 : 0;
                    GameList gameList = new GameList(localDate, flag);
                    gameDateKeys.add(gameList.toDateKey());
                    gameDateList.add(gameList);
                }
			}
		}
	}
	
	/**
	 * This function will return the appropriate page to start on given a date key.
	 * A negative date key means today.
	 * @param date a date key
	 * @return the position of the date key, or its insertion point if it is not present,
	 *         capped at the number of game dates
	 */
	public int getInitialPagePosition(int date) {
		List<Integer> dateArray = new ArrayList<Integer>();
		for (GameList list : gameDateList) {
			dateArray.add(list.toDateKey());
		}
		
		int pos;
		LocalDate liveDate = new LocalDate();
		GameList today = new GameList(liveDate,1);

		int dateKey = (date >= 0) ? date : today.toDateKey();
		
		// binarySearch needs dateArray in ascending order; with duplicate keys any matching
		// position may be returned. A miss encodes the insertion point: keys [10,20,30] searched
		// for 25 give -3, which becomes 2.
		pos = Collections.binarySearch(dateArray, dateKey);
		
		if (pos < 0)
			pos = -(pos + 1);
		
		pos = Math.min(pos,gameDateList.size());
		

		return pos;
	}
	

	@Override
	public String toString(){
		String s = "";
		for (int i=0;i<gameDateList.size();i++){
			s += "["+gameDateList.get(i).toString()+"],";
		}
		return s;
	}
	
	/**
	 * Returns "{}" when no JSON was given.
	 */
	public String getJsonData() {
		String json;
		if(mJson == null){
			json = "{}";
		} else {
			JSONObject jsonObject = this.mJson;
			json = !(jsonObject instanceof JSONObject) ? jsonObject.toString() : JSONObjectInstrumentation.toString((JSONObject)jsonObject);
		}
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof  GameDates) {
            Log.d("::AddisonLib::", Boolean.toString(this.gameDateKeys.equals(((GameDates)obj).gameDateKeys)));
			result = this.gameDateKeys.equals(((GameDates)obj).gameDateKeys);
		}
		return result;
	}
}
