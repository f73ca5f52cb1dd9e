/*
 * Shows the app's bundled photos as a grid and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square thumbnails from the display and attaches PhotoAdapter. Each
 * cell's context menu adds items whose group id picks the action (1 wallpaper, 3 share) and whose
 * item id is the adapter position. The wallpaper action may wait on a storage permission request,
 * keeping the position in pendingItemId until onRequestPermissionsResult. applyWallpaper then
 * copies the asset into public Pictures, registers it with MediaStore and offers it to a "set as"
 * chooser. wallpaperSetPending is shared with a receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.talralor.wallpaper.uut;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery130152 extends AndromoActivity {

    /**
     * Shared by every instance; used only by isParentReachable to decide whether up navigation is
     * offered.
     */
    private static AndromoActivity.NavigationHelper helper = new AndromoActivity.NavigationHelper();
    /**
     * Adapter position of the photo picked for wallpaper, kept so it survives the asynchronous
     * permission request and its result callback.
     */
    private int pendingItemId;
    /**
     * Set to 2 before the rationale dialog asks for permission, so the result arrives in the case
     * 2 branch of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet read; onCreate fills it from Prefs on first creation.
     */
    int adPlacement;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int unusedIndex;

    /**
     * Fixed at construction; gates the wallpaper menu item, its handling and applyWallpaper
     * itself.
     */
    private boolean canSetWallpaper;
    private boolean canShare;
    /**
     * True while a direct WallpaperManager.setStream call is under way; the receiver reads it to
     * decide whether to show the success toast, then clears it.
     */
    private boolean wallpaperSetPending;
    private final BroadcastReceiver wallpaperChangedReceiver;
    PhotoAdapter adapter;
    /**
     * Zero until onCreate computes it; holders created afterwards use it for their square
     * thumbnail size.
     */
    private int thumbnailSize;
    private int columnCount;
    /**
     * 1 selects a grid with spacing, 0 a vertical list; the constructor sets 1.
     */
    private int layoutType;

    public Gallery130152() {
        this.adPlacement = -1;
        this.unusedIndex = -1;
        this.canSetWallpaper = !DeviceFlags.isRestricted();
        this.canShare = true;
        this.wallpaperSetPending = false;
        this.wallpaperChangedReceiver = new WallpaperChangeReceiver();
        this.thumbnailSize = 0;
        this.columnCount = 0;
        this.layoutType = 1;
    }

    private Uri copyAssetToPictures(final int position, final boolean asWallpaper) {
        File file;
        while (true) {
            final String assetPath = this.getAssetPath(position);
            if (assetPath == "") {
                break;
            }

            final Uri assetUri = Uri.parse(assetPath);
            if (assetUri == null) {
                break;
            }

            final String lastPathSegment = assetUri.getLastPathSegment();
            // The extension keeps its leading dot, so "photo.png" gives ".png".
            String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            String baseName = "image";
            // When asWallpaper is true the file is saved under the base name "wallpaper". Otherwise
            // the asset's own file name is used as the base.
            if (!asWallpaper) {
                if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                    baseName = lastPathSegment;
                } else {
                    extension = ".jpg";
                }
            } else if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                // With asWallpaper true, an asset "x/photo.png" is saved as "wallpaper.png", or
                // "wallpaper1.png" and so on when that name is taken.
                baseName = "wallpaper";
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            } else {
                extension = ".jpg";
                baseName = "wallpaper";
            }
            File publicDirectory;
            // From API 8 the platform's public Pictures directory is used; older builds assemble
            // the same folder by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                publicDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Teen HD Wallpaper");
            }
            else {
                publicDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Teen HD Wallpaper");
            }
            if (!publicDirectory.exists()) {
                // If the directory cannot be made, opening the output file fails and the
                // IOException branch below deletes the file and returns null.
                publicDirectory.mkdirs();
            }
            final String absolutePath = publicDirectory.getAbsolutePath();
            String uniqueFilePath = null;
            if (absolutePath != null) {
                uniqueFilePath = uniqueFilePath(absolutePath, baseName, extension);
            }

            Uri fileUri;
            if (uniqueFilePath != null) {
                fileUri = Uri.parse(uniqueFilePath);
            }
            else {
                fileUri = null;
            }
            if (fileUri != null) {
                file = new File(fileUri.getPath());
            }
            else {
                file = null;
            }
            if (file != null) {
                try {
                    // AssetManager.openFd throws for an asset stored compressed in the package;
                    // that lands in the catch like any other copy failure.
                    copyStream(this.getResources().getAssets().openFd(assetPath), file);
                    // Asks the media scanner to index the new file so gallery apps can list it.
                    this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                    return fileUri;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    // Removes a partly written copy so no broken image stays behind and its name
                    // is free for the next attempt.
                    file.delete();
                    return null;
                }
            }
            return fileUri;
        }
        return null;
    }

    /**
     * Maps an adapter position to the asset path of its full-size photo, or "" when that entry of
     * the array is empty.
     */
    private String getAssetPath(final int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery130152_photo_files);
        // position must be a valid index into the photo_files array. It is an adapter position, so
        // this array must list the photos in the same order as the index array the adapter shows.
        if (photoFiles[position] != "") {
            return "Gallery130152/gallery_751077_578290_130152/" + photoFiles[position];
        }
        return "";
    }

    // Appends an increasing number to the name until no file with that name exists
    private static String uniqueFilePath(final String parent, final String baseName, final String extension) {
        String name = baseName + extension;
        File file = new File(parent, name);
        // Numbers start at 1. Example: with "wallpaper.jpg" and "wallpaper1.jpg" present, the loop
        // tries "wallpaper1.jpg", then returns "wallpaper2.jpg".
        for (int n = 0; file.exists(); file = new File(parent, name)) {
            name = baseName + ++n + extension;
        }
        return "file://" + parent + File.separator + name;
    }

    /**
     * Copies the asset's bytes into the file in 8 KB chunks until read returns -1, closing both
     * streams in finally. Any IOException is printed and rethrown so the caller can delete the
     * file.
     */
    private static void copyStream(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            final byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Only the bytes actually read are written, because the last chunk is usually
                // shorter than the buffer.
                bufferedOutputStream.write(buffer, 0, read);
            }
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            throw ex2;

        }
        finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Sets the photo at this position as wallpaper. Old platforms without stream support get it
     * directly from the asset stream. Otherwise the photo is copied to storage, exposed through a
     * MediaStore content URI and handed to a "set as" chooser, with a wallpaper picker or a direct
     * set as fallbacks.
     */
    private void applyWallpaper(final int position) {
        if (this.canSetWallpaper) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasStreamSupport()) {
                final String assetPath = this.getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before the call so the receiver finds it when the WALLPAPER_CHANGED
                        // broadcast comes; cleared again on failure so no success toast follows.
                        this.wallpaperSetPending = true;
                        final InputStream stream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (!this.canSetWallpaper) {
                return;
            }
            final String assetPath = this.getAssetPath(position);
            if (assetPath == "") {
                return;
            }
            // canSetWallpaper is true at this point, so the copy is always named from "wallpaper".
            final Uri copyUri = this.copyAssetToPictures(position, this.canSetWallpaper);
            if (copyUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            final File file = new File(copyUri.getPath());
            final String absolutePath = file.getAbsolutePath();
            // Looks for a MediaStore row whose _data column is this file's path. If one exists its
            // _id gives the content URI; otherwise, when the file exists, a new row is inserted
            // for it.
            final Cursor query = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    "_id"
            }, "_data=? ", new String[] {
                    absolutePath
            }, null);
            Uri uri = null;
            if (query != null && query.moveToFirst()) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(query.getInt(query.getColumnIndex("_id"))));
            }
            else if (file.exists()) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            if (query != null) {
                query.close();
            }
            // Without a content URI there is nothing to hand to another app, so the method ends
            // silently.
            if (uri == null) {
                return;
            }
            // ATTACH_DATA asks other apps to use the image somewhere, such as a wallpaper or
            // contact photo; the chooser lets the user pick which.
            final Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // The receiving app is granted access so it can open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
            // The chooser starts in a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivityTitleForAnalytics();
            try {
                this.startActivity(chooser);
            }
            catch (ActivityNotFoundException ex2) {
                // No app accepted the chooser: open the system wallpaper picker if present,
                // otherwise set the asset directly as on old platforms.
                if (WallpaperHelper.hasWallpaperPicker()) {
                    WallpaperHelper.openWallpaperPicker(this);
                    return;
                }
                try {
                    if (assetPath != "") {
                        try {
                            this.wallpaperSetPending = true;
                            final InputStream stream = this.getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(stream);
                            }
                            finally {
                                stream.close();
                            }
                            this.getActivityTitleForAnalytics();
                        }
                        catch (IOException ex3) {
                            this.wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                catch (NullPointerException ex4) {}
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery130152_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Type label this screen reports to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation is offered only when the shared helper says this activity can reach its
        // parent in the "material" style.
        return Gallery130152.helper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        final int itemId = menuItem.getItemId();
        // The menu was built while the holder had no adapter position, so there is no photo to act
        // on.
        if (itemId == RecyclerView.NO_POSITION) {
            handled = super.onContextItemSelected(menuItem);
        }
        else {
            // Group 1 sets wallpaper, group 3 shares, group 2 is accepted but does nothing; other
            // groups go to the superclass.
            switch (menuItem.getGroupId()) {
                default: {
                    handled = super.onContextItemSelected(menuItem);
                    break;
                }
                case 1: {
                    if (!this.canSetWallpaper) {
                        break;
                    }
                    // Both values are stored before any asynchronous step, so the dialog button
                    // and the permission result can use them later.
                    this.permissionRequestCode = 2;
                    this.pendingItemId = itemId;
                    // Once storage permission is held, the wallpaper is applied straight away.
                    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            // Explain why storage access is needed, then ask again on the positive button
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(this.getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialogInterface, final int which) {
                                    switch (which) {
                                        // Any other button leaves the permission unrequested.
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery130152.this, new String[] {
                                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                                            }, Gallery130152.this.permissionRequestCode);
                                            break;
                                        }
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialogInterface, final int which) {
                                    switch (which) {
                                        // This listener only reacts to BUTTON_POSITIVE, so
                                        // choosing cancel closes the dialog without asking for
                                        // permission.
                                        case DialogInterface.BUTTON_POSITIVE: {
                                            ActivityCompat.requestPermissions(Gallery130152.this, new String[] {
                                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                                            }, Gallery130152.this.permissionRequestCode);
                                            break;
                                        }
                                    }
                                }
                            }).create().show();
                            break;
                        }
                        // No rationale is due, as on a first request or after "don't ask again",
                        // so the permission is requested directly with code 2.
                        ActivityCompat.requestPermissions(this, new String[] {
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, 2);
                        break;
                    }
                    this.applyWallpaper(this.pendingItemId);
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (!this.canShare) {
                        break;
                    }
                    // Shares the full-size asset through a SEND chooser; an empty asset path
                    // leaves intent null and nothing starts.
                    Intent intent = null;
                    if (this.canShare) {
                        final Intent sendIntent = new Intent("android.intent.action.SEND");
                        sendIntent.setType("image/jpeg");
                        final String assetPath = this.getAssetPath(itemId);
                        if (assetPath != "") {
                            // The asset path is appended to the provider's authority URI, so the
                            // receiving app reads the image through that content provider rather
                            // than a file.
                            sendIntent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.talralor.wallpaper.uut.provider.FileAssetProvider/" + assetPath));
                            intent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        this.startActivity(intent);
                        break;
                    }
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        super.onCreate(bundle);
        this.registerReceiver(this.wallpaperChangedReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        if (this.adPlacement == -1) {
            this.adPlacement = Prefs.getAdPlacement(this);
        }
        this.setToolbarTitle(R.string.Gallery130152_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
            // The smaller third of the display sets a first size, columns are rounded up to fill
            // the width, and the size is then spread evenly. Example: a 1000 by 1920 display gives
            // min(333, 640) = 333; 1000 / 333 = 3, which is below 3.003, so 4 columns of 250
            // pixels.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Comparing the integer result with the exact quotient rounds the column count up when
            // the width does not divide evenly.
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                ++this.columnCount;
            }
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutType is 1 from the constructor, so the grid branch is the one taken.
            switch (this.layoutType) {
                default: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 0: {
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                }
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this);
            if (this.layoutType == 1) {
                // Spacing between cells is added only for the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        AdHelper.loadBanner(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered after the superclass has run its own teardown.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request code 2 is handled here; an empty grantResults, as when the request is
        // cancelled, or a denial leaves the wallpaper unset.
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 2: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                // Uses the position saved before the request, since the result callback carries no
                // photo information.
                this.applyWallpaper(this.pendingItemId);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }


    /**
     * Binds one cell per entry of the photo index array, loading thumbnails through the shared
     * ImageLoader and creating holders that open the detail screen or build the context menu.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private Context context;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader;



        String[] photoIndexFiles;
        int photoIndexArrayRes;
        Resources resources;



        /**
         * Reads the index file array once here, so getItemCount and onBindViewHolder both use this
         * fixed copy.
         */
        public PhotoAdapter(final Context context) {
            photoIndexArrayRes = R.array.Gallery130152_photo_index_files;
            resources = Gallery130152.this.getResources();
            photoIndexFiles = resources.getStringArray(photoIndexArrayRes);

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoIndexFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
                final PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
                if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                    // The path goes into the view's tag while a load is outstanding; when the
                    // loader returns a drawable at once it is shown and the tag is cleared.
                    final String path = "Gallery130152/gallery_751077_578290_130152/" + photoIndexFiles[position];
                    final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(photoViewHolder.thumbnail, path);
                    photoViewHolder.thumbnail.setTag(path);
                    final BitmapDrawable drawable = this.imageLoader.load(path, imageLoadCallback);
                    if (drawable != null) {
                        photoViewHolder.thumbnail.setImageDrawable(drawable);
                        photoViewHolder.thumbnail.setTag(null);
                    }
                }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated with attachToRoot false, as RecyclerView attaches item views itself.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;

            /**
             * Clicks always open the detail screen; the context menu listener is set only when at
             * least one menu action is allowed.
             */
            public PhotoViewHolder(final View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                if (Gallery130152.this.canSetWallpaper || Gallery130152.this.canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Gives each thumbnail the square size computed in onCreate, so the grid
                    // columns fill the display width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery130152.this.thumbnailSize, Gallery130152.this.thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                // The detail activity is found by class name and told which photo through the
                // "index_position" extra; if the class cannot be loaded, the click does nothing.
                final int adapterPosition = this.getAdapterPosition();
                try {
                    final Class<?> detailClass = Class.forName("com.talralor.wallpaper.uut.Gallery130152_Content");
                    final Intent intent = new Intent(Gallery130152.this, detailClass);
                    // CLEAR_TOP reuses an existing detail activity in the task instead of stacking
                    // another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", adapterPosition);
                    DetailNavigator.open(Gallery130152.this, intent);
                }
                catch (ClassNotFoundException ex) {}
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The adapter position becomes the menu item id, so a holder without a position
                // yields NO_POSITION, which onContextItemSelected leaves to the superclass.
                final int adapterPosition = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery130152.this.canSetWallpaper) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery130152.this.canShare) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Shows the success toast only for wallpaper changes started by a direct setStream call in
     * this activity; other changes, including those made through the chooser, leave the flag false
     * and show nothing.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
