// Stands in for Android's media provider (authority "media", MediaStore), which Robolectric lacks:
// one SQLite table of the media files found on external storage, as the system scanner keeps it.
package com.alvovan.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.alvovan.ffmpeg.NativeWrapper;
import com.alvovan.videokit.AVInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers content://media/VOLUME/video|audio|images/media[/ID] and content://media/VOLUME/file[/ID]
 * over one "files" table, each kind being the rows of its media type. Before each query the table
 * is brought in line with external storage, as the system scanner would: new or changed media
 * files are indexed (folders with a .nomedia file, hidden ones and apps' own are skipped) and
 * rows whose file is gone are dropped. So a file handed to MediaScannerConnection.scanFile is
 * found by the next query. Other media URIs (thumbnails, album art, the scanner URI) get no
 * answer.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "m4v", "3gp", "3g2", "mkv", "webm", "avi",
            "mov", "flv", "mpg", "mpeg", "vob", "wmv", "ts"};
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "amr", "ogg", "oga",
            "flac", "wma", "opus"};
    /**
     * Mime type kinds by media type.
     */
    private static final String[] KINDS = {null, "image", "audio", "video"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * Stores made so far in this process (Robolectric makes one for each test). Each starts its ids
     * after those of the earlier ones, as a device's store never gives an id twice, so the app's
     * caches kept by id (AVInfoCache, AudioLibrary) don't take an earlier test's file for a new one.
     */
    private static int stores = 0;

    private SQLiteDatabase db = null;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, mime_type TEXT, media_type INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, duration INTEGER,"
                + " orientation INTEGER DEFAULT 0, description TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, album TEXT, artist TEXT, album_id INTEGER)");
        db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('" + TABLE + "', " + (stores++ * 100000L) + ")");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String where = where(uri);
        if (where == null) {
            return null;
        }
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        builder.appendWhere(where);
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // runs the query now, as ContentResolver.query does on a device, not at the first read
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> segments = uri.getPathSegments();
        String where = where(uri);
        if (where == null || segments.size() > 3 || values == null || !values.containsKey("_data")) {
            return null;
        }
        ContentValues row = describe(new File(values.getAsString("_data")));
        if (segments.size() == 3) {
            row.put("media_type", mediaType(segments.get(1)));
        }
        row.putAll(values);
        long id = db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri);
        if (where == null) {
            return 0;
        }
        int count = db.update(TABLE, values, and(where, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri);
        if (where == null) {
            return 0;
        }
        int count = db.delete(TABLE, and(where, selection), selectionArgs);
        notifyChange(uri);
        return count;
    }

    /**
     * The mime type of the item, or the kind of the list.
     */
    @Override
    public synchronized String getType(Uri uri) {
        String where = where(uri);
        if (where == null) {
            return null;
        }
        if (uri.getPathSegments().size() <= 3) {
            return "vnd.android.cursor.dir/" + uri.getPathSegments().get(1);
        }
        return column(where, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String where = where(uri);
        String path = (where == null) ? null : column(where, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The rows the URI names as an SQL condition, or null for a URI this provider doesn't answer.
     */
    private static String where(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String where;
        int idIndex;
        if (segments.size() >= 2 && segments.get(1).equals("file")) {
            where = "1";
            idIndex = 2;
        } else if (segments.size() >= 3 && mediaType(segments.get(1)) > 0 && segments.get(2).equals("media")) {
            where = "media_type=" + mediaType(segments.get(1));
            idIndex = 3;
        } else {
            return null;
        }
        if (segments.size() == idIndex + 1) {
            where += " AND _id=" + ContentUris.parseId(uri);
        } else if (segments.size() > idIndex + 1) {
            return null;
        }
        return where;
    }

    private static int mediaType(String kind) {
        if (kind.equals("images")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (kind.equals("audio")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (kind.equals("video")) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return 0;
    }

    private static String and(String where, String selection) {
        return (selection == null || selection.isEmpty()) ? where : where + " AND (" + selection + ")";
    }

    private String column(String where, String column) {
        Cursor cursor = db.query(TABLE, new String[] {column}, where, null, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Brings the table in line with external storage.
     */
    private void scan() {
        Map<String, Long> indexed = new HashMap<>();
        Cursor cursor = db.query(TABLE, new String[] {"_data", "date_modified"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            indexed.put(cursor.getString(0), cursor.getLong(1));
        }
        cursor.close();
        scanFolder(Environment.getExternalStorageDirectory(), getContext().getExternalCacheDir(), indexed);
        // what is left was not found again
        for (String path : indexed.keySet()) {
            if (!new File(path).exists()) {
                db.delete(TABLE, "_data=?", new String[] {path});
            }
        }
    }

    /**
     * Apps' own folders (Android/data..., and the app's external cache, which Robolectric keeps
     * elsewhere) are not media.
     */
    private void scanFolder(File folder, File cacheFolder, Map<String, Long> indexed) {
        File[] files = folder.listFiles();
        File root = Environment.getExternalStorageDirectory();
        if (files == null || new File(folder, ".nomedia").exists() || folder.equals(cacheFolder)
                || folder.equals(new File(root, "Android"))) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanFolder(file, cacheFolder, indexed);
                continue;
            }
            String path = file.getAbsolutePath();
            Long dateModified = indexed.remove(path);
            if (dateModified != null && dateModified >= file.lastModified() / 1000L) {
                continue;
            }
            ContentValues row = describe(file);
            if (row.getAsInteger("media_type") == 0) {
                continue;
            }
            if (dateModified == null) {
                db.insert(TABLE, null, row);
            } else {
                row.remove("date_added");
                row.remove("title");
                db.update(TABLE, row, "_data=?", new String[] {path});
            }
        }
    }

    /**
     * The columns the scanner fills for a file.
     */
    private static ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
        int mediaType = 0;
        if (contains(VIDEO_EXTENSIONS, extension)) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (contains(AUDIO_EXTENSIONS, extension)) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        } else if (contains(IMAGE_EXTENSIONS, extension)) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", (dot < 0) ? name : name.substring(0, dot));
        row.put("_size", file.length());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null && mediaType != 0) {
            // e.g. "video/mp4"; Robolectric's MimeTypeMap knows no extension
            mimeType = KINDS[mediaType] + "/" + extension;
        }
        row.put("mime_type", mimeType);
        row.put("media_type", mediaType);
        row.put("date_added", System.currentTimeMillis() / 1000L);
        row.put("date_modified", file.lastModified() / 1000L);
        File folder = file.getParentFile();
        if (folder != null) {
            row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", folder.getName());
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
            AVInfo info = file.isFile() ? NativeWrapper.getInstance().getAvInfo(file.getAbsolutePath()) : null;
            row.put("duration", (info != null) ? info.m_Duration : 0);
        }
        return row;
    }

    private static boolean contains(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
