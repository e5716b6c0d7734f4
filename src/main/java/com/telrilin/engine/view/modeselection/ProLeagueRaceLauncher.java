/*
 * Starts a Pro League session after checking the network, the player's registration and the
 * server's availability, and reports each outcome through toasts posted to the view handler. An
 * unregistered player is shown the user name dialog instead. lastServerCheckTime limits server
 * checks to one per minute and is reset to 0 after a successful check, so a later launch is not
 * blocked.
 */
package com.telrilin.engine.view.modeselection;

import cm.common.gdx.app.App;

import com.bytedance.sdk.openadsdk.R;
import com.telrilin.DragRacing.api.ToastHelper;
import com.telrilin.DragRacing.menus.MainMenu;
import com.telrilin.DragRacing.menus.dialog.Dialogs;
import com.telrilin.engine.ViewListener;
import com.telrilin.engine.view.ProLeagueView;
import com.telrilin.engine.view.RacingSurfaceView;

public class ProLeagueRaceLauncher {
    
    private final ViewListener mListener;
    
    /**
     * Millisecond time of the last unsuccessful server check; 0 means no limit applies.
     */
    private long lastServerCheckTime = 0;
    
    public ProLeagueRaceLauncher(ViewListener viewListener){
        this.mListener = viewListener;
    }

    public void launchRace() {
        if(!MainMenu.instance.isNetworkAvailable()){
            this.showToast(RacingSurfaceView.getString(R.string.appdownloader_notification_download_complete_open));
            return;
        } 
        if (mListener.isPlayerRegistered()){
            
            // Within 60 seconds of an unsuccessful check the launch stops with the busy message.
            // For example, a retry 30 s later is refused without contacting the server, though the
            // connecting toast is still posted first.
            boolean checkedRecently = System.currentTimeMillis() - lastServerCheckTime < 60000;
            String serverBusyMessage = RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_SERVER_BUSY_TRY_LATER);
            
            this.showToast(RacingSurfaceView.getString(com.telrilin.DragRacing.R.string.TXT_CONNECTING));
            
            if(checkedRecently) {
                this.showToast(serverBusyMessage);
                return;
            }
            
            // Stamped before the check so that a failure starts the one-minute wait.
            lastServerCheckTime  = System.currentTimeMillis();            
            if(RacingSurfaceView.isServerAvailable()){
                mListener.setNewView(new ProLeagueView(), false);
                lastServerCheckTime  = 0;
            } else {
                this.showToast(serverBusyMessage);
            }
        } else {
            mListener.getViewHandler().post(new Runnable() {                    
                @Override
                public void run() {
                    ((MainMenu)mListener.getContext()).showDialog(Dialogs.DIALOG_USER_NAME);
                }
            });
        } 
    }
    
    /**
     * Posts to the view handler so the 2000 ms toast is shown on that handler's thread, whatever
     * thread calls this.
     */
    private void showToast(final String text){
        mListener.getViewHandler().post(new Runnable() {
            @Override
            public void run() {
                App.get(ToastHelper.class).showToast(text, null, 2000);
            }
        });
    }
    
}
