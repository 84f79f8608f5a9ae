/*
 * Base for settings fragments that drive the host activity's action bar, progress view and
 * empty-state view through two interfaces picked up in onAttach. Each helper forwards to the host
 * only if the host implements the matching interface, and otherwise does nothing. onResume hides
 * the add image and onDestroy stops progress, so that progress started by a fragment does not
 * outlive it. The New Relic members register the fragment with that library's tracing and gesture
 * observer.
 */
package com.zalsavan.addison.activity.settings;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseSettingsFragment extends Fragment implements TraceFieldInterface {

    public Trace _nr_trace;

    private IActionBarUpdateListener actionBarUpdateListener;
    private IProgressHandler progressHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each interface is checked on its own, so a host may implement either one, both or none.
        if (context instanceof IProgressHandler) {
            progressHandler = (IProgressHandler) context;
        }
        if (context instanceof IActionBarUpdateListener) {
            actionBarUpdateListener = (IActionBarUpdateListener) context;
        }
    }

    protected void updateScreenTitle(String screenTitle) {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateTitleText(screenTitle);
        }
    }

    protected void updateScreenBackTitle(String screenTitle) {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateBackText(screenTitle);
        }
    }

    protected void updateCancelTitle(String screenTitle) {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateCancelText(screenTitle);
        }
    }

    /**
     * As handled by BaseSettingActivity, true shows the add image and false hides it.
     */
    protected void changeAddImageState(boolean hide) {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateOptionsButton(hide);
        }
    }

    protected void startShowingProgress() {
        if (progressHandler != null) {
            progressHandler.startProgress();
        }
    }

    protected void stopShowingProgress() {
        if (progressHandler != null) {
            progressHandler.stopProgress();
        }
    }

    protected void showNoData(String message) {
        if (progressHandler != null) {
            progressHandler.showNoData(message);
        }
    }

    protected void hideNoData() {
        if (progressHandler != null) {
            progressHandler.hideNoData();
        }
    }

    protected void hideBackContainer() {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateBackContainer(false);
        }
    }

    protected void showBackContainer() {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateBackContainer(true);
        }
    }

    protected void showBigLogo() {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateBigLogo(true);
        }
    }

    protected void hideBigLogo() {
        if (actionBarUpdateListener != null) {
            actionBarUpdateListener.updateBigLogo(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the add image to hidden each time a fragment resumes, so a subclass that needs it
        // must show it after calling super.
        changeAddImageState(false);
    }

    public void attachActionOptionsListener(BaseSettingActivity.IActionOptionsListener actionOptionsListener) {
        // Only a BaseSettingActivity host can take the listener; before attach or after detach,
        // getActivity is null and nothing is set.
        if (getActivity() != null && getActivity() instanceof BaseSettingActivity) {
            ((BaseSettingActivity) getActivity()).setActionOptionsListener(actionOptionsListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops progress so that a spinner started by this fragment does not stay visible after it
        // is destroyed.
        stopShowingProgress();
    }
    /**
     * Stores the trace given by the New Relic agent; any exception in the assignment is swallowed.
     */
    @Override
    public void _nr_setTrace(Trace nr_trace){
        try {
            this._nr_trace = nr_trace;
        } catch (Exception e) {
            //Catch and discard the error
        }
    }

    /**
     * Returns false by default; subclasses may override it to return true.
     */
    public boolean isFromConfirmationsPage() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports start and stop to the New Relic gesture observer; onStop below makes the
        // matching call.
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }

}
