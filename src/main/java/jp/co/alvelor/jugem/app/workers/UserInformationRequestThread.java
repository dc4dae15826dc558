/*
 * Fetches public user information for a Jugem ID on a background thread and stores it locally
 * before reporting back. run calls getUserInformation without a password. If the result carries a
 * User, run saves it through the UserManager singleton using the stored Context. It then sends the
 * result, or the caught exception, to the caller's Handler.
 */
package jp.co.alvelor.jugem.app.workers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.UserManager;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public class UserInformationRequestThread extends Thread{
    
    private String jugemId = null;
    private Handler handler = null;
    /**
     * Used only to hand to UserManager when saving; the Handler message does not carry it.
     */
    private Context context = null;
    
    public UserInformationRequestThread(String jugemId, Handler handler,Context context) {
        this.jugemId = jugemId;
        this.handler = handler;
        this.context = context;
    }
    
    /**
     * The local save happens before the message is sent, so a receiver reading UserManager after
     * the reply sees the updated user.
     */
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            JugemResult jugemResult = jugem.getUserInformation(jugemId);
            // A 200 result holds a User; any other code holds none, and the stored user stays.
            User user = (User)jugemResult.getResultObject();
            if (user != null) {
                // Runs on this worker thread, so updateUser is called off the Handler's thread.
                UserManager.getInstance().updateUser(user, context);
            }
            bundle.putSerializable("jugem_result",jugemResult);
        } catch (ConvertException e) {
            bundle.putSerializable("exception", e);
        } catch (ConnectException e) {
            bundle.putSerializable("exception",e);
        } catch (AuthenticationException e) {
            bundle.putSerializable("exception",e);
        } catch (ResponseException e) {
            bundle.putSerializable("exception",e);
        } catch (JugemMaintenanceException e) {
            // No JugemException catch appears here, so only these five types become an "exception"
            // entry.
            bundle.putSerializable("exception",e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
