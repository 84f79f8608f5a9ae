/*
 * Schedules delayed LIVE and OTHER messages on a background Looper using delays from the app's
 * refresh config, and when one fires calls the subclass's refresh method for that type. Each
 * scheduling fires once; another refresh happens only when setRefreshTimer or setGameRefreshTimer
 * is called again. resumed schedules both timers, and paused and viewDestroyed remove pending
 * ones. destroyed quits the thread, after which the null checks make every timer call do nothing.
 */
package com.zalsavan.addison.activity.home;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalsavan.addison.App;
import com.zalsavan.addison.util.Helper;
import com.zalsavan.libaddison.model.config.AppConfigModel;

/**
 * Runs refresh timers on its own HandlerThread; refreshLiveGames and refreshOtherGames are posted
 * to the main thread.
 */
public abstract class RefreshHelper {

    private Handler refreshHandler;
    public static final int LIVE = 10;
    public static final int OTHER = 11;
    /**
     * Stays null when the config or its refresh rates are missing, and then no timer is ever set.
     */
    public AppConfigModel.RefreshModel game_detail;

    public RefreshHelper(){

        AppConfigModel appConfigData = App.getApp().getAppConfigData();
        if (appConfigData != null && appConfigData.refresh_rates != null) {
            this.game_detail = appConfigData.refresh_rates.game_detail;
        }

        // A new thread is started per instance and only stops in destroyed.
        HandlerThread refreshThread = new HandlerThread("home_tab_multimedia_refresh");
        refreshThread.start();
        refreshHandler = new Handler(refreshThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what is copied out because the Message is recycled once handleMessage returns,
                // before the posted Runnable runs.
                final int what = msg.what;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(what == LIVE){
                            refreshLiveGames();
                        }
                        else if(what == OTHER){
                            refreshOtherGames();
                        }
                    }
                });
            }
        };
    }

    //refresh methods to be called when the corresponding message times out
    public abstract void refreshLiveGames();
    public abstract void refreshOtherGames();

    /**
     * configures the refresh timer for the given game type
     */
    void setRefreshTimer(int gameType) {

        //clear out the existing handler
        if(gameType==LIVE){
            // Pending messages of the same type are removed first so repeated calls leave one
            // timer, not several.
            cancelLiveGameRefreshTimer();
        }
        if(gameType==OTHER){
            cancelOtherGameRefreshTimer();
        }

        if (game_detail != null) {

            if(gameType==LIVE) {
                // A rate of zero or less turns that timer off; the rate is converted with
                // Helper.secondsToMs.
                if (refreshHandler != null && game_detail.today_live > 0) {
                    // The send is posted to the refresh thread, so the delay starts once that
                    // thread runs the Runnable.
                    refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshHandler.sendEmptyMessageDelayed(LIVE, Helper.secondsToMs(game_detail.today_live));
                        }
                    });
                }
            }

            if(gameType==OTHER) {
                if (refreshHandler != null && game_detail.today_upcoming > 0) {
                    refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshHandler.sendEmptyMessageDelayed(OTHER, Helper.secondsToMs(game_detail.today_upcoming));
                        }
                    });
                }
            }

        }

    }

    /**
     * Clears the timeout to refresh
     */
    private void cancelLiveGameRefreshTimer() {
        if (refreshHandler != null) refreshHandler.removeMessages(LIVE);
    }

    private void cancelOtherGameRefreshTimer(){

        if(refreshHandler != null) refreshHandler.removeMessages(OTHER);
    }

    public void resumed(){

        setGameRefreshTimer();
    }

    public void paused(){

        clearTimers();
    }


    public void viewDestroyed(){

        clearTimers();
    }

    public void destroyed(){
        if (refreshHandler != null) {
            Looper looper = refreshHandler.getLooper();
            // Quitting the looper discards its pending messages and ends the thread.
            if (looper != null) looper.quit();
            refreshHandler = null;
        }
    }

    public void setGameRefreshTimer(){
        setRefreshTimer(LIVE);
        setRefreshTimer(OTHER);
    }
    public void clearTimers(){
        cancelLiveGameRefreshTimer();
        cancelOtherGameRefreshTimer();
    }
}
