package jp.co.alvelor.jugem.app;

import java.io.File;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in services (stubs/standin/StandInServer) in their own JVM before the tests
 * or the start command run, outside Robolectric's sandbox, and stops them afterwards.
 */
public class StandInServices extends RunListener {

    private Process server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("stubs.classes"),
                "standin.StandInServer", "stubs", System.getProperty("stubs.keystore"))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-services.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in services did not start: see target/stand-in-services.log");
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void testRunFinished(Result result) throws InterruptedException {
        server.destroy();
        server.waitFor();
    }
}
