/*
 * Asks the Jugem API to post a tweet for a blog entry on a background thread and reports the
 * outcome to the caller's Handler. run makes one uploadTweet call with the stored credentials,
 * entry id and terminal value. The message data then holds either "jugem_result" or "exception".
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

public class TwitterPostThread extends Thread{
    
    private String jugemId = null;
    private String password = null;
    /**
     * Starts at 0 and is set only by the constructor; the value is passed to uploadTweet
     * unchanged.
     */
    private int entry_id = 0;
    /**
     * Passed through as given; its allowed values are set by the Jugem API, not checked here.
     */
    private String terminal = null;
    private Handler handler = null;
    
    public TwitterPostThread(String jugemId, String password, int entry_id,
            String terminal, Handler handler) {
        this.jugemId = jugemId;
        this.password = password;
        this.entry_id = entry_id;
        this.terminal = terminal;
        this.handler = handler;
    }
    
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            // Only a result that returns normally is stored; the receiver finds out about success
            // by the key present.
            JugemResult jugemResult = jugem.uploadTweet(jugemId, password, entry_id, terminal);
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
            // All failure types share the "exception" key, so the receiver inspects the class to
            // tell them apart.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
