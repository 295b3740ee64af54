/*
 * Asks a remote endpoint whether this device may use the service, then applies the answer. An
 * AuthTask reads the device ID off the UI thread and sends it with the device model and app
 * version as query parameters. It turns the JSON reply into a Bundle, and onPostExecute then
 * records an auth status in default shared preferences. checkSilent passes no server and no
 * dialog, so only the preference changes. verifyAndConnect shows a progress dialog and passes a
 * Server, which on approval is overwritten with returned values, saved and connected to.
 */
package se.talvitec.mumla.util;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import se.talvitec.humla.model.Server;
import se.talvitec.mumla.app.MumlaActivity;
import se.talvitec.mumla.db.MumlaDatabase;

public class DevicePreAuth {

    /**
     * Both entry points return at once for a missing or finishing activity. The task runs on the
     * shared thread pool rather than the serial default executor.
     */
    public static void checkSilent(MumlaActivity activity) {
        if (activity == null || activity.isFinishing()) return;
        AuthTask task = new AuthTask(activity, null, null);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void verifyAndConnect(MumlaActivity activity, Server server) {
        if (activity == null || activity.isFinishing()) return;

        // If the dialog cannot be created or shown, progress stays null. The task still updates
        // the Server and connects when allowed, but denial and failure then show no alert.
        ProgressDialog progress = null;
        try {
            progress = new ProgressDialog(activity);
            progress.setMessage("Memverifikasi izin perangkat...");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        } catch (Exception e) {
            progress = null;
        }

        AuthTask task = new AuthTask(activity, server, progress);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the activity, the optional Server to update and the optional progress dialog.
     * doInBackground uses only the activity, to read the device ID; the rest is used on the UI
     * thread.
     */
    public static class AuthTask extends AsyncTask<Void, Void, Bundle> {
        private final MumlaActivity mActivity;
        private final Server mServer;
        private final ProgressDialog mDialog;

        public AuthTask(MumlaActivity activity, Server server, ProgressDialog dialog) {
            mActivity = activity;
            mServer = server;
            mDialog = dialog;
        }

        @Override
        protected Bundle doInBackground(Void... params) {
            // The result always carries raw_id and formatted_id plus a status of SUCCESS, DENIED
            // or ERROR. Server fields appear only when a reply body was parsed.
            Bundle res = new Bundle();
            String rawId = DeviceUtils.getRawDeviceId(mActivity);
            String formattedId = DeviceUtils.formatDeviceId(rawId);
            res.putString("raw_id", rawId);
            res.putString("formatted_id", formattedId);

            // The version is a fixed literal appended to the query without URL encoding.
            final String appVersion = "1.3.4";

            try {
                String model = Build.MODEL;
                // The fallback label keeps URLEncoder.encode from receiving null.
                if (model == null) model = "POC";
                
                String urlStr = "http://auth.server.example:8080/api/check?device_id=" 
                        + URLEncoder.encode(rawId, "UTF-8") 
                        + "&model=" + URLEncoder.encode(model, "UTF-8")
                        + "&app_version=" + appVersion;

                Log.i("TalkieNetAuth", "Connecting to: " + urlStr);

                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 5 seconds. A timeout throws and becomes an
                // ERROR result in the catch below.
                conn.setConnectTimeout(5000); 
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();

                int code = conn.getResponseCode();
                InputStream stream;
                // Codes 200 to 399 read the normal body and others read the error body, so JSON
                // sent with an error status is still parsed. A null error stream gives the
                // empty-response ERROR.
                if (code >= 200 && code < 400) {
                    stream = conn.getInputStream();
                } else {
                    stream = conn.getErrorStream();
                }

                if (stream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    StringBuilder buffer = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which keeps valid JSON parseable
                    // because line breaks there are only whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    conn.disconnect();

                    String responseText = buffer.toString();
                    // A body that is not a JSON object throws and becomes an ERROR result. Missing
                    // fields take the opt defaults: allowed false, empty strings, and a fixed port
                    // and host.
                    JSONObject json = new JSONObject(responseText);
                    boolean allowed = json.optBoolean("allowed", false);
                    String message = json.optString("message", "");
                    String callsign = json.optString("callsign", "");
                    String authStatus = json.optString("auth_status", "");
                    
                    int serverPort = json.optInt("server_port", 64738);
                    String serverHost = json.optString("server_host", "auth.server.example");
                    String serverName = json.optString("server_name", "");
                    String serverPassword = json.optString("server_password", "");

                    res.putString("auth_status", authStatus);
                    res.putInt("server_port", serverPort);
                    res.putString("server_host", serverHost);
                    res.putString("server_name", serverName);
                    res.putString("server_password", serverPassword);

                    // allowed alone chooses SUCCESS or DENIED; message and callsign are copied
                    // either way.
                    if (allowed) {
                        res.putString("status", "SUCCESS");
                        res.putBoolean("allowed", true);
                        res.putString("message", message);
                        res.putString("callsign", callsign);
                    } else {
                        res.putString("status", "DENIED");
                        res.putBoolean("allowed", false);
                        res.putString("message", message);
                        res.putString("callsign", callsign);
                    }
                } else {
                    // No allowed key is written here; onPostExecute reads it with a false default.
                    res.putString("status", "ERROR");
                    res.putString("message", "Empty response from server");
                }
            } catch (Exception e) {
                Log.e("TalkieNetAuth", "PreAuth error", e);
                res.putString("status", "ERROR");
                res.putBoolean("allowed", false);
                // The message is the exception's simple class name and text, for example
                // SocketTimeoutException followed by its detail when the server is too slow.
                res.putString("message", e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            return res;
        }

        @Override
        protected void onPostExecute(final Bundle res) {
            // For a gone or finishing activity the result is dropped before anything else,
            // including dismissing the dialog.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            try {
                // Dismiss failures are swallowed so the result is still applied.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                // ignore dialog close errors
            }

            if (res == null) return;

            String status = res.getString("status", "ERROR");

            boolean allowed = res.getBoolean("allowed", false);
            android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // On approval a fixed verified label replaces any earlier stored status.
            if (allowed) {
                sp.edit().putString("device_auth_status", "TERVERIFIKASI").apply();
                String newName = res.getString("callsign");
                int newPort = res.getInt("server_port", 64738);
                String newHost = res.getString("server_host");
                String newServerName = res.getString("server_name");
                String newPassword = res.getString("server_password");

                // Only the explicit connect path has a Server. Name, host and server name are
                // replaced only when non-empty, and the port only when positive. The password is
                // always present after a parsed reply, so an approval without a password field
                // sets it to an empty string.
                if (mServer != null) {
                    if (newName != null && newName.length() > 0) {
                        mServer.setUsername(newName);
                    }
                    if (newPort > 0) {
                        mServer.setPort(newPort);
                    }
                    if (newHost != null && newHost.length() > 0) {
                        mServer.setHost(newHost);
                    }
                    if (newServerName != null && newServerName.length() > 0) {
                        mServer.setName(newServerName);
                    }
                    if (newPassword != null) {
                        mServer.setPassword(newPassword);
                    }
                    
                    // Saving is best effort: if the database is missing or updateServer throws,
                    // the connection still starts with the updated in-memory Server.
                    try {
                        MumlaDatabase db = mActivity.getDatabase();
                        if (db != null) {
                            db.updateServer(mServer);
                        }
                    } catch (Exception ignored) {}

                    // Connecting comes after the updates so the new host, port and credentials are
                    // the ones used.
                    mActivity.connectToServerWithPerm();
                }
            } else {
                // ERROR results carry no auth_status, so a fixed not-registered label is stored
                // instead. A reply with an empty auth_status stores the empty string.
                String authStatus = res.getString("auth_status", "BELUM TERDAFTAR");
                sp.edit().putString("device_auth_status", authStatus).apply();
                
                // Alerts appear only when a progress dialog exists, so silent checks never show
                // one.
                if (mDialog != null) {
                    // DENIED shows the server message, the formatted ID and a copy button for the
                    // raw ID. Any other status, which here means ERROR, shows the offline notice
                    // instead.
                    if ("DENIED".equals(status)) {
                        String originalMsg = res.getString("message");
                        String formattedId = res.getString("formatted_id");
                        final String rawId = res.getString("raw_id");

                        String notifTitle = "[!] AKSES DITOLAK";
                        String notifMsg = originalMsg + "\n\nDEVICE ID : " + formattedId + "\n\nSilakan hubungi Administrator TalkieNet untuk mengaktifkan perangkat ini.";

                        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                        b.setTitle(notifTitle);
                        b.setMessage(notifMsg);
                        b.setPositiveButton("SALIN DEVICE ID", new CopyClickListener(mActivity, rawId));
                        b.setNegativeButton("TUTUP", null);

                        b.show();
                    } else if (mDialog != null) {
                        String notifTitle = "STATUS : SERVER OFFLINE";
                        String notifMsg = "Koneksi ke jaringan TalkieNet terputus.\n\nPerangkat akan mencoba menyambung ulang otomatis saat sinyal kembali normal.";

                        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                        b.setTitle(notifTitle);
                        b.setMessage(notifMsg);
                        b.setPositiveButton("TUTUP", null);
                        b.show();
                    }
                }
            }
        }
    }

    /**
     * Copies the unformatted ID, the same form sent in the request, and confirms with a long
     * toast. A null context or ID does nothing, and any failure is ignored.
     */
    public static class CopyClickListener implements DialogInterface.OnClickListener {
        private final Context mContext;
        private final String mRawId;
        public CopyClickListener(Context context, String rawId) {
            mContext = context;
            mRawId = rawId;
        }
        @Override
        public void onClick(DialogInterface d, int which) {
            try {
                if (mContext != null && mRawId != null) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("TalkieNet Device ID", mRawId);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(mContext, "Device ID disalin: " + mRawId, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {}
        }
    }
}
