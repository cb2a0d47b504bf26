/*
 * Checks that help buttons in the main screen's menus and in the picture guide popup start the
 * video player with the right id. Each help click first shows a confirmation dialog, which
 * clickYes accepts; then assertOpensPlayer takes the next started activity, checks its class and
 * id extra, builds that player and checks the page its WebView loaded. assertOpensPlayer is public
 * and static so HelpListActivityTest can use the same check.
 */
package com.miratia.drawingboard.menu.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.drawingtool.canvas.PictureGuidePopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpButtonsTest {

    @Before
    @After
    public void reset() {
        TestSupport.resetSingletons();
    }

    /** The next activity started from the screen is the player for the video, and the player loads its page. */
    public static void assertOpensPlayer(Activity from, String videoId) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks
        // exactly one start and the next call sees the following one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getStringExtra(YoutubePlayerActivity.BUNDLE_ARG_VIDEO_ID));
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        WebView webView = player.findViewById(R.id.activity_youtube_player_webview);
        // The loaded URL must be the fixed watch-page prefix followed by the video id.
        assertEquals("https://www.youtube.com/watch?v=" + videoId, shadowOf(webView).getLastLoadedUrl());
    }

    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling briefly after accepting lets the start the dialog triggers run before the intent
        // is read.
        TestSupport.idle(10);
    }

    private static void openMenu(Activity activity, int buttonId) {
        // Time is idled before and after the click so the menu is ready to respond and has opened
        // before the next lookup.
        TestSupport.idle(600);
        activity.findViewById(buttonId).performClick();
        TestSupport.idle(100);
    }

    @Test
    public void helpButtonsOpenThePlayerWithTheirVideo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menus are used only after the intro view has gone.
        TestSupport.waitFor(() -> activity.findViewById(R.id.activity_main_intro).getVisibility() == View.GONE);

        openMenu(activity, R.id.view_shortcut_menu_btn_tool);
        int[] toolHelp = {R.id.view_tool_menu_btn_help_pen_toggle, R.id.view_tool_menu_btn_help_pen_tool,
                R.id.view_tool_menu_btn_help_ruler, R.id.view_tool_menu_btn_help_cut, R.id.view_tool_menu_btn_help_copy};
        String[] toolVideos = {"MknGV-xiQec", "VZO-1fBMD5E", "CI4U7bZNA28", "1VjrLLiJGzM", "HeEGom7wr4Q"};
        // Each tool help button maps by index to the video id at the same position.
        for (int i = 0; i < toolHelp.length; i++) {
            activity.findViewById(toolHelp[i]).performClick();
            clickYes();
            assertOpensPlayer(activity, toolVideos[i]);
        }
        String[] cursorVideos = {"ETIrftwuRgc", "ZveDJ2-3gG0"};
        // Cursor help asks for confirmation and then shows a list of types; item 0 and item 1 each
        // open their own video.
        for (int type = 0; type < 2; type++) {
            activity.findViewById(R.id.view_tool_menu_btn_help_cursor).performClick();
            clickYes();
            ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            types.performItemClick(types.getChildAt(type), type, type);
            assertOpensPlayer(activity, cursorVideos[type]);
        }
        activity.findViewById(R.id.view_tool_menu_btn_help_pen_only).performClick();
        // The pen-only help button starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        openMenu(activity, R.id.view_shortcut_menu_btn_camera);
        openMenu(activity, R.id.view_select_camera_menu_btn_help);
        clickYes();
        assertOpensPlayer(activity, "Moyaoy-IL-Y");
        openMenu(activity, R.id.view_select_camera_menu_btn_help_add_text);
        clickYes();
        assertOpensPlayer(activity, "giJYlplol74");
    }

    @Test
    public void pictureGuideOpensThePlayerAndRemembersTheTickedBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PictureGuidePopup popup = new PictureGuidePopup(activity);
        popup.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Ticking the box before accepting must store true under PREF_KEY_IS_SHOWN_PICTURE_GUIDE
        // as well as opening the video.
        dialog.findViewById(R.id.popup_picture_guide_view_area_checkbox).performClick();
        clickYes();
        assertOpensPlayer(activity, "Moyaoy-IL-Y");
        assertTrue(SharedPreferencesManager.getsInstance(activity).getBooleanValue("PREF_KEY_IS_SHOWN_PICTURE_GUIDE"));
    }
}
