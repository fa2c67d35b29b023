package com.bravalio.platform.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts the screens the game's activity started, as Android does, hands their results back to it,
 * and finds the views shown on them.
 */
public class HelpScreens {

    /**
     * Lets TabHost run Android's own code: Robolectric's shadow puts the tab indicators on the host
     * and calls the tab listener even when the tab stays the same, which Android does not.
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    public static <T extends Activity> ActivityController<T> launch(Activity game, Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the result the finished screen set back to the game's activity. */
    public static void returnResult(Activity game, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(game).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Lets the main looper's clock run on, so posted work and the next layout pass happen. */
    public static void frame(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the clock run on, a frame at a time, until the screen shows what the condition wants. */
    public static void frameUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            frame(20);
        }
    }

    /** The views of a type shown on the screen, in drawing order. */
    public static <T extends View> List<T> shown(Activity screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), type, found);
        return found;
    }

    /** The texts of the shown views of a type. */
    public static List<String> texts(Activity screen, Class<? extends TextView> type) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(screen, type)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the text view with this text once it shows, and lets the screen change. */
    public static void tap(Activity screen, String text) throws Exception {
        frameUntil(() -> texts(screen, TextView.class).contains(text));
        for (TextView view : shown(screen, TextView.class)) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                frame(50);
                return;
            }
        }
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
