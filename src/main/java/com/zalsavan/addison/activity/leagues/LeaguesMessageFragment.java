/*
 * Serializes the request arg map to JSON in newInstance and restores it in onCreate. onCreateView
 * then sends one GetMessageData request, whose reply fills a LinearLayout with a text view per
 * message. A failed request and an empty reply both end with the spinner hidden and the empty
 * message shown.
 */
package com.zalsavan.addison.activity.leagues;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.data.GetMessageData;
import com.zalsavan.libaddison.model.Messages;

import java.util.HashMap;

/**
 * A "message" page of the league hub: the messages the server has for the tab's args, one under
 * the other.
 */
public class LeaguesMessageFragment extends BaseAddisonFragment {

    private HashMap<String, String> args;

    public static LeaguesMessageFragment newInstance(HashMap<String, String> args) {
        LeaguesMessageFragment fragment = new LeaguesMessageFragment();
        Bundle bundle = new Bundle();
        // The map is stored as a JSON string in the Bundle and decoded again in onCreate.
        bundle.putString("args", new Gson().toJson(args));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type token keeps the generic String-to-String map type that Gson needs to rebuild a
        // HashMap.
        args = new Gson().fromJson(getArguments().getString("args"), new MessageArgsTypeToken(this).getType());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_leagues_message, container, false);
        // The request is sent on each onCreateView, so a recreated view fetches the messages
        // again.
        new GetMessageData(args, new GetDataResponse<Messages>() {
            @Override
            public void onSuccess(Messages data) {
                if (thisScreenIsInvalidNow()) return;
                view.findViewById(R.id.progressbar).setVisibility(View.GONE);
                LinearLayout list = (LinearLayout) view.findViewById(R.id.league_message_list);
                // A null reply and a reply with no messages are both treated as empty.
                boolean empty = data == null || Helper.isEmpty(data.messages);
                view.findViewById(R.id.no_standings_message).setVisibility(empty ? View.VISIBLE : View.GONE);
                if (empty) return;
                for (Messages.Message message : data.messages) {
                    CustomTextView text = (CustomTextView) LayoutInflater.from(view.getContext())
                            .inflate(R.layout.item_league_message, list, false);
                    // Message content is rendered as HTML; null content gives an empty line.
                    text.setText(Html.fromHtml(message.content == null ? "" : message.content));
                    // Makes the links in the HTML tappable.
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                    list.addView(text);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (thisScreenIsInvalidNow()) return;
                view.findViewById(R.id.progressbar).setVisibility(View.GONE);
                view.findViewById(R.id.no_standings_message).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Resolves to the VolleyError overload, so a coded error ends the same way as a
                // network error.
                onError(null);
            }
        }).getData();
        return view;
    }

    @Override
    protected void onInternetChanged(boolean isConnected) {

    }
}
