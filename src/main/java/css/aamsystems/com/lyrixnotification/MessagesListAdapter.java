/*
 * Holds the displayed messages and binds each one to a message_view row. The row shows the code,
 * shows source and cause only when non-empty, shows the time as HH:mm, and picks an icon from the
 * alarm level. Tapping a row opens MessageDetailActivity with the message as an extra. addMessages
 * and clear change the list and then call notifyDataSetChanged, which rebinds every row.
 */
package css.aamsystems.com.lyrixnotification;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import css.aamsystems.com.lyrixnotification.lyrixconnector.Message;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter that holds the {@link Message}s shown in the list
 */
public class MessagesListAdapter extends RecyclerView.Adapter<MessagesListAdapter.ViewHolder> {

    final static private String TAG = "MessagesListAdapter";

    /**
     * Shared by all rows; its locale is fixed when the class loads, so a time like 14:05 is
     * formatted the same way afterward.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * New batches are inserted at the head, so rows from the latest batch come first.
     */
    List<Message> mMessages = new LinkedList<Message>();

    private final Context mContext;

    public MessagesListAdapter(Context aContext) {
        mContext = aContext;
    }

    @Override
    public MessagesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i(TAG, "parent is " + parent);
        // attachToRoot is false because RecyclerView attaches the row itself.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.message_view, parent, false);
        return new ViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message msg = mMessages.get(position);

        TextView tv = holder.mViewGroup.findViewById(R.id.mess_code);
        tv.setText(msg.code);

        TextView source = holder.mViewGroup.findViewById(R.id.mess_source);
        // The VISIBLE branch is needed because rows are recycled; a view hidden for an earlier
        // message must be shown again.
        if (msg.sourceObject == null || msg.sourceObject.isEmpty()) {
            source.setVisibility(View.GONE);
        } else {
            source.setVisibility(View.VISIBLE);
            source.setText(msg.sourceObject);
        }
        TextView cause = holder.mViewGroup.findViewById(R.id.mess_cause);
        if (msg.causeObject == null || msg.causeObject.isEmpty()) {
            cause.setVisibility(View.GONE);
        } else {
            cause.setVisibility(View.VISIBLE);
            cause.setText(msg.causeObject);
        }


        tv = holder.mViewGroup.findViewById(R.id.mess_time);
        String time = dateFormat.format(msg.time.getTime());
        tv.setText(time);

        // Levels of 20000 and above get the alert icon, 10000 to 19999 get the warning icon, and
        // lower levels get the info icon; for example, 15000 gives warning.
        int iconResId = R.mipmap.icon_message_info;
        if (msg.alarmLevel >= 20000) {
            iconResId = R.mipmap.icon_message_alert;
        } else if (msg.alarmLevel >= 10000) {
            iconResId = R.mipmap.icon_message_warning;
        }

        ImageView iv = holder.mViewGroup.findViewById(R.id.mess_priority);
        iv.setImageResource(iconResId);

        // Each bind replaces the listener, so a recycled row opens the message now bound to it;
        // the extra key matches the one Notifier uses.
        holder.mViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailIntent = new Intent(mContext, MessageDetailActivity.class);
                detailIntent.putExtra("css.aamsystems.com.lyrixnotification.EXTRA_MESSAGE", msg);
                mContext.startActivity(detailIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public void addMessages(List<Message> aMessages) {
        if (aMessages != null && !aMessages.isEmpty()) {
            // The batch is inserted at index 0 and keeps its own order; for example, [C] plus [A,
            // B] gives [A, B, C].
            mMessages.addAll(0, aMessages);
        }

        // Called even for a null or empty batch, which still triggers a full rebind.
        notifyDataSetChanged();
    }

    public void clear() {
        mMessages.clear();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup mViewGroup;
        public ViewHolder(ViewGroup aViewGroup) {
            super(aViewGroup);
            mViewGroup = aViewGroup;
        }
    }
}
