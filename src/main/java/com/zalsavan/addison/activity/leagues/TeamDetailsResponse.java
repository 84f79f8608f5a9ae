/*
 * Callback for a TeamsInfo request that passes a successful result, with the view and container
 * captured at construction, to the owning fragment's bindDataToView. Both error callbacks do
 * nothing, so a failed request leaves the view as it was.
 */
package com.zalsavan.addison.activity.leagues;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.leagues.TeamsInfo;

class TeamDetailsResponse implements GetDataResponse<TeamsInfo> {

    final TeamDetailsFragment fragment;
    final View view;
    final ViewGroup container;

    TeamDetailsResponse(TeamDetailsFragment frag, View v, ViewGroup cont) {
        fragment = frag;
        view = v;
        container = cont;
    }

    @Override
    public void onSuccess(TeamsInfo data) {
        fragment.bindDataToView(data, view, container);
    }

    @Override
    public void onError(int statusCode, String error) {

    }

    @Override
    public void onError(VolleyError ex) {

    }
}
