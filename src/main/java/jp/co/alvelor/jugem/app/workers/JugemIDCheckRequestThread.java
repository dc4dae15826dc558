/*
 * Checks a Jugem ID and password against the Jugem API on a background thread and reports the
 * outcome to the caller's Handler. On success, run attaches a User holding the checked credentials
 * to the result. This lets the receiver store the account without keeping its own copy. The
 * message holds either "jugem_result" or "exception".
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
import jp.co.alvelor.jugem.api.bean.User;
import jp.co.alvelor.jugem.api.converter.ConvertException;

public class JugemIDCheckRequestThread extends Thread {
    private String jugemId = null;
    private String password = null;
    private Handler handler = null;
    
    public JugemIDCheckRequestThread(String jugemId, String password, Handler handler){
        this.jugemId = jugemId;
        this.password = password;
        this.handler = handler;
    }
    
    /**
     * The ID and password come from the constructor and are read only here.
     */
    public void run() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            JugemResult jugemResult = jugem.hasID(jugemId, password);
            // The result object is replaced with this User, so anything hasID placed there is not
            // seen by the receiver.
            User user = new User();
            user.setJugemId(jugemId);
            user.setPassword(password);
            jugemResult.setResultObject(user);
            // Only the success path stores a result, so the receiver checks which key is present.
            bundle.putSerializable("jugem_result",jugemResult);
        } catch (ConvertException e) {
            bundle.putSerializable("exception",e);
        } catch (ConnectException e) {
            bundle.putSerializable("exception", e);
        } catch (AuthenticationException e) {
            bundle.putSerializable("exception", e);
        } catch (ResponseException e) {
            bundle.putSerializable("exception",e);
        } catch (JugemMaintenanceException e) {
            bundle.putSerializable("exception", e);
        } catch (JugemException e) {
            // All failure types share the "exception" key; the receiver must inspect the class to
            // choose a message.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
