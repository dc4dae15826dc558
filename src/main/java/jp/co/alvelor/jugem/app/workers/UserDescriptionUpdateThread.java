/*
 * Updates the account's profile description through the Jugem API on a background thread and
 * reports back to the caller's Handler. run makes one updateUserDescription call. On success it
 * returns both the result and the text that was sent, so the receiver can refresh its view without
 * fetching the profile again. On failure the exception is stored under "exception" instead.
 */
package jp.co.alvelor.jugem.app.workers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.JugemException;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public class UserDescriptionUpdateThread extends Thread{
    
    private String jugemId = null;
    private String password = null;
    private String newUserDescription = null;
    private Handler handler = null;
    
    public UserDescriptionUpdateThread(String jugemId, String password,
            String newUserDescription, Handler handler) {
        this.jugemId = jugemId;
        this.password = password;
        this.newUserDescription = newUserDescription;
        this.handler = handler;
    }
    
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            // The description is sent exactly as passed to the constructor; no length or content
            // check is made here.
            JugemResult jugemResult = jugem.updateUserDescription(jugemId, password, newUserDescription);
            bundle.putSerializable("jugem_result", jugemResult);
            // Added only after the call returns, so this entry never appears with an exception.
            bundle.putString("new_user_description", newUserDescription);
        } catch (ConvertException e) {
            bundle.putSerializable("exception", e);
        } catch (ConnectException e) {
            bundle.putSerializable("exception", e);
        } catch (AuthenticationException e) {
            bundle.putSerializable("exception", e);
        } catch (ResponseException e) {
            bundle.putSerializable("exception", e);
        } catch (JugemMaintenanceException e) {
            bundle.putSerializable("exception", e);
        } catch (JugemException e) {
            // Every failure type shares one key; the receiver inspects the class to choose a
            // response.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
