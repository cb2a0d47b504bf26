/*
 * Clicks each row of the help list in order and checks, through HelpButtonsTest.assertOpensPlayer,
 * that row i starts the player with the i-th id of the array. The adapter's count must equal the
 * array length, so adding or removing a row means updating the array too.
 */
package com.miratia.drawingboard.menu.help.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.menu.main.activity.HelpButtonsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    @Before
    @After
    public void reset() {
        TestSupport.resetSingletons();
    }

    @Test
    public void eachRowOpensThePlayerWithItsVideo() {
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_help_list_list_view);
        String[] videos = {"Moyaoy-IL-Y", "giJYlplol74", "ETIrftwuRgc", "ZveDJ2-3gG0", "MknGV-xiQec",
                "VZO-1fBMD5E", "CI4U7bZNA28", "1VjrLLiJGzM", "HeEGom7wr4Q"};
        assertEquals(videos.length, list.getAdapter().getCount());
        for (int i = 0; i < videos.length; i++) {
            // The row is clicked with a null view, so only the position and id pick the video.
            list.performItemClick(null, i, i);
            HelpButtonsTest.assertOpensPlayer(activity, videos[i]);
        }
    }
}
