/*
 * Shows a TextView's message cut to a set number of lines with a clickable "View More" label, and
 * the full message with a "View Less" label after a tap. The helper listens to its own TextView:
 * each setText makes afterTextChanged run, and that only acts while the postChanges flag is set.
 * When it acts, it posts an UpdateRunnable that rebuilds the text after layout. Tapping the label
 * flips showViewMore, sets the flag again and restores the message, so the cycle repeats in the
 * other state.
 */
package com.zalsavan.addison.util.ui;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextViewHelper implements TextWatcher {

    /**
     * Label text for each state: index 0 is shown while collapsed, index 1 while expanded.
     */
    private String[] textMessages = new String[]{"View More","View Less"};
    private CharSequence message;
    private TextView expandableText;
    /**
     * True while collapsed. It starts collapsed and is only changed through resize.
     */
    private boolean showViewMore  = true;
    /**
     * Stays true from resize until the next afterTextChanged. This lets the helper's own setText
     * calls in UpdateRunnable pass through without posting the runnable again and looping.
     */
    private boolean postChanges;
    /**
     * Number of lines kept while collapsed. Zero keeps only the first line's width.
     */
    private int maxLines;

    public ExpandableTextViewHelper(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Associates an ExpandableTextViewHelper with a TextView and setup the information
     * @param expandableText view to expand
     * @param message content of the view
     */
    public void attachTextView(TextView expandableText, CharSequence message) {
        this.expandableText = expandableText;
        this.message = message;
        // Removing before adding keeps the helper registered once when the same view is attached
        // again.
        this.expandableText.removeTextChangedListener(this);
        // Sets the flag before setText, so the setText two lines below starts the first rebuild.
        resize(showViewMore);
        this.expandableText.addTextChangedListener(this);
        expandableText.setText(message);
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (!postChanges) {
            return;
        }
        // Clearing the flag first means the setText calls made by the posted runnable return early
        // here.
        postChanges = false;

        String str;
        if (showViewMore) {
            str = textMessages[0];
        } else {
            str = textMessages[1];
        }

        // Rebuild the text once the view has been laid out
        UpdateRunnable runnable = new UpdateRunnable(showViewMore, str);
        expandableText.post(runnable);
    }

    class UpdateRunnable implements Runnable {
        private boolean viewMore;
        private String expandText;
        UpdateRunnable(boolean viewMore, String expandText) {
            this.viewMore = viewMore;
            this.expandText = expandText;
        }

        public void run() {
            // If the view has no layout yet, the runnable returns without changing anything, and
            // the flag is already cleared.
            if (expandableText.getLayout() == null) {
                return;
            }

            int maxLine;
            if (viewMore) {
                maxLine = maxLines;
            } else {
                // -1 marks the expanded state and always selects the last branch below.
                maxLine = -1;
            }
            if (maxLine == 0) {
                int lineEndIndex = expandableText.getLayout().getLineEnd(0);
                String text = expandableText.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 1)) + " " + expandText;
                expandableText.setText(text);
            } else if (maxLine > 0 && expandableText.getLineCount() >= maxLine) {
                int lineEndIndex = expandableText.getLayout().getLineEnd(maxLine - 1);
                String text = expandableText.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 1)) + " " + expandText;
                expandableText.setText(text);
            } else {
                int lineEndIndex = expandableText.getLayout().getLineEnd(expandableText.getLayout().getLineCount() - 1);
                String text = expandableText.getText().subSequence(0, lineEndIndex) + " " + expandText;
                expandableText.setText(text);
            }
            // LinkMovementMethod is needed for the ClickableSpan added below to receive taps.
            expandableText.setMovementMethod(LinkMovementMethod.getInstance());
            // The text is turned back into plain text and parsed as HTML before the span is added,
            // so any earlier spans are lost here.
            expandableText.setText(addClickablePartTextViewResizable
                    (Html.fromHtml(expandableText.getText().toString()), expandText, viewMore), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Every state change goes through here, so the next text change triggers a rebuild.
     */
    private void resize(boolean viewmore) {
        showViewMore = viewmore;
        postChanges = true;
    }

    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final String viewMoreText,
                                                                     final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        // The span covers only the first place the label appears in the text.
        if (str.contains(viewMoreText)) {

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {// override updateDrawState
                    ds.setUnderlineText(false); // set to false to remove underline
                // Fixed link colour with no underline.
                ds.setColor(Color.parseColor("#3b98fc"));
                }

                @Override
                public void onClick(@NonNull View widget) {
                    // The span remembers the state it was built in, so each tap switches to the
                    // other state.
                    if (viewMore) {
                        resize(false);

                    } else {
                        resize(true);
                    }

                    // Restoring the original message fires afterTextChanged with the flag set,
                    // which rebuilds the text for the new state.
                    expandableText.setText(message, TextView.BufferType.SPANNABLE);

                }
            }, str.indexOf(viewMoreText), str.indexOf(viewMoreText) + viewMoreText.length(), 0);

        }
        return ssb;

    }


}
