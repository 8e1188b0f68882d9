/*
 * Checks the launcher: the storage permission request, album loading once access is granted, the
 * screens its buttons open, the grid of other apps, the exit dialog and the settings link.
 * launch() builds the screen and drops the activities it started while being created, so
 * clickOpens reports only what a click started, or null when nothing was.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import unnamed.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Order matters: assertArrayEquals compares the requested permissions in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // StandInServer is started before every test, ahead of any launcher being built.
        StandInServer.start();
    }

    LOUNCH_Activity launch() {
        LOUNCH_Activity screen = Robolectric.buildActivity(LOUNCH_Activity.class).setup().get();
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    String clickOpens(LOUNCH_Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void asksForStorageThenLoadsAlbumsAndOpensScreens() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // One DCIM image, so that a load after access is granted yields exactly one album.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        LOUNCH_Activity screen = launch();
        assertArrayEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertTrue(app.albums.isEmpty());
        // Before access is granted, no albums are loaded and btnStart opens nothing.
        assertNull(clickOpens(screen, R.id.btnStart));

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not deliver the callback, so it is called directly: request code 1,
        // with 0 (PERMISSION_GRANTED) for both permissions.
        screen.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        assertEquals(1, app.albums.size());
        assertEquals(IMG_SelectionActivity.class.getName(), clickOpens(screen, R.id.btnStart));
        // btnStart leaves isCollage false, and btn_collage sets it to true.
        assertFalse(LOUNCH_Activity.isCollage);
        assertEquals(IMG_SelectionActivity.class.getName(), clickOpens(screen, R.id.btn_collage));
        assertTrue(LOUNCH_Activity.isCollage);
        assertEquals(VID_AlbumActivity.class.getName(), clickOpens(screen, R.id.btnViewAlbum));
    }

    // The stand-in's list: two other apps of the account, this app itself, one of another account.
    @Test
    public void gridShowsTheAccountsOtherAppsAndOpensTheirStorePage() throws Exception {
        LOUNCH_Activity screen = launch();
        // Polls up to 1000 times, idling the looper and sleeping 10 ms each time (about ten
        // seconds at most), because the adapter appears only after work outside the main looper
        // finishes.
        for (int i = 0; i < 1000 && screen.adsList.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AppListAdapter adapter = (AppListAdapter) screen.adsList.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // The holder is created and bound by hand at position 1, without waiting for layout.
        AppListAdapter.Holder holder = adapter.createViewHolder(screen.adsList, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("com.example.studio.music", holder.name.getText().toString());
        holder.itemView.performClick();
        // Clicking a row opens that package's details page through a market URI.
        assertEquals(Uri.parse("market://details?id=com.example.studio.music"), shadowOf(screen).getNextStartedActivity().getData());
        assertEquals("com.example.studio.cards", screen.apps.get(0).packageName);
    }

    @Test
    public void backShowsExitDialogWhoseExitClosesTheApp() {
        LOUNCH_Activity screen = launch();
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(screen.isFinishing());
        // After the positive button, idling runs the posted work, and the launcher finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsOpensThePrivacyPolicy() {
        // The static URL is set before launching, and the browser intent must carry exactly this
        // URL with ACTION_VIEW.
        SPLASH_Activity.privacyPolicyUrl = "https://adserver.example/privacy.html";
        shadowOf(app).grantPermissions(STORAGE);
        LOUNCH_Activity screen = launch();
        screen.findViewById(R.id.seeting_activity).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        SeetingActivity settings = Robolectric.buildActivity(SeetingActivity.class, intent).setup().get();
        settings.findViewById(R.id.privacy_policy).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(SPLASH_Activity.privacyPolicyUrl), browser.getData());
    }
}
