/*
 * Answers the paths that are not JSON API calls, trying each pattern and prefix in order and
 * returning null when none matches. Most answers are built at request time from the Store, and the
 * article feeds take their entries from Api.sortedArticles. Images are drawn as PNGs: solid
 * squares coloured by a hash of the path, or a line of score margins built from Games box scores.
 * Comments sent through the XML-RPC call are kept in memory per article. The comments feed lists
 * them newest first, followed by one to three comments that are generated from a hash of the
 * article id.
 */
package com.zalsavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.zalsavan.stubserver.Store.ids;
import static com.zalsavan.stubserver.Store.num;
import static com.zalsavan.stubserver.Store.str;

/**
 * Everything that is not a JSON API answer: images, the web pages the app opens, and the feeds it fetches from
 * fixed URLs (home content feeds, sports-talk config and Atom feeds, golf RSS, news columns, team news, videos).
 */
class Web {
    /** A response body with its content type. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String s) {
            return new Reply(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Pattern GAME_PAGE = Pattern.compile("/gamepages/(\\d+)/(\\w+)/?");
    private static final Pattern ONE_D_PLOT = Pattern.compile("/1dplot/[^/]+/[^/]+/(home-|away-|both-)?(\\d+)\\.png");
    private static final Pattern TWO_D_GRAPH = Pattern.compile("/2dgraph/(\\d+)/?");
    private static final Pattern SPORTS_TALK = Pattern.compile("/feeds/(team/)?(\\d+)/atom/?");
    private static final Pattern COLUMNS = Pattern.compile("/feed-partner-feed/article/([^/]+)/[^/]+/?");
    private static final Pattern TEAM_NEWS = Pattern.compile("/team/([^/]+)/feed/atom/.*startIndex/(\\d+)/endIndex/(\\d+).*");

    private final Store store;
    private final Api api;
    /** Comments sent through the comments api, by article id, oldest first: {author, content, time}. */
    private final Map<String, List<String[]>> posted = new java.util.concurrent.ConcurrentHashMap<>();

    Web(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    /** The reply for a non-API path, or null (404). self is "scheme://host[:port]" of the request. */
    Reply handle(String path, Map<String, String> p, String self) throws IOException {
        Matcher m;
        if ((m = ONE_D_PLOT.matcher(path)).matches()) return png(plot(store.games.get(Integer.parseInt(m.group(2))), m.group(1)));
        if ((m = TWO_D_GRAPH.matcher(path)).matches()) return graphPage(Integer.parseInt(m.group(1)));
        if ((m = GAME_PAGE.matcher(path)).matches()) return gamePage(Integer.parseInt(m.group(1)), m.group(2), self);
        if ((m = SPORTS_TALK.matcher(path)).matches()) {
            return atom(m.group(1) != null ? teamArticles(Integer.parseInt(m.group(2))) : feedArticles(Integer.parseInt(m.group(2))),
                    paramInt(p, "start", 0), paramInt(p, "end", 20), self);
        }
        if ((m = TEAM_NEWS.matcher(path)).matches()) {
            return atom(teamArticlesBySlug(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), self);
        }
        if ((m = COLUMNS.matcher(path)).matches()) return columns(m.group(1), paramInt(p, "page", 0), self);
        if (path.endsWith("/content.json")) return contentFeed(self);
        if (path.startsWith("/data/mobile/config.")) return sportsTalkConfig();
        if (path.equals("/rss") || path.equals("/rss/")) return golfRss(paramInt(p, "startIndex", 0), paramInt(p, "endIndex", 20), self);
        if (path.startsWith("/f/")) return videoFeed(self);
        if (path.matches("/comments/api/?") && p.containsKey("xml")) return xmlRpc(p.get("xml"));
        if (path.startsWith("/comments/")) return comments(path, self);
        if (path.startsWith("/articles/")) return articlePage(path);
        if (path.startsWith("/playerpages/")) return playerPage(path);
        if (path.startsWith("/video/")) return Reply.text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n");
        if (path.startsWith("/audio/")) return new Reply(200, "audio/wav", silence());
        if (path.startsWith("/apps/broadcaster/about")) return page("About", "<p>Scores app, build " + param(p, "build") + ", version " + param(p, "version")
                + ", server " + param(p, "server") + ".</p><p>Scores, schedules and news for every league you follow.</p>");
        if (path.startsWith("/apps/broadcaster/licenses-android")) return page("Licenses", "<p>This app uses open-source libraries: Volley, Gson, Joda-Time, "
                + "EventBus, JMustache, Glide and the Android Support Library, each under the Apache License 2.0.</p>");
        if (path.startsWith("/mobile/terms")) return page("Terms of Use", "<p>By using this app you agree to these terms of use.</p><ol><li>Use the app for "
                + "personal, non-commercial purposes.</li><li>Scores and schedules are provided as is.</li></ol>");
        if (path.startsWith("/mobile/privacy")) return page("Privacy Policy", "<p>We store your favorites and settings to sync them across devices. "
                + "We do not sell personal information.</p>");
        if (path.startsWith("/account/acmemedia/reset")) return resetPage(param(p, "email"));
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) return png(solid(path));
        return null;
    }

    private static String param(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static int paramInt(Map<String, String> p, String k, int dflt) {
        return ids(p.get(k)).stream().findFirst().orElse(dflt);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.text("text/html", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private Reply resetPage(String email) {
        boolean known = store.usersByEmail.containsKey(email.toLowerCase(Locale.US));
        return page("Reset your password", known ? "<p>We sent a link to reset your password to " + esc(email) + ".</p>"
                : "<form><p>Enter the email of your account.</p><input name=\"email\" value=\"" + esc(email) + "\"><button>Send reset link</button></form>"
                + (email.isEmpty() ? "" : "<p>No account uses " + esc(email) + ".</p>"));
    }

    // ------------------------------------------------------------------ images

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** A solid-colour square whose colour comes from the path (darker for "-dark" logos). */
    static BufferedImage solid(String path) {
        int h = path.replace("-dark", "").hashCode();
        Color c = new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
        if (path.contains("-dark")) c = c.darker();
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return img;
    }

    /** Cumulative scores of both sides after each period (starting at 0). */
    private List<int[]> progression(JsonObject g) {
        List<int[]> out = new ArrayList<>();
        out.add(new int[2]);
        if (g == null || g.has("field") || !g.has("score")) return out;
        Games games = new Games(store);
        int played = 0;
        JsonArray sc = g.getAsJsonArray("score");
        List<Integer> a = games.box(sc.get(0).getAsInt(), periodsOf(g), g.get("id").getAsInt());
        List<Integer> b = games.box(sc.get(1).getAsInt(), periodsOf(g), g.get("id").getAsInt() + 1);
        int[] run = new int[2];
        for (int i = 0; i < a.size(); i++) {
            run = new int[]{run[0] + a.get(i), run[1] + b.get(i)};
            out.add(run);
            played++;
        }
        return out;
    }

    private int periodsOf(JsonObject g) {
        JsonObject game = new Games(store).gameJson(g, true, null);
        JsonObject modules = game.getAsJsonObject("game_modules");
        if (modules == null) return 1;
        int n = 0;
        for (JsonElement e : modules.getAsJsonObject("box_score").getAsJsonArray("scores").get(0).getAsJsonObject().getAsJsonArray("box")) {
            if (!"-".equals(e.getAsString())) n++;
        }
        return Math.max(1, n);
    }

    private BufferedImage plot(JsonObject g, String side) {
        BufferedImage img = new BufferedImage(300, 60, BufferedImage.TYPE_INT_ARGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(new Color(0x31, 0x33, 0x3b));
        gr.fillRect(0, 0, 300, 60);
        List<int[]> pts = progression(g);
        int max = 1;
        for (int[] p : pts) max = Math.max(max, Math.abs(p[0] - p[1]));
        gr.setStroke(new BasicStroke(2f));
        gr.setColor("away-".equals(side) ? new Color(0xe0, 0x60, 0x40) : new Color(0x40, 0xb0, 0xe0));
        for (int i = 1; i < pts.size(); i++) {
            int x0 = (i - 1) * 299 / Math.max(1, pts.size() - 1), x1 = i * 299 / Math.max(1, pts.size() - 1);
            int y0 = 30 - (pts.get(i - 1)[1] - pts.get(i - 1)[0]) * 28 / max, y1 = 30 - (pts.get(i)[1] - pts.get(i)[0]) * 28 / max;
            gr.drawLine(x0, y0, x1, y1);
        }
        gr.dispose();
        return img;
    }

    private Reply graphPage(int gameId) {
        JsonObject g = store.games.get(gameId);
        if (g == null) return null;
        List<int[]> pts = progression(g);
        int max = 1;
        for (int[] p : pts) max = Math.max(max, Math.max(p[0], p[1]));
        StringBuilder svg = new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"320\" height=\"200\" viewBox=\"0 0 320 200\">");
        String[] colours = {"#e06040", "#40b0e0"};
        List<Integer> teams = store.gameTeams(g);
        for (int side = 0; side < 2; side++) {
            svg.append("<polyline fill=\"none\" stroke-width=\"3\" stroke=\"").append(colours[side]).append("\" points=\"");
            for (int i = 0; i < pts.size(); i++) {
                svg.append(10 + i * 300 / Math.max(1, pts.size() - 1)).append(',').append(190 - pts.get(i)[side] * 180 / max).append(' ');
            }
            svg.append("\"/>");
        }
        svg.append("</svg>");
        StringBuilder legend = new StringBuilder("<ul>");
        for (int side = 0; side < 2; side++) {
            int[] last = pts.get(pts.size() - 1);
            legend.append("<li style=\"color:").append(colours[side]).append("\">").append(esc(str(store.teams.get(teams.get(side)), "name")))
                    .append(": ").append(last[side]).append("</li>");
        }
        legend.append("</ul>");
        return page("Score progression", svg.toString() + legend);
    }

    private static byte[] silence() {
        int rate = 8000, n = rate;
        byte[] b = new byte[44 + n];
        String riff = "RIFF____WAVEfmt ";
        System.arraycopy(riff.getBytes(StandardCharsets.US_ASCII), 0, b, 0, 16);
        int[][] ints = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] f : ints) for (int i = 0; i < f[2]; i++) b[f[0] + i] = (byte) (f[1] >> (8 * i));
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, b, 36, 4);
        for (int i = 44; i < b.length; i++) b[i] = (byte) 128;
        return b;
    }

    // ------------------------------------------------------------------ pages from the store

    private Reply gamePage(int id, String kind, String self) {
        JsonObject g = store.games.get(id);
        if (g == null) return null;
        JsonObject game = new Games(store).gameJson(g, true, null);
        StringBuilder b = new StringBuilder("<p>" + esc(game.get("title").getAsString()) + " &middot; " + esc(game.get("venue").getAsString()) + "</p>");
        JsonObject teams = game.getAsJsonObject("teams");
        switch (kind) {
            case "stats": {
                JsonObject modules = game.getAsJsonObject("game_modules");
                if (modules != null) {
                    JsonObject box = modules.getAsJsonObject("box_score");
                    b.append("<table border=\"1\"><tr><th>Team</th>");
                    for (JsonElement e : box.getAsJsonArray("periods")) b.append("<th>").append(esc(e.getAsString())).append("</th>");
                    b.append("<th>T</th></tr>");
                    for (JsonElement e : box.getAsJsonArray("scores")) {
                        JsonObject s = e.getAsJsonObject();
                        b.append("<tr><td>").append(esc(str(store.teams.get(s.get("team_id").getAsInt()), "short_name"))).append("</td>");
                        for (JsonElement v : s.getAsJsonArray("box")) b.append("<td>").append(esc(v.getAsString())).append("</td>");
                        b.append("<td>").append(s.get("total").getAsInt()).append("</td></tr>");
                    }
                    b.append("</table>");
                } else {
                    b.append(leaderTable(game));
                }
                break;
            }
            case "leaderboard":
                b.append(leaderTable(game));
                break;
            case "preview":
                b.append("<p>").append(esc(names(teams))).append(" meet at ").append(esc(game.get("venue").getAsString())).append(" on ")
                        .append(esc(game.get("date").getAsString())).append(" UTC.</p>");
                break;
            case "recap": {
                JsonArray score = game.getAsJsonObject("scores").getAsJsonArray("score");
                b.append("<p>Final: ").append(esc(names(teams))).append(score.size() == 2 ? " " + score.get(0).getAsString() + "-" + score.get(1).getAsString() : "")
                        .append(".</p>");
                break;
            }
            default:
                b.append("<p>").append(esc(names(teams))).append("</p>");
        }
        return page(Character.toUpperCase(kind.charAt(0)) + kind.substring(1).replace('_', ' '), b.toString());
    }

    private static String names(JsonObject teams) {
        List<String> n = new ArrayList<>();
        for (JsonElement e : teams.getAsJsonArray("names")) n.add(e.getAsString());
        return String.join(", ", n);
    }

    private String leaderTable(JsonObject game) {
        StringBuilder b = new StringBuilder("<table border=\"1\"><tr><th>Pos</th><th>Name</th><th>Score</th></tr>");
        JsonArray names = game.getAsJsonObject("teams").getAsJsonArray("names");
        JsonArray score = game.getAsJsonObject("scores").getAsJsonArray("score");
        for (int i = 0; i < names.size(); i++) {
            b.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(names.get(i).getAsString())).append("</td><td>")
                    .append(i < score.size() && !score.get(i).isJsonNull() ? esc(score.get(i).getAsString()) : "").append("</td></tr>");
        }
        return b.append("</table>").toString();
    }

    private Reply articlePage(String path) {
        String id = path.replaceAll("^/articles/([^/]+).*", "$1");
        for (JsonObject a : store.articles) {
            if (a.get("id").getAsString().equals(id)) {
                return page(a.get("title").getAsString(), "<p><i>By " + esc(a.get("author").getAsString()) + "</i></p><p>" + esc(a.get("title").getAsString())
                        + ". Full coverage from the " + esc(str(store.league(a.get("league_id").getAsInt()), "name")) + ".</p>");
            }
        }
        return null;
    }

    private Reply playerPage(String path) {
        JsonObject pl = store.players.get(ids(path.replaceAll("^/playerpages/(\\d+).*", "$1")).stream().findFirst().orElse(-1));
        if (pl == null) return null;
        JsonObject team = store.teams.get(pl.get("team_id").getAsInt());
        return page(Store.str(pl, "first_name") + " " + Store.str(pl, "last_name"), "<p>" + esc(Store.str(team, "name")) + " &middot; "
                + esc(Store.str(pl, "position")) + " #" + esc(Store.str(pl, "number")) + "</p>");
    }

    // ------------------------------------------------------------------ feeds

    private List<JsonObject> feedArticles(int feedId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : api.sortedArticles()) {
            for (JsonElement f : a.getAsJsonArray("feeds")) if (f.getAsInt() == feedId) out.add(a);
        }
        return out;
    }

    private List<JsonObject> teamArticles(int teamId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : api.sortedArticles()) {
            if ("player_news".equals(Store.str(a, "type"))) continue;
            for (JsonElement t : a.getAsJsonArray("team_ids")) if (t.getAsInt() == teamId) out.add(a);
        }
        return out;
    }

    private List<JsonObject> teamArticlesBySlug(String slug) {
        for (JsonObject t : store.teams.values()) {
            if (Store.str(t, "name").toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").equals(slug)) return teamArticles(t.get("id").getAsInt());
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : api.sortedArticles()) if (a.get("league_id").getAsInt() == 30 && !"player_news".equals(Store.str(a, "type"))) out.add(a);
        return out;
    }

    /** An Atom feed as SportFeedXmlParser reads it, for the entries [start, end). */
    private Reply atom(List<JsonObject> list, int start, int end, String self) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\">\n<title>News</title>\n");
        for (int i = Math.max(0, start); i < Math.min(end, list.size()); i++) {
            JsonObject a = list.get(i);
            String id = a.get("id").getAsString();
            Instant date = Store.now().minus(Duration.ofHours(a.get("hours_ago").getAsInt()));
            x.append("<entry>\n<title>").append(esc(a.get("title").getAsString())).append("</title>\n");
            x.append("<link rel=\"alternate\" type=\"text/html\" href=\"").append(self).append("/articles/").append(id).append("/\"/>\n");
            x.append("<link rel=\"replies\" type=\"application/atom+xml\" href=\"").append(self).append("/comments/").append(id).append("/\"/>\n");
            for (JsonElement t : a.getAsJsonArray("tags")) x.append("<category term=\"").append(esc(t.getAsString())).append("\"/>\n");
            x.append("<media:content url=\"").append(self).append("/images/articles/").append(id).append(".jpg\" medium=\"image\"/>\n");
            x.append("<id>").append(id).append("</id>\n<updated>").append(Store.ISO.format(date)).append("Z</updated>\n");
            x.append("<author><name>").append(esc(a.get("author").getAsString())).append("</name></author>\n");
            x.append("<content type=\"html\" xml:base=\"").append(self).append("/articles/").append(id).append("/\">")
                    .append(esc("<p>" + esc(a.get("title").getAsString()) + ".</p><p>Reported by " + esc(a.get("author").getAsString()) + ".</p>"))
                    .append("</content>\n");
            x.append("<thr:total>").append(a.get("hours_ago").getAsInt() % 7).append("</thr:total>\n</entry>\n");
        }
        return Reply.text("application/atom+xml", x.append("</feed>\n").toString());
    }

    /** The golf RSS feed as GolfFeedXmlParser reads it. */
    private Reply golfRss(int start, int end, String self) {
        List<JsonObject> list = feedArticles(7);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:a10=\"http://www.w3.org/2005/Atom\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:gc=\"urn:golf\">\n<channel>\n<title>Golf Talk</title>\n");
        for (int i = Math.max(0, start); i < Math.min(end, list.size()); i++) {
            JsonObject a = list.get(i);
            String id = a.get("id").getAsString();
            Instant date = Store.now().minus(Duration.ofHours(a.get("hours_ago").getAsInt()));
            x.append("<item>\n<gc:localId>").append(id).append("</gc:localId>\n<title>").append(esc(a.get("title").getAsString())).append("</title>\n");
            x.append("<link>").append(self).append("/articles/").append(id).append("/</link>\n");
            for (JsonElement t : a.getAsJsonArray("tags")) x.append("<category term=\"").append(esc(t.getAsString())).append("\"/>\n");
            x.append("<media:content><media:smallImage>").append(self).append("/images/articles/").append(id).append(".jpg</media:smallImage></media:content>\n");
            x.append("<a10:link>").append(self).append("/articles/").append(id).append("/</a10:link>\n");
            x.append("<a10:author><a10:name>").append(esc(a.get("author").getAsString())).append("</a10:name></a10:author>\n");
            x.append("<a10:updated>").append(Store.ISO.format(date)).append("Z</a10:updated>\n");
            x.append("<a10:content>").append(esc("<p>" + esc(a.get("title").getAsString()) + ".</p>")).append("</a10:content>\n</item>\n");
        }
        return Reply.text("application/rss+xml", x.append("</channel>\n</rss>\n").toString());
    }

    private Reply comments(String path, String self) {
        String id = path.replaceAll("^/comments/([^/]+).*", "$1");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>Comments</title>\n");
        List<String[]> sent = posted.getOrDefault(id, new ArrayList<>());
        for (int i = sent.size() - 1; i >= 0; i--) {
            x.append("<entry>\n<id>").append(id).append("-u").append(i).append("</id>\n<author><name>").append(esc(sent.get(i)[0])).append("</name></author>\n");
            x.append("<updated>").append(sent.get(i)[2]).append("Z</updated>\n<content type=\"html\" xml:base=\"").append(self).append("/articles/").append(id)
                    .append("/\">").append(esc("<p>" + esc(sent.get(i)[1]) + "</p>")).append("</content>\n</entry>\n");
        }
        String[] who = {"goalline_gus", "hoopsfan22", "bleacher_betty"};
        int n = Math.abs(id.hashCode()) % 3 + 1;
        for (int i = 0; i < n; i++) {
            x.append("<entry>\n<id>").append(id).append("-c").append(i).append("</id>\n<author><name>").append(who[i]).append("</name></author>\n");
            x.append("<updated>").append(Store.ISO.format(Store.now().minus(Duration.ofMinutes(15L * (i + 1))))).append("Z</updated>\n");
            x.append("<content type=\"html\" xml:base=\"").append(self).append("/articles/").append(id).append("/\">")
                    .append(esc("<p>" + new String[]{"Great read.", "Called it last week!", "Can't wait for the next game."}[i] + "</p>")).append("</content>\n</entry>\n");
        }
        return Reply.text("application/atom+xml", x.append("</feed>\n").toString());
    }

    /**
     * The blogs' XML-RPC api: wp.getUsersBlogs (user name = account email) checks a login, wp.newComment(blog, user,
     * password, post, {content}) adds a comment to an article (post = article id or external id). Faults for a wrong
     * login, an unknown article or an empty comment.
     */
    private Reply xmlRpc(String xml) throws IOException {
        org.w3c.dom.Document doc;
        try {
            doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
            return rpcFault(-32700, "parse error");
        }
        String method = doc.getElementsByTagName("methodName").item(0).getTextContent().trim();
        org.w3c.dom.NodeList params = doc.getElementsByTagName("param");
        List<String> args = new ArrayList<>();
        for (int i = 0; i < params.getLength(); i++) args.add(params.item(i).getTextContent());
        int login = method.equals("wp.getUsersBlogs") ? 0 : 1;
        JsonObject user = args.size() > login + 1 ? store.usersByEmail.get(args.get(login).trim().toLowerCase(Locale.US)) : null;
        if (user == null || !Store.str(user, "password").equals(args.get(login + 1))) return rpcFault(403, "Incorrect username or password.");
        if (method.equals("wp.getUsersBlogs")) {
            return rpc("<array><data><value><struct><member><name>blogid</name><value><string>1</string></value></member><member><name>blogName</name>"
                    + "<value><string>Sports Talk</string></value></member></struct></value></data></array>");
        }
        if (!method.equals("wp.newComment") || args.size() < 5) return rpcFault(-32601, "unknown method " + method);
        String content = "";
        org.w3c.dom.NodeList members = ((org.w3c.dom.Element) params.item(4)).getElementsByTagName("member");
        for (int i = 0; i < members.getLength(); i++) {
            org.w3c.dom.Element m = (org.w3c.dom.Element) members.item(i);
            if (m.getElementsByTagName("name").item(0).getTextContent().trim().equals("content")) content = m.getElementsByTagName("value").item(0).getTextContent().trim();
        }
        String article = null;
        for (JsonObject a : store.articles) {
            if (a.get("id").getAsString().equals(args.get(3).trim()) || Store.str(a, "external_id").equals(args.get(3).trim())) article = a.get("id").getAsString();
        }
        if (article == null) return rpcFault(404, "Sorry, no such post.");
        if (content.isEmpty()) return rpcFault(400, "Please type a comment.");
        String author = (Store.str(user, "first_name") + " " + Store.str(user, "last_name")).trim();
        List<String[]> list = posted.computeIfAbsent(article, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        list.add(new String[]{author.isEmpty() ? Store.str(user, "email") : author, content, Store.ISO.format(Store.now())});
        return rpc("<int>" + (list.size() + 1000) + "</int>");
    }

    private static Reply rpc(String value) {
        return Reply.text("text/xml", "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value + "</value></param></params></methodResponse>");
    }

    private static Reply rpcFault(int code, String message) {
        return Reply.text("text/xml", "<?xml version=\"1.0\"?><methodResponse><fault><value><struct><member><name>faultCode</name><value><int>" + code
                + "</int></value></member><member><name>faultString</name><value><string>" + esc(message) + "</string></value></member></struct></value>"
                + "</fault></methodResponse>");
    }

    /** The comments sent to an article through the comments api, oldest first, as "author: text". */
    List<String> postedComments(String articleId) {
        List<String> out = new ArrayList<>();
        for (String[] c : posted.getOrDefault(articleId, new ArrayList<>())) out.add(c[0] + ": " + c[1]);
        return out;
    }

    private Reply sportsTalkConfig() {
        JsonArray feeds = new JsonArray();
        int order = 0;
        for (JsonElement e : store.media.getAsJsonArray("sports_talk_feeds")) {
            JsonObject f = e.getAsJsonObject(), o = new JsonObject(), sponsor = new JsonObject();
            int id = f.get("Id").getAsInt();
            o.addProperty("Id", id);
            o.add("Title", f.get("Title"));
            o.addProperty("FeedUrl", "https://stream.sportsfeed.example/feeds/" + id + "/atom?start={0}&end={1}");
            o.addProperty("ApiUrl", "https://stream.sportsfeed.example/comments/api/");
            o.addProperty("BlogId", "blog-" + f.get("league_id").getAsInt());
            o.addProperty("Order", ++order);
            sponsor.addProperty("ArticleAdTagTemplate", "");
            o.add("Sponsor", sponsor);
            feeds.add(o);
        }
        JsonObject mode = new JsonObject(), root = new JsonObject();
        mode.add("Feeds", feeds);
        root.add("NewsMode", mode);
        return Reply.text("application/json", root.toString());
    }

    /** The home content feed (DrupalFeed): the home articles, newest first, then the rest. */
    private Reply contentFeed(String self) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : api.sortedArticles()) if (Store.flag(a, "home")) list.add(a);
        for (JsonObject a : api.sortedArticles()) if (!Store.flag(a, "home") && !"player_news".equals(Store.str(a, "type")) && list.size() < 20) list.add(a);
        JsonArray items = new JsonArray();
        for (JsonObject a : list) {
            String id = a.get("id").getAsString();
            boolean video = "video".equals(Store.str(a, "type"));
            JsonObject ch = new JsonObject(), img = new JsonObject(), item = new JsonObject();
            img.addProperty("src", self + "/images/articles/" + id + ".jpg");
            ch.add("title", a.get("title"));
            ch.addProperty("type", video ? "video" : "article");
            ch.add("author", a.get("author"));
            ch.addProperty("link_url", self + "/articles/" + id + "/");
            ch.addProperty("description", a.get("title").getAsString() + ".");
            ch.addProperty("pub_date", Store.fmt(Store.now().minus(Duration.ofHours(a.get("hours_ago").getAsInt()))));
            ch.addProperty("video_url", video ? self + "/video/" + id + ".m3u8" : "");
            ch.add("medium_image_url", img);
            ch.add("large_image_url", img);
            ch.add("full_image_url", img);
            if (video) ch.add("video_full_image_url", img);
            ch.add("luid", a.get("external_id"));
            item.add("channel", ch);
            items.add(item);
        }
        JsonObject root = new JsonObject();
        root.add("item", items);
        return Reply.text("application/json", root.toString());
    }

    /**
     * News columns of a league (its menu short name), 50 a page, as {"items":[MultiMediaItem...]}: its news, then the
     * older pieces that only the columns feed carries.
     */
    private Reply columns(String leagueOption, int page, String self) {
        List<JsonObject> list = new ArrayList<>(), all = api.sortedArticles();
        for (JsonElement e : store.media.getAsJsonArray("column_archive")) all.add(e.getAsJsonObject());
        for (JsonObject a : all) {
            String col = a.has("column") ? Store.str(a, "column") : Store.str(store.league(a.get("league_id").getAsInt()), "super_short_name");
            if (col.equalsIgnoreCase(leagueOption)) list.add(a);
        }
        JsonArray items = new JsonArray();
        for (int i = page * 50; i < Math.min(list.size(), page * 50 + 50); i++) {
            JsonObject m = api.mediaJson(list.get(i), self);
            // The partner feed dates its items as ISO instants (what the column's "Updated ... ago" line reads).
            m.addProperty("start_datetime", Store.ISO.format(Store.now().minus(Duration.ofHours(list.get(i).get("hours_ago").getAsInt()))) + "Z");
            items.add(m);
        }
        JsonObject root = new JsonObject();
        root.add("items", items);
        root.addProperty("page", page);
        return Reply.text("application/json", root.toString());
    }

    /** The video feed (VideoItem entries) from the stored videos. */
    private Reply videoFeed(String self) {
        JsonArray entries = new JsonArray();
        for (JsonObject a : api.sortedArticles()) {
            if (!"video".equals(Store.str(a, "type"))) continue;
            JsonObject e = new JsonObject(), thumb = new JsonObject(), content = new JsonObject();
            String id = a.get("id").getAsString();
            e.add("title", a.get("title"));
            thumb.addProperty("url", self + "/images/articles/" + id + ".jpg");
            thumb.add("title", a.get("title"));
            thumb.addProperty("duration", num(a, "duration", 0));
            JsonArray thumbs = new JsonArray(), contents = new JsonArray();
            thumbs.add(thumb);
            content.addProperty("url", self + "/video/" + id + ".m3u8");
            contents.add(content);
            e.add("thumbnails", thumbs);
            e.add("content", contents);
            entries.add(e);
        }
        JsonObject root = new JsonObject();
        root.add("entries", entries);
        return Reply.text("application/json", root.toString());
    }
}
