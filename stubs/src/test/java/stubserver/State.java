// Stand-in for the app's servers: the catalogue the stub server serves (stubs/data/catalogue.json) and the
// state the app changes, kept in memory for the server's life. Tests read it through StubServer.state().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the catalogue, parsed once from catalogue.json, and mutable lists seeded from its arrays.
 * Templates fill in any work that names a tpl but has no data. StubServer appends every request to
 * log, and it calls Api and Res.upload while holding this object's monitor. The finders scan their
 * list in order and return the first match or null.
 */
public class State {

    public static class Member {
        public String userId, userName, userImg, userSign, sex, memDes, tfr, tcode, ucode;
    }

    /** A user's album of works (res/mouldset). */
    public static class Album {
        public String setid, userId, setname, ispublic, isdefault;
    }

    /** A template a user saved (res/mould/up.do); data is the editor's content JSON. */
    public static class Work {
        public String mid, userId, setid, desc, img, rate, data, tpl;
        public long addtime;
    }

    /** A post in a community theme (add_dynamic). */
    public static class Post {
        public String did, themeid, userId, setid, content, img;
        public long addtime;
    }

    public static class Comment {
        public String cid, did, userId, type, content;
        public long addtime;
    }

    /** Who did what to which: a follow (kind "theme"), a praise ("mould"/"dynamic"), a join or vote (kind = campid), a recommendation ("recom"). */
    public static class Link {
        public String user, kind, target;

        public Link(String user, String kind, String target) {
            this.user = user;
            this.kind = kind;
            this.target = target;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Link && toString().equals(o.toString());
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public String toString() {
            return user + "|" + kind + "|" + target;
        }
    }

    /** One request the server received: host, path and its query and form fields. */
    public static class Request {
        public String method, host, path;
        public Map<String, String> fields;

        Request(String method, String host, String path, Map<String, String> fields) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + fields;
        }
    }

    public final File dataDir;
    /** The read-only catalogue. */
    public final JsonObject cat;
    public final List<Member> members;
    public final List<Album> albums;
    public final List<Work> works;
    public final List<Post> posts;
    public final List<Comment> comments;
    public final List<Link> follows, praises, joins, votes, recoms;
    /** Behaviour statistics, the fields of each report. */
    public final List<Map<String, String>> statistics = new ArrayList<>();
    /** Click counts: "camp:" + campid, "album:" + thid. */
    public final Map<String, Integer> clicks = new HashMap<>();
    /** Files stored through Qiniu's upload host, by key. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    public final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    /** The member who signed in last: acts for calls that carry no "u" field. */
    public volatile String session;
    private int seq = 10000;

    State(File dataDir) throws Exception {
        this.dataDir = dataDir;
        String json = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        cat = new JsonParser().parse(json).getAsJsonObject();
        members = seed("members", Member[].class);
        albums = seed("albums", Album[].class);
        works = seed("works", Work[].class);
        posts = seed("posts", Post[].class);
        comments = seed("comments", Comment[].class);
        follows = seed("follows", Link[].class);
        praises = seed("praises", Link[].class);
        joins = seed("joins", Link[].class);
        votes = seed("votes", Link[].class);
        recoms = seed("recoms", Link[].class);
        for (Work w : works) {
            if (w.data == null && w.tpl != null) {
                w.data = find("templates", "mid", w.tpl).get("content").toString();
            }
        }
    }

    private <T> List<T> seed(String name, Class<T[]> type) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(cat.get(name), type)));
    }

    synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** A catalogue list. */
    public List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : cat.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The catalogue item of list name whose field key equals value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public Member member(String userId) {
        for (Member m : members) {
            if (m.userId.equals(userId)) {
                return m;
            }
        }
        return null;
    }

    public Album album(String setid) {
        for (Album a : albums) {
            if (a.setid.equals(setid)) {
                return a;
            }
        }
        return null;
    }

    public Work work(String mid) {
        for (Work w : works) {
            if (w.mid.equals(mid)) {
                return w;
            }
        }
        return null;
    }

    public Post post(String did) {
        for (Post p : posts) {
            if (p.did.equals(did)) {
                return p;
            }
        }
        return null;
    }

    /** Number of links of kind whose target is target (any target when null). */
    public int count(List<Link> links, String kind, String target) {
        int n = 0;
        for (Link l : links) {
            if (l.kind.equals(kind) && (target == null || l.target.equals(target))) {
                n++;
            }
        }
        return n;
    }

    /** The last request the server received for a path ending with suffix, or null. */
    public Request last(String suffix) {
        synchronized (log) {
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).path.endsWith(suffix)) {
                    return log.get(i);
                }
            }
        }
        return null;
    }
}
