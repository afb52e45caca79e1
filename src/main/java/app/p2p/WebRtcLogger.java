/*
 * Forwards WebRTC log messages to the app Logger under the tag PCLogger, turning each WebRTC
 * severity into an android.util.Log priority.
 */
package app.p2p;

import android.util.Log;

import app.util.Logger;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class WebRtcLogger implements Loggable {

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String label) {
        // maps WebRTC severities to android.util.Log priorities
        int level = Log.WARN;
        switch (severity) {
            case LS_ERROR:
                level = Log.ERROR;
                break;
            case LS_INFO:
                level = Log.INFO;
                break;
            case LS_WARNING:
                level = Log.WARN;
                break;
            // LS_NONE is logged at debug, and any other severity, such as LS_VERBOSE, at verbose.
            case LS_NONE:
                level = Log.DEBUG;
                break;
            default:
                level = Log.VERBOSE;
                break;
        }
        Logger.log(level, "PCLogger", message);
    }
}
