/*
 * Lists the member's notifications. On create it registers a receiver for the fetch service's
 * broadcast, then queues the notification service, whose broadcast carries the messages as a JSON
 * array. The receiver turns each message into a two-line row of title and text and replaces the
 * list's adapter. Until rows arrive, or when there are none, the empty view shows. The receiver
 * stays registered from create to destroy.
 */
package coop.nisc.android.core.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import coop.nisc.android.core.R;
import coop.nisc.android.core.server.service.MessageFetchService;
import coop.nisc.android.core.server.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

/** The member's notifications, as NotificationService fetched them from the server. */
public class NotificationActivity extends BaseActivity {
    private ListView list;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts of any other kind on the same action are ignored.
            if (!"notifications".equals(intent.getStringExtra("kind"))) {
                return;
            }
            List<String> rows = new ArrayList<>();
            // Each array element is read as an object with title and message fields.
            JsonArray messages = JsonParser.parseString(intent.getStringExtra("messagesJson")).getAsJsonArray();
            for (JsonElement message : messages) {
                rows.add(message.getAsJsonObject().get("title").getAsString() + "\n" + message.getAsJsonObject().get("message").getAsString());
            }
            list.setAdapter(new ArrayAdapter<>(NotificationActivity.this, android.R.layout.simple_list_item_1, rows));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        setTitle(R.string.notifications_title);
        list = findViewById(R.id.notification_list);
        list.setEmptyView(findViewById(R.id.notification_empty));
        // Registered before the work is queued, so the receiver is already in place for the result
        // broadcast. Because it is not exported, other apps cannot deliver to it.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(MessageFetchService.ACTION_RECEIVED), ContextCompat.RECEIVER_NOT_EXPORTED);
        NotificationService.enqueueWork(this, new Intent());
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
