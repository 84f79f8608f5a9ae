/*
 * Shows an article's comments in a list and lets a logged-in user send one. The CommentsRequest
 * travels as JSON in the fragment arguments and is parsed again in onCreate. It supplies the
 * comments URL to fetch, and the api URL whose stored login decides on each onResume whether the
 * send box or the login link shows. loadComments fetches the list and swaps it into the field the
 * adapter reads, then showState hides the spinner and shows the empty or error text only when the
 * list is empty. Sending goes through SendCommentListener and PostCommentTask, which read the
 * request field directly.
 */
package com.zalsavan.addison.activity.sports_talk.comments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonFragment;
import com.zalsavan.addison.data.GetCommentsForSportsArticle;
import com.zalsavan.addison.util.CustomTextView;
import com.zalsavan.libaddison.data.GetDataResponse;
import com.zalsavan.libaddison.model.sportstalk.CommentsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of one article, with a box to send a new one. Sending needs a comments login; without
 * one the box is replaced by a link to CommentsLoginFragment.
 */
public class CommentFragment extends BaseAddisonFragment {
    /**
     * Argument key under which newInstance stores the request as JSON.
     */
    private static final String ARG_REQUEST = "request";

    /**
     * Package-private so PostCommentTask can read apiUrl, blogId and articleId from it.
     */
    CommentsRequest request;
    /**
     * Starts empty so the adapter and showState work before the first load; onSuccess replaces the
     * list rather than filling it.
     */
    private List<CommentsModel> comments = new ArrayList<>();
    private RecyclerView.Adapter<CommentViewHolder> adapter;
    private View loadingIcon;
    private CustomTextView emptyText;
    private View sendContainer;
    private View loginLink;

    public static CommentFragment newInstance(CommentsRequest request) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        // The request is kept as JSON text in the arguments, so it comes back with them when the
        // fragment is re-created.
        args.putString(ARG_REQUEST, new Gson().toJson(request));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments holding ARG_REQUEST, so the fragment must be made through newInstance.
        request = new Gson().fromJson(getArguments().getString(ARG_REQUEST), CommentsRequest.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        loadingIcon = view.findViewById(R.id.comments_loading);
        emptyText = (CustomTextView) view.findViewById(R.id.comments_empty);
        sendContainer = view.findViewById(R.id.comment_send_container);
        loginLink = view.findViewById(R.id.comment_login);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.comments_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads the comments field on every call, so assigning a new list and calling
        // notifyDataSetChanged is enough to refresh it.
        adapter = new RecyclerView.Adapter<CommentViewHolder>() {
            @NonNull
            @Override
            public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
                CommentsModel comment = comments.get(position);
                holder.author.setText(comment.author);
                holder.date.setText(comment.updatedDate);
                // A null body shows as empty text; otherwise the HTML is rendered into styled
                // text.
                holder.text.setText(comment.storyHtml == null ? "" : Html.fromHtml(comment.storyHtml));
            }

            @Override
            public int getItemCount() {
                return comments.size();
            }
        };
        list.setAdapter(adapter);

        EditText commentText = (EditText) view.findViewById(R.id.comment_text);
        // The listener keeps the edit text itself, so the typed text is read only when send is
        // tapped.
        view.findViewById(R.id.comment_send).setOnClickListener(new SendCommentListener(this, commentText));
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever fills this fragment's parent container and adds it to the back
                // stack. Back, or a successful login, then returns here, and onResume re-checks
                // the login.
                getFragmentManager().beginTransaction()
                        .replace(((View) getView().getParent()).getId(), CommentsLoginFragment.newInstance(request))
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Runs on every view creation, so a re-created view fetches the comments again.
        loadComments();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the login screen shows the comment box.
        boolean loggedIn = CommentsLoginFragment.isLoggedIn(getContext(), request.apiUrl);
        // The send box and the login link are always opposite: one visible, the other gone.
        sendContainer.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        loginLink.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    private void loadComments() {
        // The spinner stays visible until one of the three callbacks reaches showState.
        loadingIcon.setVisibility(View.VISIBLE);
        new GetCommentsForSportsArticle(request.commentsUrl, new GetDataResponse<List<CommentsModel>>() {
            @Override
            public void onSuccess(List<CommentsModel> object) {
                // Each callback returns early once the screen is no longer valid, so it never
                // touches views that are gone.
                if (thisScreenIsInvalidNow()) return;
                comments = object;
                adapter.notifyDataSetChanged();
                showState(R.string.media_comments_empty);
            }

            @Override
            public void onError(VolleyError error) {
                if (thisScreenIsInvalidNow()) return;
                // On error the previous list is kept, so the error text appears only if nothing
                // was loaded before.
                showState(R.string.media_comments_error);
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (thisScreenIsInvalidNow()) return;
                showState(R.string.media_comments_error);
            }
        }).getData();
    }

    /**
     * Hides the spinner and sets the message, showing it only for an empty list. For example, an
     * error after 3 comments loaded sets the error text but leaves it hidden.
     */
    private void showState(int emptyMessage) {
        loadingIcon.setVisibility(View.GONE);
        emptyText.setText(emptyMessage);
        emptyText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onInternetChanged(boolean connected) {
        // Refetches only when the connection returns and no comments are shown, so a loaded list
        // is not reloaded.
        if (connected && comments.isEmpty()) {
            loadComments();
        }
    }

    /**
     * Holds the three text views of one comment row, looked up once per inflated row.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        final CustomTextView author;
        final CustomTextView date;
        final CustomTextView text;

        CommentViewHolder(View itemView) {
            super(itemView);
            author = (CustomTextView) itemView.findViewById(R.id.comment_author);
            date = (CustomTextView) itemView.findViewById(R.id.comment_date);
            text = (CustomTextView) itemView.findViewById(R.id.comment_body);
        }
    }
}
