/*
 * Changes the account's nickname through the Jugem API on a background thread and reports back to
 * the caller's Handler. run makes one updateNickname call with the stored credentials. On success
 * it returns both the result and the requested nickname, so the receiver can update its display
 * without another request. On failure the exception is stored under "exception" instead.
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

public class NicknameUpdateThread extends Thread{
    private String jugemId = null;
    private String password = null;
    private String newNickname = null;
    private Handler handler = null;
    
    public NicknameUpdateThread(String jugemId,String password,String newNickname,Handler handler){
        this.jugemId = jugemId;
        this.password = password;
        this.newNickname = newNickname;
        this.handler = handler;
    }
    
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            // The same credentials and nickname passed to the constructor are sent; nothing is
            // trimmed or checked here.
            JugemResult jugemResult = jugem.updateNickname(jugemId, password, newNickname);
            bundle.putSerializable("jugem_result", jugemResult);
            // This entry is added only after the call returns, so it is absent whenever the update
            // failed.
            bundle.putString("new_user_nickname", newNickname);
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
            // Every failure type goes under one key, and no nickname entry is added on this path.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
