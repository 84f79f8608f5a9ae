/*
 * Hosts settings screens with a custom action bar, a progress view and an empty-state view, and
 * acts as both IActionBarUpdateListener and IProgressHandler for its fragments. onCreate sets the
 * layout from layoutId and then wires the bar, so any layout a subclass returns must contain every
 * view id looked up here. Taps on the add and cancel items go to a single IActionOptionsListener
 * set by a fragment. The back item pops the fragment back stack or closes the activity.
 */
package com.zalsavan.addison.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.addison.R;
import com.zalsavan.addison.activity.BaseAddisonActivity;
import com.zalsavan.addison.util.CustomTextView;

public abstract class BaseSettingActivity extends BaseAddisonActivity implements IActionBarUpdateListener, IProgressHandler {

    protected CustomTextView actionBarCancelTitle;
    private TextView actionBarTitle, actionBarBackTitle;
    private ImageView actionBarAddImage;
    private View progressView;
    private TextView noDataView;
    private View backContainer;
    private IActionOptionsListener actionOptionsListener;
    private View bigLogo;

    /**
     * Subclasses may override this to use another layout that has the same view ids.
     */
    protected int layoutId() {
        return R.layout.activity_settings_account;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the lookups below, which find nothing until the content view is set.
        setContentView(layoutId());
        progressView = findViewById(R.id.progress);
        noDataView = findViewById(R.id.no_data_view);
        bigLogo = findViewById(R.id.iv_company_logo);

        setActionBar();
    }

    private void setActionBar() {
        actionBarTitle = findViewById(R.id.tv_screen_title);
        actionBarBackTitle = findViewById(R.id.tv_back_title);
        actionBarCancelTitle = findViewById(R.id.tv_end_title);
        backContainer = findViewById(R.id.container_back);

        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackOptionSelected();
            }
        });

        actionBarAddImage = findViewById(R.id.iv_add);
        actionBarAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onAddOptionSelected();
            }
        });

        actionBarCancelTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onCancelOptionSelected();
            }
        });
    }

    @Override
    public void updateTitleText(final String title) {
        // The title is parsed as HTML, so tags in it are rendered and characters such as & and <
        // are read as markup.
        actionBarTitle.setText(Html.fromHtml(title));
    }

    @Override
    public void updateBackText(final String title) {
        actionBarBackTitle.setText(title);
    }

    /**
     * Passing true shows the add image and hides the cancel text; passing false hides the add
     * image and leaves the cancel text as it was.
     */
    @Override
    public void updateOptionsButton(final boolean hide) {
        actionBarAddImage.setVisibility(hide ? View.VISIBLE : View.GONE);
        if (hide) {
            actionBarCancelTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateCancelText(final String title) {
        // Hides the add image first, so the add image and the cancel text are not shown together
        // after this call.
        updateOptionsButton(false);
        actionBarCancelTitle.setVisibility(View.VISIBLE);
        actionBarCancelTitle.setText(title);
    }

    @Override
    public void updateBigLogo(boolean show) {

    }

    /**
     * Forwarded to the fragment's listener; with none set, a tap does nothing.
     */
    public void onAddOptionSelected() {
        if (actionOptionsListener != null) {
            actionOptionsListener.onAddOptionSelected();
        }
    }

    public void onCancelOptionSelected() {
        if (actionOptionsListener != null) {
            actionOptionsListener.onCancelOptionSelected();
        }
    }

    public void onBackOptionSelected() {
        // With one fragment on the back stack, it is popped at once and the previous screen
        // returns; with none, the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public void startProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void stopProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void hideNoData() {
        noDataView.setVisibility(View.GONE);
    }

    @Override
    public void showNoData(String message) {
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setText(message);
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops forwarding.
     */
    public void setActionOptionsListener(IActionOptionsListener actionOptionsListener) {
        this.actionOptionsListener = actionOptionsListener;
    }

    @Override
    public void updateBackContainer(final boolean visible) {
        // True shows the back item, and false removes it from the layout.
        backContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface IActionOptionsListener {
        void onAddOptionSelected();

        void onCancelOptionSelected();
    }
}
