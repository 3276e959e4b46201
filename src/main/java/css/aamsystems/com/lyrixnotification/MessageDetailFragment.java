/*
 * Fills the detail screen for one message, which it reads from an extra on the hosting Activity's
 * Intent. The alarm level chooses the priority icon, the time is shown as hour and minute only,
 * and each additional field becomes one name/value row added under the add_fields container.
 */
package css.aamsystems.com.lyrixnotification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;
import css.aamsystems.com.lyrixnotification.lyrixconnector.gen.MessageField;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fragment to display single message information in more detailed, informative and clear layout
 */
public class MessageDetailFragment extends Fragment {

    private final static String TAG = "MessageDetailFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Single message passed to the hosting Activity's Intent
        Intent intent = getActivity().getIntent();
        // The hosting Activity must supply this extra, because the message is used below without a
        // null check.
        Message message = intent.getParcelableExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE");

        View rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);

        TextView messCode = rootView.findViewById(R.id.mess_code);
        TextView messSource = rootView.findViewById(R.id.mess_source);
        TextView messCause = rootView.findViewById(R.id.mess_cause);
        TextView messTime = rootView.findViewById(R.id.mess_time);
        ImageView messPriority = rootView.findViewById(R.id.mess_priority);
        int id;
        // The checks run from the highest threshold down, so a level of 15000 gets the warning
        // icon and 25000 gets the alert icon.
        if (message.alarmLevel >= 20000) {
            id = R.mipmap.icon_message_alert;
        } else if (message.alarmLevel >= 10000) {
            id = R.mipmap.icon_message_warning;
        } else {
            id = R.mipmap.icon_message_info;
        }
        messPriority.setImageResource(id);
        messCode.setText(message.code);
        messSource.setText(message.sourceObject);
        messCause.setText(message.causeObject);

        // format date
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // The 24-hour pattern drops the date, so a time of 14:05 on any day shows as "14:05".
        messTime.setText(format.format(message.time.getTime()));

        // show additional fields (if they exists)
        ViewGroup addFields = rootView.findViewById(R.id.add_fields);
        // A message with no additional fields leaves the container empty.
        if (message.additionalFields != null) {
            for (MessageField addField : message.additionalFields) {
                // The row is inflated with attachToRoot set to false. This lets it take the
                // parent's layout parameters while addView below attaches it exactly once.
                View fieldInfo = inflater.inflate(R.layout.message_field_line, addFields, false);
                TextView name = fieldInfo.findViewById(R.id.field_name);
                TextView value = fieldInfo.findViewById(R.id.field_value);
                name.setText(addField.name);
                value.setText(addField.value);
                addFields.addView(fieldInfo);
            }
        }
        return rootView;
    }
}
