/*
 * Intercepts hardware key events through the accessibility framework and drives push-to-talk on
 * MumlaService. Each key is classified by isPttKey. A PTT key is consumed only while the service
 * instance exists and reports an established connection: the first down press starts talk and the
 * release stops it. Every other key, and PTT keys in any other state, fall through to default
 * handling. Accessibility events and interrupts are ignored.
 */
package se.talvitec.mumla.service;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import se.talvitec.mumla.Settings;

public class TalkieAccessibilityService extends AccessibilityService {
    private static final String TAG = "TalkieA11y";

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        Log.i(TAG, "TalkieAccessibilityService connected successfully");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Not used
    }

    @Override
    public void onInterrupt() {
        // Not used
    }

    /**
     * The user's configured key is checked first, and a negative value disables that check. If
     * reading settings fails, the error is ignored and only the fixed list below applies.
     */
    private boolean isPttKey(int code) {
        try {
            Settings settings = Settings.getInstance(this);
            if (settings != null) {
                int configuredKey = settings.getPushToTalkKey();
                if (configuredKey >= 0 && code == configuredKey) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}

        // Side keys
        if (code == 269) return true;

        // Function keys
        if (code == KeyEvent.KEYCODE_F1) return true;
        // F1 to F4 always count as PTT, whatever key is configured.
        if (code == KeyEvent.KEYCODE_F2) return true;
        if (code == KeyEvent.KEYCODE_F3) return true;
        if (code == KeyEvent.KEYCODE_F4) return true;

        // Standard Headset/Bluetooth buttons
        if (code == KeyEvent.KEYCODE_HEADSETHOOK) return true;           // 79
        if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) return true;      // 85

        // These four raw codes also match regardless of settings.
        if (code == 280) return true;
        if (code == 284) return true;
        if (code == 285) return true;
        if (code == 286) return true;

        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        Log.i(TAG, "onKeyEvent: action=" + action + " keyCode=" + keyCode);

        // Non-PTT keys are passed on unchanged
        if (!isPttKey(keyCode)) {
            return super.onKeyEvent(event);
        }

        // Without a service instance the key is not consumed, so it keeps its normal effect.
        MumlaService service = MumlaService.getInstance();
        if (service == null) {
            Log.w(TAG, "MumlaService is null");
            return super.onKeyEvent(event);
        }

        if (!service.isConnectionEstablished()) {
            Log.w(TAG, "MumlaService not connected");
            // Let the event propagate if not connected
            return super.onKeyEvent(event);
        }

        if (action == KeyEvent.ACTION_DOWN) {
            // Auto-repeat down events of a held key are consumed without calling onTalkKeyDown
            // again, so talk starts once per press.
            if (event.getRepeatCount() == 0) {
                Log.i(TAG, "PTT KeyDown -> onTalkKeyDown");
                service.onTalkKeyDown();
            }
            return true; // Consume the event
        }

        // Each release calls onTalkKeyUp, even if the matching down arrived before the connection
        // was ready.
        if (action == KeyEvent.ACTION_UP) {
            Log.i(TAG, "PTT KeyUp -> onTalkKeyUp");
            service.onTalkKeyUp();
            return true; // Consume the event
        }

        // Actions other than down and up go to default handling.
        return super.onKeyEvent(event);
    }
}
