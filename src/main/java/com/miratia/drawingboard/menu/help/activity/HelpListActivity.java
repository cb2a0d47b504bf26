/*
 * Shows a list of help video titles from a string array resource and, when a row is tapped, starts
 * the player activity with the id at that row's position in VIDEO_IDS. The back button finishes
 * the screen; the activity keeps no other state.
 */
package com.miratia.drawingboard.menu.help.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.BaseActivity;
import com.miratia.drawingboard.menu.main.activity.YoutubePlayerActivity;

/**
 * Lists the help videos. A tap opens YoutubePlayerActivity with the video of that row.
 */
public class HelpListActivity extends BaseActivity implements View.OnClickListener {

    // Same order as R.array.help_video_titles.
    private static final String[] VIDEO_IDS = {
            "Moyaoy-IL-Y",
            "giJYlplol74",
            "ETIrftwuRgc",
            "ZveDJ2-3gG0",
            "MknGV-xiQec",
            "VZO-1fBMD5E",
            "CI4U7bZNA28",
            "1VjrLLiJGzM",
            "HeEGom7wr4Q"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_list);

        findViewById(R.id.activity_help_list_btn_back).setOnClickListener(this);

        ListView listView = findViewById(R.id.activity_help_list_list_view);
        // Titles come from resources while the ids live in code, so each row position must have an
        // entry at the same index in VIDEO_IDS.
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_help_list, getResources().getStringArray(R.array.help_video_titles)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HelpListActivity.this, YoutubePlayerActivity.class);
                // The id goes under the player's own key constant, so the player reads it back
                // with the same name.
                intent.putExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID, VIDEO_IDS[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The id check lets only the back button finish the screen, although the listener is the
        // whole activity.
        if (v.getId() == R.id.activity_help_list_btn_back) {
            finish();
        }
    }
}
