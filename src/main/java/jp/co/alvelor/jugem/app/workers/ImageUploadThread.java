/*
 * Uploads one image to the Jugem API on a background thread and reports the outcome to the
 * caller's Handler. The constructor stores the account credentials, the file name and the image
 * bytes, and run makes one uploadImage call. The message data then holds either a "jugem_result"
 * entry or an "exception" entry, never both.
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

public class ImageUploadThread extends Thread {
    private String jugemId = null;
    private String password = null;
    private String localFileName = null;
    private byte[] image = null;
    private Handler handler = null;
    
    public ImageUploadThread(String jugemId, String password,String localFileName,byte[] image,Handler handler){
        this.jugemId = jugemId;
        this.password = password;
        this.localFileName = localFileName;
        this.image = image;
        this.handler = handler;
    }
    
    /**
     * Runs off the starting thread, so the Handler chooses where the reply is handled; a Handler
     * bound to the main looper lets the receiver update views.
     */
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            // On success only the result is stored, so the receiver tells the outcomes apart by
            // which key is present.
            JugemResult jugemResult = jugem.uploadImage(jugemId, password,localFileName,image);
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
            // Every caught type goes under the same key, so the receiver must check the
            // exception's class to tell failures apart.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Reached after either outcome, so each run sends one reply.
        handler.sendMessage(message);
    }
}
