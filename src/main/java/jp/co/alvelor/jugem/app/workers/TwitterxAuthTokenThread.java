/*
 * Sends Twitter account credentials, along with the Jugem credentials, to the Jugem API so it can
 * obtain a Twitter token, on a background thread. run makes one setTwitterxAuthToken call and
 * sends the caller's Handler either "jugem_result" or "exception". The Twitter ID and password are
 * kept in fields only until this call.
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

public class TwitterxAuthTokenThread extends Thread{
    
    private String jugemId = null;
    private String password = null;
    private String twitterId = null;
    private String twitterPass = null;
    private Handler handler = null;
    
    public TwitterxAuthTokenThread(String jugemId, String password,
            String twitterId, String twitterPass, Handler handler) {
        this.jugemId = jugemId;
        this.password = password;
        this.twitterId = twitterId;
        this.twitterPass = twitterPass;
        this.handler = handler;
    }
    
    /**
     * Runs once per thread start; the Handler determines which thread reads the reply.
     */
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            // Both credential pairs come from the constructor unchanged and are not checked for
            // null or empty here.
            JugemResult jugemResult = jugem.setTwitterxAuthToken(jugemId, password, twitterId, twitterPass);
            bundle.putSerializable("jugem_result",jugemResult);
        } catch (ConvertException e) {
            bundle.putSerializable("exception", e);
        } catch (JugemException e) {
            bundle.putSerializable("exception",e);
        } catch (ConnectException e) {
            bundle.putSerializable("exception", e);
        } catch (AuthenticationException e) {
            bundle.putSerializable("exception",e);
        } catch (ResponseException e) {
            bundle.putSerializable("exception",e);
        } catch (JugemMaintenanceException e) {
            // Each caught type ends on the same path, so the receiver sees only one of the two
            // keys.
            bundle.putSerializable("exception",e);
        }
        
        
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
