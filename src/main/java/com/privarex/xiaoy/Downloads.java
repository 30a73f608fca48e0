/*
 * Holds integer codes for download control requests and download status, plus static predicates
 * that classify a status or a status and control pair. Control codes run from 60 to 63 and state
 * codes from 71 to 75, so the two sets never collide. Values above 100 form the error band tested
 * by hasError.
 */
package com.privarex.xiaoy;

/**
 * Contains the constants used in the downloads provider.
 */
public final class Downloads {

	public static final class Impl {

		/**
		 * Control codes live in a field separate from status; isPauseOrCanceled and isResume read
		 * both together.
		 */
		public static final int CONTROL_NULL = 60;
		public static final int CONTROL_PAUSED = 61;

		public static final int CONTROL_RESUME = 62;
		public static final int CONTROL_CANCELED = 63;

		public static final int STATUS_PAUSED = 72;
		public static final int STATUS_CANCELED = 71;

		public static final int STATUS_RETRY = 74;
		public static final int STATUS_WAITING = 73;
		public static final int STATUS_RUNNING = 75;

		public static final int VISIBILITY = 1;
		public static final int UNVISIBILITY = 2;

		public static final int STATUS_SUCCESS = 80;

		public static final int STATUS_CONNECT_TIMEOUT = 102;
		public static final int STATUS_SOCKET_TIMEOUT = 103;
		public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 104; // 存储空间不足
		public static final int STATUS_USB_PC_SIDE_ERROR = 105; // usb server pc
																// error
		public static final int STATUS_WIFI_USB_ERROR = 106;

		/**
		 * This download encountered some network error and is waiting before retrying the request.
		 */
		public static final int STATUS_WAITING_TO_RETRY = 505;

		/**
		 * This download encountered an error when connect to USB device.
		 */
		public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 506;

		/**
		 * This download was redirected. This download's request must be retried with a modified URI and/or parameters.
		 */
		public static final int STATUS_REDIRECT = 91;

		public static final int STATUS_NETWORK_ERROR = 501;

		public static final int STATUS_RESQUSE_ERROR = 601;

		public static final int STATUS_UNHANDLED_REDIRECT = 602;

		public static final int STATUS_UNHANDLED_HTTP_CODE = 603;

		public static final int STATUS_TOO_MANY_REDIRECTS = 604;

		public static final int STATUS_SERVER_ERROR = 605;

		public static final int STATUS_HTTP_DATA_ERROR = 202;

		public static final int STATUS_UNKNOWN_ERROR = 201;

		public static final int STATUS_FILE_ERROR = 203;

		public static boolean isCompleted(int status) {
			return status == STATUS_SUCCESS;
		}

		public static boolean isDelete(int finalStatus) {
			return finalStatus == STATUS_CANCELED;
		}

		/**
		 * True if either the current status or the pending control asks for a pause or cancel,
		 * e.g. status 75 running with control 61 paused gives true.
		 */
		public static boolean isPauseOrCanceled(int status, int control) {
			return status == STATUS_PAUSED
					|| status == STATUS_CANCELED
					|| control == CONTROL_PAUSED
					|| control == CONTROL_CANCELED;
		}

		public static boolean isRetry(int status) {
			return status == STATUS_RETRY;
		}

		public static boolean isWaiting(int status) {
			return status == STATUS_WAITING;
		}

		/**
		 * A resume control counts only when the download is not already running or waiting: status
		 * 72 with control 62 gives true, while status 73 with control 62 gives false.
		 */
		public static boolean isResume(int status, int control) {
			return status != STATUS_RUNNING
					&& status != STATUS_WAITING
					&& control == CONTROL_RESUME;
		}

		/**
		 * Both bounds are exclusive, so 101 to 999 are errors: 102, 505 and 601 count, while 80
		 * success, 91 redirect and 75 running do not.
		 */
		public static boolean hasError(int mStatus) {
			if (mStatus > 100 && mStatus < 1000) {
				return true;
			} else {
				return false;
			}
		}

		public static boolean isWifiUsbError(int finalStatus) {
			return finalStatus == STATUS_WIFI_USB_ERROR;
		}
	}

}
