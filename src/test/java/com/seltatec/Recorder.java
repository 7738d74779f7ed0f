/*
 * Plays the B4A module that receives events. BA calls the public method named _ plus the event
 * name, and each such method records the name and its arguments as one Object array in events.
 * Tests then call await, which pumps Robolectric's main looper so that events posted there get
 * delivered, or has, which only looks at what is already recorded. The list is a
 * CopyOnWriteArrayList so that a record from a background thread can be added while await is
 * iterating.
 */
package com.seltatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.BA;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The B4A app's module in the tests: one Sub an event, each recording its name and arguments.
 */
public class Recorder {
    final List<Object[]> events = new CopyOnWriteArrayList<>();
    final BA ba = new BA(RuntimeEnvironment.getApplication(), this);

    /** An event raised off the main thread is recorded under another name, so no await finds it. */
    private void record(String name, Object... args) {
        Object[] event = new Object[args.length + 1];
        // Element 0 is the name, and the rest are the arguments in their order.
        event[0] = Looper.myLooper() == Looper.getMainLooper() ? name : name + " off the main thread";
        System.arraycopy(args, 0, event, 1, args.length);
        events.add(event);
    }

    public void _net_onsucsess(Object body, Object tag) { record("onsucsess", body, tag); }
    public void _net_onerror(Object error, Object tag) { record("onerror", error, tag); }
    public void _net_onuploadprogress(Object sent, Object total, Object tag) { record("onuploadprogress", sent, total, tag); }
    public void _net_onuploadsucsess(Object body, Object tag) { record("onuploadsucsess", body, tag); }
    public void _net_ongetbitmapoklistener(Object bitmap, Object tag) { record("ongetbitmapoklistener", bitmap, tag); }
    public void _net_ongetbitmaperrorlistener(Object error, Object tag) { record("ongetbitmaperrorlistener", error, tag); }
    public void _net_pending(Object info, Object total) { record("pending", info, total); }
    public void _net_connected(Object info, Object total) { record("connected", info, total); }
    public void _net_progress(Object info, Object soFar, Object total) { record("progress", info, soFar, total); }
    public void _net_paused(Object info, Object total) { record("paused", info, total); }
    public void _net_completed(Object info) { record("completed", info); }
    public void _net_error(Object info, Object message) { record("error", info, message); }
    public void _img_onload(Object success) { record("onload", success); }
    public void _img_onimgclick() { record("onimgclick"); }

    /**
     * Runs the main looper until the count-th event of that name (1 for the first) has come, for
     * at most 30 s, and returns its arguments after the name.
     */
    Object[] await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // seen restarts at zero on every pass and counts over the whole list, so count is the
            // total for that name since the list was last cleared, not the arrivals since the last
            // call.
            int seen = 0;
            for (Object[] event : events) {
                if (event[0].equals(name) && ++seen == count) {
                    return Arrays.copyOfRange(event, 1, event.length);
                }
            }
            // idleFor runs the main-looper tasks due within the next 10 ms, which is where BA
            // delivers raised events. The short sleep gives background threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        throw new AssertionError("no event " + name + " #" + count);
    }

    Object[] await(String name) throws InterruptedException {
        return await(name, 1);
    }

    /**
     * Does not pump the looper, so an event that has not yet been delivered is not seen.
     */
    boolean has(String name) {
        return events.stream().anyMatch(event -> event[0].equals(name));
    }
}
