package css.aamsystems.com.lyrixnotification;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Simple async helper to safely show toast messages if required.
 */
class ShowToast extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final String mText;
    private final int mDuration;

    public ShowToast(Context aContext, String aText, int aDuration) {
        super();

        mContext = aContext;
        mText = aText;
        mDuration = aDuration;
    }

    @Override
    protected Void doInBackground(Void... params) {
        //NOOP, just so AsyncTask doesn't complain
        return null;
    }

    /**
     * AsyncTask runs onPostExecute on the main thread, which Toast needs, so a toast can be
     * requested from worker threads.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        Toast.makeText(mContext, mText, mDuration).show();
    }
}
