package css.aamsystems.com.lyrixnotification;

/**
 * Four ways to alert: none, vibrate, ringtone, or all.
 */
public enum NotifyKind {
    NONE,
    VIBRATE,
    RINGTONE,
    ALL
}
