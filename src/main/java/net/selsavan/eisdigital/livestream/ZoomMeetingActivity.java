package net.selsavan.eisdigital.livestream;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.livestream.dto.LiveStreamingDto;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;

/**
 * Opened for a Zoom-type live class from a notification, with the class under the extra "dto".
 * The meeting itself runs in the external classroom app: on opening, and on each "Join" tap, the
 * class is handed to AppNavigatorLib.openZoomMeeting, which launches that app or offers to install
 * it.
 */
public class ZoomMeetingActivity extends AppCompatActivity {
    Context context;
    LiveStreamingDto dto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_meeting);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        dto = (LiveStreamingDto) getIntent().getSerializableExtra("dto");

        TextView tvTopicName = findViewById(R.id.tvTopicName);
        TextView tvDateTime = findViewById(R.id.tvDateTime);
        TextView tvDesc = findViewById(R.id.tvDesc);
        Button btnJoin = findViewById(R.id.btnJoin);
        if (dto != null) {
            tvTopicName.setText(dto.getTopicName());
            tvDateTime.setText(dto.getStartDateTimeStr());
            tvDesc.setText(dto.getDesc());
        }
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinClass();
            }
        });

        // Only on the first creation, so a screen rotation does not launch the meeting again.
        if (savedInstanceState == null) {
            joinClass();
        }
    }

    /**
     * Same steps as a Zoom row of the live class list: the join is recorded, then the meeting app
     * is opened. A missing class or meeting id only shows openZoomMeeting's "Meeting ID not found".
     */
    private void joinClass() {
        if (dto != null) {
            new LivePlayerService(context, null, null, dto).joinLiveStream();
        }
        AppNavigatorLib.openZoomMeeting(context, dto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
