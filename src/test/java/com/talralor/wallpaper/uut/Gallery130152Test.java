/*
 * Robolectric tests that drive the gallery from its launcher entry. They cover the title and
 * thumbnails, tapping into the full photo and going Up, the long-press menu's share and wallpaper
 * actions, and the storage-permission flow. Helpers read expected bytes and bitmaps from the
 * gallery's asset folder, wait for ImageLoader's background decodes, and create MediaStore rows
 * because no media scanner runs. Expected values come from resource arrays and strings, so the
 * tests follow the packaged resources.
 */
package com.talralor.wallpaper.uut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Gallery130152Test {

    private static final String FOLDER = "Gallery130152/gallery_751077_578290_130152/";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final Context context = RuntimeEnvironment.getApplication();

    private static Gallery130152 launchGallery() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Fails unless the launcher intent resolves to Gallery130152, so the manifest must make it
        // the entry point.
        final String name = context.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(Gallery130152.class.getName(), name);
        // setup takes the activity through create, start and resume to visible, so its views exist
        // before a test inspects them.
        return Robolectric.buildActivity(Gallery130152.class, launcher).setup().get();
    }

    private String[] array(final int id) {
        return this.context.getResources().getStringArray(id);
    }

    private byte[] assetBytes(final String name) throws IOException {
        try (InputStream in = this.context.getAssets().open(FOLDER + name)) {
            // Raw bytes, for checking copies and provider streams byte for byte.
            return in.readAllBytes();
        }
    }

    private Bitmap assetBitmap(final String name) throws IOException {
        try (InputStream in = this.context.getAssets().open(FOLDER + name)) {
            // Decoded pixels, for sameAs comparisons with what a view shows.
            return BitmapFactory.decodeStream(in);
        }
    }

    // Waits for the loader's background decoding, then runs what it posted to the main thread.
    private static Bitmap awaitBitmap(final ImageView view) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 s; if the drawable is still null afterwards,
        // the cast below throws and the test fails.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            // Idling the main looper runs the runnable ImageLoader posted, which is what sets the
            // drawable.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static AlertDialog longPress(final Gallery130152 activity, final int position) {
        activity.recyclerView.getChildAt(position).performLongClick();
        // The long press is expected to show an AlertDialog, and the latest shown dialog is taken
        // as that menu.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> menuItems(final AlertDialog menu) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static File picturesFile(final String name) {
        // Where wallpaper copies are expected to land, in a folder under the public Pictures
        // directory.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teen HD Wallpaper"), name);
    }

    // Stands in for the media scanner, which doesn't run here: gives the file's path a MediaStore row.
    private Uri scanned(final File file) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The insert yields the row URI; the file path is then written to that row by a separate
        // update.
        final Uri row = this.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        this.context.getContentResolver().update(row, values, null, null);
        return row;
    }

    @Test
    public void galleryShowsTitleAndEachThumbnail() throws Exception {
        final Gallery130152 activity = launchGallery();
        final ActionBar bar = activity.getSupportActionBar();
        assertEquals(activity.getString(R.string.Gallery130152_activity_title), bar.getTitle());
        // The gallery is top-level, so its Up arrow must be off.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        final String[] thumbnails = this.array(R.array.Gallery130152_photo_index_files);
        // Every thumbnail must have a laid-out cell, so the child count equals the thumbnail
        // array's length.
        assertEquals(thumbnails.length, activity.recyclerView.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            final ImageView cell = activity.recyclerView.getChildAt(i).findViewById(R.id.thumbnail);
            // Each cell must show exactly the pixels of its own thumbnail asset, in array order.
            assertTrue(thumbnails[i], awaitBitmap(cell).sameAs(this.assetBitmap(thumbnails[i])));
        }
    }

    @Test
    public void tapOpensFullPhotoWithUpToGallery() throws Exception {
        final Gallery130152 activity = launchGallery();
        activity.recyclerView.getChildAt(1).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery130152_Content.class.getName(), started.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from position 0.
        assertEquals(1, started.getIntExtra("index_position", -1));

        // Builds the detail screen from the very intent the tap produced.
        final Gallery130152_Content content = Robolectric.buildActivity(Gallery130152_Content.class, started).setup().get();
        final Bitmap shown = awaitBitmap(content.findViewById(R.id.photo));
        // Position 1 must show the second full-size photo, not its thumbnail.
        assertTrue(shown.sameAs(this.assetBitmap(this.array(R.array.Gallery130152_photo_files)[1])));
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(content).clickMenuItem(android.R.id.home);
        // Up must lead back to the gallery, so activity_000_classes has to list Gallery130152
        // before any other class except the detail screen itself.
        assertEquals(Gallery130152.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareServesThePhotoThroughTheProvider() throws Exception {
        final Gallery130152 activity = launchGallery();
        final AlertDialog menu = longPress(activity, 1);
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        // Order matters: item 0 is wallpaper and item 1 is share, and the later clicks rely on it.
        assertEquals(Arrays.asList(activity.getString(R.string.photo_context_menu_wallpaper), activity.getString(R.string.photo_context_menu_share)), menuItems(menu));
        shadowOf(menu).clickOnItem(1);

        // The started activity is a chooser that wraps the real SEND intent in EXTRA_INTENT.
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading goes through the content resolver, so the URI must resolve to a provider that
        // serves the asset's exact bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(this.assetBytes(this.array(R.array.Gallery130152_photo_files)[1]), in.readAllBytes());
        }
    }

    @Test
    public void restrictedDeviceMenuHoldsShareAlone() {
        // Makes DeviceFlags.isRestricted return true for this test.
        ShadowBuild.setManufacturer("Amazon");
        final AlertDialog menu = longPress(launchGallery(), 1);
        // On a restricted device the wallpaper entry is expected to be dropped, leaving share
        // alone.
        assertEquals(Arrays.asList(this.context.getString(R.string.photo_context_menu_share)), menuItems(menu));
    }

    @Test
    public void setAsWallpaperCopiesPhotoAndOffersItsMediaStoreRow() throws Exception {
        // Granted up front, so choosing wallpaper goes straight to the copy without any permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final Gallery130152 activity = launchGallery();
        final File first = picturesFile("wallpaper.jpg");
        // The row must exist before the copy because the chooser is expected to carry this row's
        // URI.
        final Uri row = this.scanned(first);

        shadowOf(longPress(activity, 1)).clickOnItem(0);
        // The copy must hold the asset's exact bytes.
        assertArrayEquals(this.assetBytes(this.array(R.array.Gallery130152_photo_files)[1]), Files.readAllBytes(first.toPath()));
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(row, attach.getData());

        final File second = picturesFile("wallpaper1.jpg");
        // With wallpaper.jpg already present, the second copy is expected under the name
        // wallpaper1.jpg.
        this.scanned(second);
        shadowOf(longPress(activity, 1)).clickOnItem(0);
        assertTrue(second.exists());
    }

    @Test
    public void rationaleDialogOkRequestsStoragePermission() {
        final Gallery130152 activity = launchGallery();
        // Permission is not granted and a rationale is called for, so the first click must show an
        // explanation instead of asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        shadowOf(longPress(activity, 1)).clickOnItem(0);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        final android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 2 is the one the result handler tested below responds to.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] { STORAGE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void permissionResultAppliesWallpaperOnlyWhenGranted() {
        final Gallery130152 activity = launchGallery();
        shadowOf(longPress(activity, 1)).clickOnItem(0);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        final File copy = picturesFile("wallpaper.jpg");

        // Neither a denial nor an empty result, as after an interrupted request, may create the
        // copy.
        activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertTrue(!copy.exists());
        // Gives the copy's path a MediaStore row before granting, as in the earlier wallpaper
        // test.
        this.scanned(copy);
        // Only a granted result for code 2 leads to the file being written.
        activity.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(copy.exists());
    }
}
