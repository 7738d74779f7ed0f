/*
 * Sends one GET with tag example to the URL in the url system property and prints whatever the
 * success or error Sub puts in result. The Subs are found by name because the BA is built with
 * this object as its module.
 */
package com.seltatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.BA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The B4A app's part, under Robolectric: GETs the URL given as -Durl=... and prints the event that
 * comes back. Not in the default test run: mvn -B -q test -Dtest=Example -Durl=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private volatile String result;

    public void _net_onsucsess(String body, Object tag) {
        result = "net_onsucsess tag=" + tag + "\n" + body;
    }

    public void _net_onerror(Error error, Object tag) {
        result = "net_onerror tag=" + tag + " ErrorDetails=" + error.getErrorDetails()
                + " ErrorBody=" + error.getErrorBody();
    }

    @Test
    public void run() throws InterruptedException {
        BA ba = new BA(RuntimeEnvironment.getApplication(), this);
        Fastnet net = new Fastnet();
        net.initialize(ba, "net");
        net.BuildGetQuery(System.getProperty("url"), "example").executRequest();
        // There is no time limit: the loop pumps the main looper until a Sub runs, and it waits
        // forever if none does.
        while (result == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        System.out.println(result);
    }
}
