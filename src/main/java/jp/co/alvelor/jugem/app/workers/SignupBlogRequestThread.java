/*
 * Creates a new blog through the Jugem API from a SetupBlogParameters object on a background
 * thread. On success, run returns the result together with the same parameters, so the receiver
 * knows which blog was set up. On failure the exception is stored under "exception" instead.
 */
package jp.co.alvelor.jugem.app.workers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.co.alvelor.jugem.api.AuthenticationException;
import jp.co.alvelor.jugem.api.ConnectException;
import jp.co.alvelor.jugem.api.DefaultJugem;
import jp.co.alvelor.jugem.api.Jugem;
import jp.co.alvelor.jugem.api.JugemMaintenanceException;
import jp.co.alvelor.jugem.api.ResponseException;
import jp.co.alvelor.jugem.api.bean.JugemResult;
import jp.co.alvelor.jugem.api.bean.SetupBlogParameters;
import jp.co.alvelor.jugem.api.converter.ConvertException;

/**
 * No catch for JugemException appears here, unlike the sibling workers, so only the five listed
 * types are turned into an "exception" entry.
 */
public class SignupBlogRequestThread extends Thread{
    
    private SetupBlogParameters params = null;
    private Handler handler = null;
    
    public SignupBlogRequestThread(SetupBlogParameters params,Handler handler){
        this.params = params;
        this.handler = handler;
    }
    
    public void run(){
        Message message = new Message();
        Bundle bundle = new Bundle();
        Jugem jugem = new DefaultJugem();
        try {
            JugemResult jugemResult = jugem.setupBlog(params);
            bundle.putSerializable("jugem_result", jugemResult);
            // The parameters are stored as Serializable, so the receiver gets them back beside the
            // result; this happens only when setupBlog returns.
            bundle.putSerializable("setup_blog_params", params);
        } catch (ConvertException e) {
            bundle.putSerializable("exception", e);
        } catch (ConnectException e) {
            bundle.putSerializable("exception", e);
        } catch (AuthenticationException e) {
            bundle.putSerializable("exception", e);
        } catch (ResponseException e) {
            bundle.putSerializable("exception", e);
        } catch (JugemMaintenanceException e) {
            // Any caught failure leaves out both success entries, so the receiver can branch on
            // "exception" alone.
            bundle.putSerializable("exception", e);
        }
        message.setData(bundle);
        // Sent after either outcome, once per run.
        handler.sendMessage(message);
    }
}
