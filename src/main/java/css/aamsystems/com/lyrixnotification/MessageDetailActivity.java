package css.aamsystems.com.lyrixnotification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts {@link MessageDetailFragment}, which reads the message from this Activity's Intent extra
 * "css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE".
 */
public class MessageDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }
}
