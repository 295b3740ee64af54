/*
 * Turns push-to-talk broadcasts into talk start and stop calls on the running MumlaService
 * instance. Each broadcast that has an action first takes a short partial wake lock and is then
 * matched by action. A vendor key-event action carries a key code and key action in extras, while
 * fixed sets of generic actions map straight to key down or key up. Broadcasts that arrive while
 * no service instance exists are logged and dropped.
 */
package se.talvitec.mumla.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

public class PttBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PttBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action returns before the wake lock is taken, so nothing is held for
        // unusable broadcasts.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        // Acquire temporary wake lock so the CPU stays awake while the key event is handled
        try {
            // The lock is acquired with a 3000 ms timeout and so releases itself without an
            // explicit release call. Any failure to obtain it is swallowed and handling goes on.
            if (context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TalkieNet:PttReceiver");
                    if (wl != null) {
                        // Lock for up to 3 seconds
                        wl.acquire(3000);
                    }
                }
            }
        } catch (Throwable ignored) {}

        Log.i(TAG, "onReceive action=" + action);

        // No event is queued when the service is absent, so a press or release sent at that moment
        // is lost.
        MumlaService service = MumlaService.getInstance();
        if (service == null) {
            Log.w(TAG, "MumlaService.getInstance() is null!");
            return;
        }

        if ("com.meigsmart.meigkeyaccessibility.onkeyevent".equals(action)) {
            // Three extra names are tried in order, with 0 meaning absent. For example, an intent
            // with only keyCode set to 142 is found on the second lookup.
            int keyCode = intent.getIntExtra("keycode", 0);
            if (keyCode == 0) {
                keyCode = intent.getIntExtra("keyCode", 0);
                if (keyCode == 0) {
                    keyCode = intent.getIntExtra("code", 0);
                }
            }
            
            // -1 marks absent here because 0 is a real value (KeyEvent.ACTION_DOWN). An operation
            // extra of 0 with key code 142 therefore reaches onTalkKeyDown.
            int keyAction = intent.getIntExtra("action", -1);
            if (keyAction == -1) {
                keyAction = intent.getIntExtra("keyAction", -1);
                if (keyAction == -1) {
                    keyAction = intent.getIntExtra("operation", -1);
                }
            }
            
            Log.i(TAG, "Meig event: keycode=" + keyCode + ", action=" + keyAction);

            // Trigger PTT for known key codes
            if (keyCode == 142 || keyCode == 132 || keyCode == 269 || keyCode == 60) {
                // Only the four listed key codes trigger talk, and only for down or up actions.
                // Other codes and actions are logged and ignored.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    Log.i(TAG, "Meig PTT DOWN -> onTalkKeyDown");
                    service.onTalkKeyDown();
                } else if (keyAction == KeyEvent.ACTION_UP) {
                    Log.i(TAG, "Meig PTT UP -> onTalkKeyUp");
                    service.onTalkKeyUp();
                }
            }
        } else if (
                "android.intent.action.PTT.down".equals(action) ||
                "android.intent.action.PTT_DOWN".equals(action) ||
                "com.android.ptt.key.down".equals(action) ||
                "com.zello.ptt.down".equals(action) ||
                "key.intent.action.smartkey.shortdefine".equals(action) ||
                "key.intent.action.smartkey.longdefine".equals(action)
        ) {
            // Both smartkey actions, short and long, count only as key down.
            Log.i(TAG, "Generic PTT DOWN -> onTalkKeyDown");
            service.onTalkKeyDown();
        } else if (
                "android.intent.action.PTT.up".equals(action) ||
                "android.intent.action.PTT_UP".equals(action) ||
                "com.android.ptt.key.up".equals(action) ||
                "com.zello.ptt.up".equals(action)
        ) {
            Log.i(TAG, "Generic PTT UP -> onTalkKeyUp");
            service.onTalkKeyUp();
        }
    }
}
