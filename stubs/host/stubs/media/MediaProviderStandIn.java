// Stands in for Android's media provider (MediaStore, authority "media"): SQLite tables and views whose columns are
// MediaStore's, filled by indexing the audio files of a folder (tags read with jaudiotagger). Answers Audio.Media,
// Audio.Albums, Audio.Artists (and Artists.Albums), Audio.Playlists, Playlists.Members, album art and the audio files.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProviderStandIn extends ContentProvider {

    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, date_modified, "
            + "title, title_key, artist, artist_id, artist_key, album, album_id, album_key, album_artist, composer, "
            + "genre, duration, track, year, is_music, is_podcast, is_ringtone, is_alarm, is_notification, bookmark";

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, "
                    + "mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT, title_key TEXT, "
                    + "artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, "
                    + "album_artist TEXT, composer TEXT, genre TEXT, duration INTEGER, track INTEGER, year INTEGER, "
                    + "is_music INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, "
                    + "is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, bookmark INTEGER)",
            "CREATE TABLE artist_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE album_names (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, "
                    + "date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, "
                    + "playlist_id INTEGER, play_order INTEGER)",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN "
                    + "DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN "
                    + "DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE VIEW album_info AS SELECT audio.album_id AS _id, audio.album_id AS album_id, album, album_key, "
                    + "MIN(year) AS minyear, MAX(year) AS maxyear, artist, artist_id, artist_key, COUNT(*) AS numsongs, "
                    + "album_art._data AS album_art FROM audio LEFT JOIN album_art ON audio.album_id = album_art.album_id "
                    + "WHERE is_music = 1 GROUP BY audio.album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, "
                    + "COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks "
                    + "FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW members AS SELECT " + AUDIO_COLUMNS + ", audio_playlists_map._id AS _id, audio_id, playlist_id, "
                    + "play_order FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id",
    };

    private static final String ARTIST_ALBUMS = "(SELECT album_info.*, COUNT(*) AS numsongs_by_artist FROM album_info "
            + "JOIN audio ON audio.album_id = album_info._id WHERE audio.artist_id = ? AND audio.is_music = 1 "
            + "GROUP BY album_info._id)";

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            ARTIST_ALBUMS_ID = 7, PLAYLISTS = 8, PLAYLIST_ID = 9, MEMBERS = 10, MEMBER_ID = 11, ALBUMART = 12,
            ALBUMART_ID = 13;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = MediaStore.AUTHORITY;
        MATCHER.addURI(a, "*/audio/media", MEDIA);
        MATCHER.addURI(a, "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI(a, "*/audio/albums", ALBUMS);
        MATCHER.addURI(a, "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(a, "*/audio/artists", ARTISTS);
        MATCHER.addURI(a, "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(a, "*/audio/artists/#/albums", ARTIST_ALBUMS_ID);
        MATCHER.addURI(a, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(a, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(a, "*/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(a, "*/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI(a, "*/audio/albumart", ALBUMART);
        MATCHER.addURI(a, "*/audio/albumart/#", ALBUMART_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) db.execSQL(sql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Indexes every audio file under folder (or the one file) that jaudiotagger reads; a file indexed before is re-read. */
    public void scan(File folder) {
        File[] files = folder.isDirectory() ? folder.listFiles() : new File[]{folder};
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) scan(f);
            else index(f, new ContentValues());
        }
    }

    /** The row id of an indexed file, or -1. */
    public long idOf(File file) {
        return longFor("SELECT _id FROM audio WHERE _data = ?", file.getAbsolutePath());
    }

    /** The embedded picture of an audio file, or null. */
    public static byte[] embeddedPicture(File file) {
        try {
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork art = tag == null ? null : tag.getFirstArtwork();
            return art == null ? null : art.getBinaryData();
        } catch (Exception e) {
            return null;
        }
    }

    /** The duration of an audio file in milliseconds as jaudiotagger reads it, or -1. */
    public static long durationMs(File file) {
        try {
            return Math.round(AudioFileIO.read(file).getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri, false);
        return helper.getReadableDatabase().query(t.table, projection, t.where(selection), t.args(selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == MEDIA_ID ? stringFor("SELECT mime_type FROM audio WHERE _id = ?", uri.getLastPathSegment()) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        switch (MATCHER.match(uri)) {
            case MEDIA: {
                String path = v.getAsString(MediaStore.Audio.Media.DATA);
                long id = path == null ? -1 : index(new File(path), v);
                return id == -1 ? null : ContentUris.withAppendedId(uri, id);
            }
            case PLAYLISTS:
                if (!v.containsKey("date_added")) v.put("date_added", now);
                v.put("date_modified", now);
                return withId(uri, db.insert("playlists", null, v));
            case MEMBERS: {
                String playlist = uri.getPathSegments().get(3);
                v.put("playlist_id", Long.parseLong(playlist));
                if (!v.containsKey("play_order")) {
                    v.put("play_order", longFor("SELECT IFNULL(MAX(play_order) + 1, 0) FROM audio_playlists_map "
                            + "WHERE playlist_id = ?", playlist));
                }
                return withId(uri, db.insert("audio_playlists_map", null, v));
            }
            case ALBUMART: {
                long id = db.insertWithOnConflict("album_art", null, v, SQLiteDatabase.CONFLICT_REPLACE);
                return id == -1 ? null : ContentUris.withAppendedId(uri, v.getAsLong("album_id"));
            }
            default:
                throw new UnsupportedOperationException("insert " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        ContentValues v = new ContentValues(values);
        if (t.table.equals("audio")) derive(v);
        return helper.getWritableDatabase().update(t.table, v, t.where(selection), t.args(selectionArgs));
    }

    /** Deleting audio rows deletes their files too; deleted songs and playlists leave the playlists' members. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, true);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        if (t.table.equals("audio")) {
            try (Cursor c = db.query("audio", new String[]{"_data"}, t.where(selection), t.args(selectionArgs),
                    null, null, null)) {
                while (c.moveToNext()) paths.add(c.getString(0));
            }
        }
        int count = db.delete(t.table, t.where(selection), t.args(selectionArgs));
        for (String p : paths) if (p != null) new File(p).delete();
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = null;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                String path = stringFor("SELECT _data FROM audio WHERE _id = ?", uri.getLastPathSegment());
                if (path != null) file = new File(path);
                break;
            case ALBUMART_ID:
                file = albumArt(uri.getLastPathSegment());
                break;
        }
        if (file == null || !file.isFile()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The art file set for the album, else the embedded picture of its first track that has one, copied to a file. */
    private File albumArt(String albumId) {
        String set = stringFor("SELECT _data FROM album_art WHERE album_id = ?", albumId);
        if (set != null && new File(set).isFile()) return new File(set);
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT _data FROM audio WHERE album_id = ? "
                + "AND is_music = 1 ORDER BY track, _id", new String[]{albumId})) {
            while (c.moveToNext()) {
                byte[] picture = embeddedPicture(new File(c.getString(0)));
                if (picture == null) continue;
                File out = new File(getContext().getCacheDir(), "albumart/" + albumId);
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), picture);
                return out;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Reads the file's tags and header into a row (given values win) and inserts it, or updates the row already
     * indexed for that path. Returns the row id, or -1 for a file that is no audio when no values are given.
     */
    private long index(File file, ContentValues given) {
        ContentValues v = new ContentValues();
        if (!(file.isFile() && read(file, v)) && given.size() == 0) return -1;
        v.putAll(given);
        v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        derive(v);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = idOf(file);
        if (id == -1) return db.insert("audio", null, v);
        db.update("audio", v, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    private static boolean read(File file, ContentValues v) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception e) {
            return false;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", ext.equals("mp3") ? "audio/mpeg" : ext.equals("m4a") ? "audio/mp4"
                : ext.equals("wav") ? "audio/x-wav" : "audio/" + ext);
        // date_added is taken from the file's modification time, unlike Android's scanner, which
        // stamps the time the file is first added to the database.
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        String title = field(tag, FieldKey.TITLE);
        v.put("title", title.isEmpty() && dot > 0 ? name.substring(0, dot) : title);
        String artist = field(tag, FieldKey.ARTIST);
        v.put("artist", artist.isEmpty() ? MediaStore.UNKNOWN_STRING : artist);
        String album = field(tag, FieldKey.ALBUM);
        v.put("album", album.isEmpty() ? file.getAbsoluteFile().getParentFile().getName() : album);
        v.put("album_artist", field(tag, FieldKey.ALBUM_ARTIST));
        v.put("composer", field(tag, FieldKey.COMPOSER));
        v.put("genre", field(tag, FieldKey.GENRE));
        v.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        int disc = number(field(tag, FieldKey.DISC_NO));
        v.put("track", disc * 1000 + number(field(tag, FieldKey.TRACK)));
        v.put("year", number(field(tag, FieldKey.YEAR)));
        // Every file jaudiotagger can read is marked as music here, whatever folder it lies in.
        // Android's scanner instead sets is_ringtone, is_alarm, is_notification or is_podcast for
        // files in folders named for those uses.
        v.put("is_music", 1);
        return true;
    }

    private static String field(Tag tag, FieldKey key) {
        try {
            return tag == null ? "" : tag.getFirst(key).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** The leading digits of "3/12" or "2001-05-01", or 0. */
    private static int number(String s) {
        int i = 0;
        while (i < s.length() && i < 9 && Character.isDigit(s.charAt(i))) i++;
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
    }

    /** Keys and ids follow the names written: artist and album ids are derived from the names. */
    private void derive(ContentValues v) {
        if (v.containsKey("title")) v.put("title_key", key(v.getAsString("title")));
        if (v.containsKey("artist")) {
            v.put("artist_key", key(v.getAsString("artist")));
            v.put("artist_id", nameId("artist_names", v.getAsString("artist")));
        }
        if (v.containsKey("album")) {
            v.put("album_key", key(v.getAsString("album")));
            v.put("album_id", nameId("album_names", v.getAsString("album")));
        }
    }

    /**
     * Keys here are only the trimmed, lower-cased name. Android's MediaStore.Audio.keyFor also
     * drops a leading "the", "a" or "an" and ignored punctuation, and builds a collation key, so
     * keys and their sort order can differ from a device's.
     */
    private static String key(String name) {
        return name == null ? null : name.trim().toLowerCase(Locale.ROOT);
    }

    private long nameId(String table, String name) {
        if (name == null) return 0;
        ContentValues v = new ContentValues();
        v.put("name", name);
        helper.getWritableDatabase().insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_IGNORE);
        return longFor("SELECT _id FROM " + table + " WHERE name = ?", name);
    }

    private long longFor(String sql, String arg) {
        try {
            return DatabaseUtils.longForQuery(helper.getReadableDatabase(), sql, new String[]{arg});
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String stringFor(String sql, String arg) {
        try {
            return DatabaseUtils.stringForQuery(helper.getReadableDatabase(), sql, new String[]{arg});
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Uri withId(Uri uri, long id) {
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** The table or view a uri reads (or writes), with the rows its path picks. */
    private static Target target(Uri uri, boolean write) {
        List<String> s = uri.getPathSegments();
        int match = MATCHER.match(uri);
        if (write && (match == ALBUMS || match == ALBUM_ID || match == ARTISTS || match == ARTIST_ID
                || match == ARTIST_ALBUMS_ID)) {
            throw new UnsupportedOperationException("write " + uri);
        }
        switch (match) {
            case MEDIA: return new Target("audio", null);
            case MEDIA_ID: return new Target("audio", "_id = ?", s.get(3));
            case ALBUMS: return new Target("album_info", null);
            case ALBUM_ID: return new Target("album_info", "_id = ?", s.get(3));
            case ARTISTS: return new Target("artist_info", null);
            case ARTIST_ID: return new Target("artist_info", "_id = ?", s.get(3));
            case ARTIST_ALBUMS_ID: return new Target(ARTIST_ALBUMS, null, s.get(3));
            case PLAYLISTS: return new Target("playlists", null);
            case PLAYLIST_ID: return new Target("playlists", "_id = ?", s.get(3));
            case MEMBERS: return new Target(write ? "audio_playlists_map" : "members", "playlist_id = ?", s.get(3));
            case MEMBER_ID: return new Target(write ? "audio_playlists_map" : "members",
                    "playlist_id = ? AND _id = ?", s.get(3), s.get(5));
            case ALBUMART_ID: return new Target("album_art", "album_id = ?", s.get(3));
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static final class Target {
        final String table, where;
        final String[] args;

        Target(String table, String where, String... args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }

        String where(String selection) {
            if (selection == null || selection.isEmpty()) return where;
            return where == null ? selection : where + " AND (" + selection + ")";
        }

        String[] args(String[] selectionArgs) {
            if (selectionArgs == null || selectionArgs.length == 0) return args.length == 0 ? selectionArgs : args;
            String[] all = Arrays.copyOf(args, args.length + selectionArgs.length);
            System.arraycopy(selectionArgs, 0, all, args.length, selectionArgs.length);
            return all;
        }
    }
}
