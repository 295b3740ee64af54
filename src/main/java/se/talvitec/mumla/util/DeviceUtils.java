/*
 * Supplies the device identifier used for authorization. The raw form is the Android ID read from
 * secure settings and upper-cased; the display form splits it into four-character groups.
 * bindDeviceIdView shows the display form in a TextView and lets a tap copy the raw form.
 */
package se.talvitec.mumla.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talkienet.poc.R;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Mengisi dan mengaktifkan tampilan TextView ID Perangkat.
     * 
     * @param view Root view atau view kontainer yang memuat txt_device_id
     * @param context Konteks aktivitas pemanggil
     */
    public static void bindDeviceIdView(View view, final Context context) {
        // Nothing happens without a view or context, or when the layout has no txt_device_id view.
        if (view == null || context == null) return;
        
        TextView txtDeviceId = view.findViewById(R.id.txt_device_id);
        if (txtDeviceId != null) {
            // The raw ID is read once and captured. The click handler copies that value, not the
            // hyphenated text shown, and ignores any clipboard failure.
            final String rawId = getRawDeviceId(context);
            txtDeviceId.setText(formatDeviceId(rawId));
            
            // Klik untuk memfasilitasi penyalinan Device ID ke Clipboard
            txtDeviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("TalkieNet Device ID", rawId);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, "ID Disalin: " + rawId, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {}
                }
            });
        }
    }

    /**
     * Membagi ID Perangkat 16 karakter mentah menjadi 4 blok.
     */
    public static String formatDeviceId(String rawId) {
        // For example, 0123456789ABCDEF becomes 0123-4567-89AB-CDEF. Any other length, including
        // the UNKNOWN fallback, and null are returned as is.
        if (rawId != null && rawId.length() == 16) {
            return rawId.substring(0, 4) + "-" + rawId.substring(4, 8) + "-" + rawId.substring(8, 12) + "-" + rawId.substring(12, 16);
        }
        return rawId;
    }

    /**
     * Mengambil ID Perangkat (Android ID) mentah secara aman.
     */
    public static String getRawDeviceId(Context context) {
        if (context == null) return "UNKNOWN";
        try {
            // A missing context, an empty value or any lookup exception yields the UNKNOWN
            // placeholder, so callers always get a non-null string. Locale.US keeps the
            // upper-casing independent of the device language.
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (androidId == null || androidId.length() <= 0) {
                return "UNKNOWN";
            }
            return androidId.toUpperCase(Locale.US);
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
}
