// Stand-in for the Unity engine's player view: a plain view, and UnitySendMessage prints each
// reply to the game and keeps it for tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    /**
     * Unity would call the named method on that GameObject; here nothing reaches a game.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }

    /** The messages sent so far, each as printed. */
    public static List<String> sentMessages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    /**
     * These lifecycle bodies do nothing, whereas Unity's drive the engine.
     */
    public void destroy() {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }
}
