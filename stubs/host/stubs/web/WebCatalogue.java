// Stands in for the catalogue behind the web services the app calls. Artists, albums and songs come from
// catalogue.json beside this file; each answer is computed from the request's path and query only (never from a
// host name): song and artist search as JSON, artist pages, store search, chart and cluster pages in the HTML
// the app's jsoup selectors read, and images as small PNGs generated from their path.
package stubs.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class WebCatalogue {

    static final class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final class Artist {
        long id;
        String name;
    }

    private static final class Album {
        long id;
        Artist artist;
        String title, released;
        final List<Song> songs = new ArrayList<>();
    }

    private static final class Song {
        Album album;
        int number, ms, sales;
        String title;
    }

    private final List<Artist> artists = new ArrayList<>();
    private final List<Album> albums = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();

    WebCatalogue() throws Exception {
        try (InputStream in = WebCatalogue.class.getResourceAsStream("catalogue.json")) {
            JSONObject root = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Map<Long, Artist> byId = new HashMap<>();
            JSONArray a = root.getJSONArray("artists");
            for (int i = 0; i < a.length(); i++) {
                Artist artist = new Artist();
                artist.id = a.getJSONObject(i).getLong("id");
                artist.name = a.getJSONObject(i).getString("name");
                artists.add(artist);
                byId.put(artist.id, artist);
            }
            JSONArray b = root.getJSONArray("albums");
            for (int i = 0; i < b.length(); i++) {
                JSONObject o = b.getJSONObject(i);
                Album album = new Album();
                album.id = o.getLong("id");
                album.artist = byId.get(o.getLong("artist"));
                album.title = o.getString("title");
                album.released = o.getString("released");
                JSONArray s = o.getJSONArray("songs");
                for (int j = 0; j < s.length(); j++) {
                    Song song = new Song();
                    song.album = album;
                    song.number = j + 1;
                    song.title = s.getJSONObject(j).getString("title");
                    song.ms = s.getJSONObject(j).getInt("ms");
                    song.sales = s.getJSONObject(j).getInt("sales");
                    album.songs.add(song);
                    songs.add(song);
                }
                albums.add(album);
            }
        }
    }

    /** base is the scheme and host the request arrived for; null means no such page (404). */
    Reply answer(String base, String path, String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        String q = query.getOrDefault("q", "");
        if (path.startsWith("/art/")) return image(path);
        if (path.equals("/search") && query.containsKey("term")) return search(base, query);
        if (path.contains("/artist/")) return artistPage(base, path);
        if (path.equals("/store/search")) return storeSearch(base, q);
        if (path.startsWith("/store/music/cluster/")) return clusterPage(base, path.split("/")[4], q);
        if (path.equals("/store/music/collection/topselling_paid_track")) {
            List<Song> chart = new ArrayList<>(songs);
            chart.sort(Comparator.comparingInt((Song s) -> s.sales).reversed());
            return cardPage("Top Songs", songCards(base, chart, "s120-p"));
        }
        if (path.equals("/store/music/new")) {
            List<Album> chart = new ArrayList<>(albums);
            chart.sort(Comparator.comparing((Album al) -> al.released).reversed());
            return cardPage("New Releases", albumCards(base, chart, "s120-p"));
        }
        return null;
    }

    // Every word of the query must occur in one of the texts.
    private static boolean matches(String q, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        boolean any = false;
        for (String word : q.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.isEmpty()) continue;
            if (!all.contains(word)) return false;
            any = true;
        }
        return any;
    }

    private List<Artist> artistsFor(String q) {
        List<Artist> out = new ArrayList<>();
        for (Artist a : artists) if (matches(q, a.name)) out.add(a);
        return out;
    }

    private List<Album> albumsFor(String q) {
        List<Album> out = new ArrayList<>();
        for (Album a : albums) if (matches(q, a.title, a.artist.name)) out.add(a);
        return out;
    }

    private List<Song> songsFor(String q) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs) if (matches(q, s.title, s.album.title, s.album.artist.name)) out.add(s);
        return out;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    // Search service: term, country, entity (an artist entity or else songs), limit.
    private Reply search(String base, Map<String, String> query) throws Exception {
        String term = query.get("term");
        // The country only changes the path of each artist link; the results are the same for
        // every country, whereas the real search service answers from the store of the country it
        // is given.
        String country = query.getOrDefault("country", "");
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JSONArray results = new JSONArray();
        if (query.getOrDefault("entity", "").toLowerCase(Locale.ROOT).contains("artist")) {
            for (Artist a : artistsFor(term)) {
                if (results.length() == limit) break;
                results.put(new JSONObject().put("wrapperType", "artist").put("artistId", a.id).put("artistName", a.name)
                        .put("artistLinkUrl", base + "/" + (country.isEmpty() ? "" : country + "/") + "artist/" + slug(a.name) + "/" + a.id));
            }
        } else {
            for (Song s : songsFor(term)) {
                if (results.length() == limit) break;
                results.put(new JSONObject().put("wrapperType", "track").put("kind", "song")
                        .put("artistName", s.album.artist.name).put("collectionCensoredName", s.album.title)
                        .put("trackCensoredName", s.title).put("trackTimeMillis", s.ms)
                        .put("trackNumber", s.number).put("trackCount", s.album.songs.size())
                        .put("artworkUrl100", base + "/art/album-" + s.album.id + "/100x100bb.jpg"));
            }
        }
        String json = new JSONObject().put("resultCount", results.length()).put("results", results).toString();
        return new Reply("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    // Artist page: the artwork's address sits in a CSS rule inside the .we-artwork block.
    private Reply artistPage(String base, String path) {
        long id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        for (Artist a : artists)
            if (a.id == id)
                return html("<title>" + esc(a.name) + "</title></head><body><div class=\"we-artwork\"><style>"
                        + ".we-artwork__image{background-image:url(" + base + "/art/artist-" + a.id + "/100x100bb.jpg);}"
                        + "</style><picture class=\"we-artwork__image\"></picture></div><h1>" + esc(a.name) + "</h1>");
        return null;
    }

    // Store search: one cluster each for the matching artists, albums and songs, each headed by a link to its
    // full list (numbered 2, 3 and 4 in the link).
    private Reply storeSearch(String base, String q) throws Exception {
        String enc = URLEncoder.encode(q, "UTF-8");
        String thumb = "w170-h170-p-e365-rw-thm";
        StringBuilder body = new StringBuilder();
        body.append(cluster("artists", 2, "Artists", enc, artistCards(base, artistsFor(q), thumb)));
        body.append(cluster("albums", 3, "Albums", enc, albumCards(base, albumsFor(q), thumb)));
        body.append(cluster("songs", 4, "Songs", enc, songCards(base, songsFor(q), thumb)));
        return html("<title>Search</title></head><body><div class=\"outer-container\">" + body + "</div>");
    }

    private static String cluster(String kind, int number, String heading, String enc, String cards) {
        if (cards.isEmpty()) return "";
        return "<div class=\"id-cluster-container\"><div class=\"cluster\"><div class=\"cluster-heading\">"
                + "<h2 class=\"single-title-link\"><a class=\"title-link\" href=\"/store/music/cluster/" + kind
                + "/5:search_cluster:" + number + "?q=" + enc + "\">" + heading + "</a></h2></div>"
                + "<div class=\"id-card-list\">" + cards + "</div></div></div>";
    }

    private Reply clusterPage(String base, String kind, String q) {
        switch (kind) {
            case "artists": return cardPage(q, artistCards(base, artistsFor(q), "s120-p"));
            case "albums": return cardPage(q, albumCards(base, albumsFor(q), "s120-p"));
            case "songs": return cardPage(q, songCards(base, songsFor(q), "s120-p"));
            default: return null;
        }
    }

    private static Reply cardPage(String heading, String cards) {
        return html("<title>" + esc(heading) + "</title></head><body><div class=\"outer-container\">"
                + "<div class=\"id-cluster-container\"><div class=\"cluster\"><h2>" + esc(heading) + "</h2>"
                + "<div class=\"id-card-list\">" + cards + "</div></div></div></div>");
    }

    private static String artistCards(String base, List<Artist> list, String size) {
        StringBuilder out = new StringBuilder();
        for (Artist a : list) out.append(card(a.name, "Artist", base + "/art/artist-" + a.id + "/" + size));
        return out.toString();
    }

    private static String albumCards(String base, List<Album> list, String size) {
        StringBuilder out = new StringBuilder();
        for (Album a : list) out.append(card(a.title, a.artist.name, base + "/art/album-" + a.id + "/" + size));
        return out.toString();
    }

    private static String songCards(String base, List<Song> list, String size) {
        StringBuilder out = new StringBuilder();
        for (Song s : list) out.append(card(s.title, s.album.artist.name, base + "/art/album-" + s.album.id + "/" + size));
        return out.toString();
    }

    private static String card(String title, String subtitle, String src) {
        return "<div class=\"card\"><div class=\"cover\"><div class=\"cover-image-container\"><div class=\"cover-inner-align\">"
                + "<img class=\"cover-image\" alt=\"" + esc(title) + "\" src=\"" + src + "\"></div></div></div>"
                + "<div class=\"details\"><a class=\"title\">" + esc(title) + "</a>"
                + "<div class=\"subtitle\">" + esc(subtitle) + "</div></div></div>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply html(String headAndBody) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + headAndBody + "</body></html>";
        return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // /art/<key>/<size>: the first number in <size> is the width, the second the height (else square, else
    // 100), scaled down to fit 600; the colours come from <key>, light at the top and dark at the bottom.
    private static Reply image(String path) throws Exception {
        // Each art path gets a PNG generated from its key and size and typed image/png, even where
        // the path ends in .jpg; a real artwork host serves the stored picture in the format its
        // path names.
        String[] parts = path.split("/");
        if (parts.length < 4) return null;
        Matcher m = Pattern.compile("\\d{1,5}").matcher(parts[3]);
        int w = m.find() ? Integer.parseInt(m.group()) : 100;
        int h = m.find() ? Integer.parseInt(m.group()) : w;
        float scale = Math.min(1f, 600f / Math.max(1, Math.max(w, h)));
        w = Math.max(1, Math.round(w * scale));
        h = Math.max(1, Math.round(h * scale));
        int hash = parts[2].hashCode();
        int[] top = {96 + (hash & 0x9f), 96 + ((hash >> 8) & 0x9f), 96 + ((hash >> 16) & 0x9f)};

        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++)
                    for (int c = 0; c < 3; c++)
                        row[1 + 3 * x + c] = (byte) (top[c] - top[c] * 3 * y / (4 * h));
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        putInt(header, 0, w);
        putInt(header, 4, h);
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Reply("image/png", png.toByteArray());
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] b = new byte[12 + data.length];
        putInt(b, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, b, 4, 4);
        System.arraycopy(data, 0, b, 8, data.length);
        CRC32 crc = new CRC32();
        crc.update(b, 4, 4 + data.length);
        putInt(b, 8 + data.length, (int) crc.getValue());
        out.write(b, 0, b.length);
    }
}
