/*
 * Static logging facade shared by the whole app. Each level method drops messages below logLevel,
 * then routes the rest either to CrashlyticsWrapper.log or to android.util.Log under TAG, based on
 * useLogWriter. On the android.util.Log path only, a pending encodeNextMessage request rewrites
 * the message through ByteEncoder first. dumpLogcat copies recent system log lines into
 * CrashlyticsWrapper.
 */
package com.alvovan.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Application specific logging.
 *
 */
public class AppLog {

  /**
   * Levels compare by Android's ordering, so with DEBUG (3) verbose messages (2) are dropped and
   * debug through error pass.
   */
  private static int logLevel = Log.DEBUG;

  public static String TAG = "AlvoVan";

	/**
	 * One-shot flag: cleared only after a successful encode, so if encoding throws it stays set
	 * and the message is logged unencoded.
	 */
	private static boolean encodeNextMessage = false;

	/**
	 * While true, messages go to CrashlyticsWrapper and encodeNextMessage is neither checked nor
	 * cleared.
	 */
	private static boolean useLogWriter = true;
	
	public static void setEncodeNextMessage(boolean encode) {
		encodeNextMessage = encode;
	}
	
	public static void setUseLogWriter(boolean use) {
		useLogWriter = use;
	}

	public static void verbose(String message) {
		if (logLevel <= Log.VERBOSE) {
			if (!useLogWriter) {
				if (encodeNextMessage) {
					try {
						message = ByteEncoder.encode(message.getBytes("US-ASCII"), 0);
						encodeNextMessage = false;
					} catch (Throwable t) {
						// ignore
					}
				}
				Log.v(TAG, message);
			}
			else {
				CrashlyticsWrapper.log(Log.VERBOSE, TAG, message);
			}
		}
	}

	public static void debug(String message) {
		if (logLevel <= Log.DEBUG) {
			if (!useLogWriter) {
				if (encodeNextMessage) {
					try {
						message = ByteEncoder.encode(message.getBytes("US-ASCII"), 0);
						encodeNextMessage = false;
					} catch (Throwable t) {
						// ignore
					}
				}
				Log.d(TAG, message);
			}
			else {
				CrashlyticsWrapper.log(Log.DEBUG, TAG, message);
			}
		}
	}

	public static void info(String message) {
		if (logLevel <= Log.INFO) {
			if (!useLogWriter) {
				if (encodeNextMessage) {
					try {
						message = ByteEncoder.encode(message.getBytes("US-ASCII"), 0);
						encodeNextMessage = false;
					} catch (Throwable t) {
						// ignore
					}
				}
				Log.i(TAG, message);
			}
			else {
				CrashlyticsWrapper.log(Log.INFO, TAG, message);
			}
		}
	}

	public static void warn(String message) {
		if (logLevel <= Log.WARN) {
			if (!useLogWriter) {
				if (encodeNextMessage) {
					try {
						message = ByteEncoder.encode(message.getBytes("US-ASCII"), 0);
						encodeNextMessage = false;
					} catch (Throwable t) {
						// ignore
					}
				}
				Log.w(TAG, message);
			}
			else {
				CrashlyticsWrapper.log(Log.WARN, TAG, message);
			}
		}
	}

	public static void error(String message) {
		if (logLevel <= Log.ERROR) {
			if (!useLogWriter) {
				if (encodeNextMessage) {
					try {
						message = ByteEncoder.encode(message.getBytes("US-ASCII"), 0);
						encodeNextMessage = false;
					} catch (Throwable t) {
						// ignore
					}
				}
				Log.e(TAG, message);
			}
			else {
				CrashlyticsWrapper.log(Log.ERROR, TAG, message);
			}
		}
	}
	
	public static void dumpLogcat() {
		debug("Log.reportLogcatOutput");
		Process process = null;
		try {
			// The -t 1000 option prints the last 1000 lines and exits, which lets the readLine
			// loop reach end of stream.
			process = Runtime.getRuntime().exec("logcat -t 1000");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				CrashlyticsWrapper.log(Log.INFO, TAG, line);
			}
			// Waiting only after the output is drained keeps the process from blocking on a full
			// pipe.
			process.waitFor();
		}
		catch (Throwable t) {
			// ignore
		}
		finally {
			// Runs even when reading fails, so the logcat process is always released.
			if (process != null) {
				process.destroy();
			}
		}
	}
}
