/*
 * Shows a message passed in by the starting intent and closes on any tap. It holds no state, so
 * each launch just reads its extra again in onCreate.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.att.assistivetouch2.R;

/**
 * Guide shown over a device settings screen: the text of "message_extra" on a translucent window.
 * A tap anywhere closes it.
 */
public class GuildActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guild);
        TextView messageText = findViewById(R.id.guild_tv_message);
        // A missing extra gives null, which leaves the text view empty rather than failing.
        messageText.setText(getIntent().getStringExtra("message_extra"));
        // The listener sits on the container, so a tap anywhere on the layout ends the activity,
        // not only a tap on the message.
        findViewById(R.id.guild_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
