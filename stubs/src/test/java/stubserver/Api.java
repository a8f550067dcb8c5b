// Stand-in for the app's servers: the endpoints of pic.appserver.example (res/...) and community.appserver.example
// (community/...), the user API at api.example and the home notice (203.0.113.10 and .12).
// Answers in the shapes of the app's network entities: busCode "0" on success, "1" with busMsg when refused.
// The acting member is the "u" field, or else the member who signed in last (State.session).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.State.Album;
import stubserver.State.Comment;
import stubserver.State.Link;
import stubserver.State.Member;
import stubserver.State.Post;
import stubserver.State.Work;
import stubserver.StubServer.Refused;
import stubserver.StubServer.Req;

class Api {

    static final List<String> HOSTS = Arrays.asList("pic.appserver.example", "community.appserver.example",
            "api.example", "203.0.113.10", "203.0.113.12");
    /** The user API's paths (memcenter/NAME.do); another path is matched by the fields it carries. */
    static final List<String> USER_CALLS = Arrays.asList("third_login", "query_user", "edit_name", "edit_sign",
            "edit_sex", "edit_img", "behavior", "token");

    /** The answer to r, or null for an unknown path. */
    static Object answer(State st, Req r) {
        String p = r.path.replaceFirst("^/+", "");
        if (r.host.equals("203.0.113.10") || r.host.equals("203.0.113.12")) {
            return p.equals("memcenter/notice.do") ? notice(st, r) : null;
        }
        if (r.host.equals("api.example")) {
            return user(st, r, p);
        }
        if (!p.startsWith(r.host.startsWith("pic.") ? "res/" : "community/")) {
            return null;
        }
        String v = viewer(st, r);
        switch (p) {
            // materials
            case "res/token.do":
                return ok("token", Res.token());
            case "res/kv.do":
                return ok();
            case "res/bg/cate.do":
                return ok("cateList", pick(st.list("bgCates"), "cid", "desc"));
            case "res/bg/list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : byCid(st.list("bgs"), r.f("cid"))) {
                    if (empty(r.f("rt")) || !o.has("rate") || o.get("rate").getAsString().equals(r.f("rt"))) {
                        out.add(o);
                    }
                }
                return ok("bgList", pick(page(out, r), "bid", "desc", "img", "imgCut"));
            }
            case "res/past/cate.do":
                return ok("cateList", pick(st.list("stickerCates"), "cid", "desc", "unlocktype"));
            case "res/past/list.do":
                return ok("pastList", pick(page(byCid(st.list("stickers"), r.f("cid")), r), "pid", "desc", "img", "imgCut"));
            case "res/font/list.do":
                return ok("fontList", pick(page(byCid(st.list("fonts"), "all".equals(r.f("cid")) ? null : r.f("cid")), r),
                        "fid", "desc", "ttf", "img", "tips"));
            case "res/font/load.do":
                return ok("load", Res.BASE + known(st.find("fonts", "fid", r.need("fid")), "font").get("ttf").getAsString() + ".ttf");
            case "res/lace/list.do":
                return ok("laceList", pick(page(st.list("laces"), r), "rid", "desc", "img", "rimg", "atomImg", "dload"));
            case "res/tape/list.do":
                return ok("tapeList", pick(page(st.list("tapes"), r), "rid", "desc", "img", "rimg", "atomImg", "dload"));
            // templates
            case "res/mould/cate.do":
                return ok("cateList", pick(st.list("templateCates"), "cid", "desc"));
            case "res/mould/list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.list("templates")) {
                    if ("hot".equals(r.f("cid")) ? o.has("hot") : empty(r.f("cid")) || r.f("cid").equals(o.get("cid").getAsString())) {
                        out.add(o);
                    }
                }
                return ok("mouldList", pick(page(out, r), "mid", "desc", "img", "rate", "tips", "resImg"));
            }
            case "res/mould/guest.do": {
                int ino = Integer.parseInt(r.need("ino"));
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.list("templates")) {
                    if (photos(o.getAsJsonObject("content")) == ino) {
                        out.add(o);
                    }
                }
                if (out.isEmpty()) {
                    throw new Refused("没有" + ino + "张图的模板");
                }
                return ok("content", out.get(0).get("content").toString(), "mouldList", pick(out, "mid", "rate"));
            }
            case "res/mould/det.do": {
                String mid = r.need("mid");
                JsonObject t = st.find("templates", "mid", mid);
                return ok("content", t != null ? t.get("content").toString() : known(st.work(mid), "template").data);
            }
            case "res/mould/up.do": {
                Member me = me(st, r);
                Album a = empty(r.f("setid")) ? defaultAlbum(st, me.userId) : mine(st.album(r.f("setid")), me, "album");
                Work w = new Work();
                w.mid = st.nextId("w");
                w.userId = me.userId;
                w.setid = a.setid;
                w.desc = r.f("name");
                w.img = r.need("img");
                w.rate = r.f("rate");
                w.data = r.need("data");
                w.addtime = System.currentTimeMillis();
                st.works.add(w);
                return ok("mid", w.mid);
            }
            case "res/mem/mould_list.do": {
                Member me = me(st, r);
                List<Object> out = new ArrayList<>();
                for (Work w : newest(st.works)) {
                    if (w.userId.equals(me.userId)) {
                        Map<String, Object> m = mould(st, w, v);
                        m.put("data", w.data);
                        out.add(m);
                    }
                }
                return ok("mouldList", page(out, r));
            }
            case "res/mem/mould_del.do":
                st.works.remove(mine(st.work(r.need("mid")), me(st, r), "template"));
                return ok();
            case "res/search/hot_list.do":
                return ok("hotList", st.list("hotWords"));
            case "res/search/mould_list.do": {
                String wd = r.need("wd").toLowerCase();
                List<Object> out = new ArrayList<>();
                for (JsonObject o : st.list("templates")) {
                    if (o.get("desc").getAsString().toLowerCase().contains(wd)) {
                        out.add(pick(o, "mid", "desc", "img", "rate", "tips"));
                    }
                }
                for (Work w : newest(st.works)) {
                    if (isPublic(st, w) && w.desc != null && w.desc.toLowerCase().contains(wd)) {
                        out.add(mould(st, w, v));
                    }
                }
                return ok("mouldList", out);
            }
            // hot albums of materials and templates
            case "res/album/hot_list.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.list("resAlbums")) {
                    if (o.has("hot")) {
                        out.add(o);
                    }
                }
                return ok("themeList", pick(out, "thid", "img", "albumType"));
            }
            case "res/album/details.do": {
                JsonObject a = known(st.find("resAlbums", "thid", r.need("thid")), "album");
                int clicks = click(st, "album:" + a.get("thid").getAsString());
                JsonObject t = pick(a, "title", "sub", "img");
                t.addProperty("resNum", a.getAsJsonArray("res").size());
                t.addProperty("clickNum", clicks);
                return ok("theme", t);
            }
            case "res/album/res_list.do": {
                JsonObject a = known(st.find("resAlbums", "thid", r.need("thid")), "album");
                boolean mould = "mould".equals(a.get("albumType").getAsString());
                List<Object> out = new ArrayList<>();
                for (JsonElement id : a.getAsJsonArray("res")) {
                    JsonObject o = mould ? st.find("templates", "mid", id.getAsString()) : st.find("stickers", "pid", id.getAsString());
                    out.add(mould ? pick(o, "mid", "img", "rate", "tips", "resImg")
                            : obj("mid", o.get("pid").getAsString(), "img", o.get("img").getAsString(), "rate", "1:1",
                            "resImg", o.get(o.has("imgCut") ? "imgCut" : "img").getAsString()));
                }
                return ok("resList", page(out, r));
            }
            case "res/album/his_list.do": {
                String type = r.need("atype");
                JsonObject t = known(st.cat.getAsJsonObject("albumTypes").getAsJsonObject(type), "album type");
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.list("resAlbums")) {
                    if (type.equals(o.get("albumType").getAsString())) {
                        out.add(o);
                    }
                }
                return ok("img", t.get("img").getAsString(), "desc", t.get("desc").getAsString(),
                        "themeList", pick(page(out, r), "thid", "title", "img", "addTime"));
            }
            // the user's albums of works
            case "res/mouldset/list.do": {
                String owner = empty(r.f("queryuser")) ? me(st, r).userId : known(st.member(r.f("queryuser")), "user").userId;
                List<Object> out = new ArrayList<>();
                for (Album a : st.albums) {
                    if (a.userId.equals(owner) && (owner.equals(v) || "1".equals(a.ispublic))) {
                        out.add(album(st, a, v));
                    }
                }
                // paged only for a caller that asks for a page (ChooseSpecialActivity)
                return ok("setList", r.f("page") == null ? out : page(out, r));
            }
            case "res/mouldset/mould.do": {
                Album a = known(st.album(r.need("setid")), "album");
                List<Object> out = new ArrayList<>();
                for (Work w : newest(st.works)) {
                    if (w.setid.equals(a.setid)) {
                        out.add(mould(st, w, v));
                    }
                }
                return ok("mouldList", page(out, r));
            }
            case "res/mouldset/add.do": {
                Album a = new Album();
                a.setid = st.nextId("s");
                a.userId = me(st, r).userId;
                a.setname = r.need("setname");
                a.ispublic = "0".equals(r.f("setattr")) ? "0" : "1";
                a.isdefault = "0";
                st.albums.add(a);
                return ok();
            }
            case "res/mouldset/modify.do": {
                Album a = mine(st.album(r.need("setid")), me(st, r), "album");
                a.setname = r.need("setname");
                a.ispublic = "0".equals(r.f("setattr")) ? "0" : "1";
                return ok();
            }
            case "res/mouldset/remove.do": {
                Member me = me(st, r);
                Album a = mine(st.album(r.need("setid")), me, "album");
                if ("1".equals(a.isdefault)) {
                    throw new Refused("默认专辑不可删除");
                }
                // its works go back to the default album
                Album home = defaultAlbum(st, me.userId);
                for (Work w : st.works) {
                    if (w.setid.equals(a.setid)) {
                        w.setid = home.setid;
                    }
                }
                st.albums.remove(a);
                return ok();
            }
            case "res/mouldset/trans.do": {
                Member me = me(st, r);
                Work w = mine(st.work(r.need("mouldid")), me, "template");
                if (!w.setid.equals(r.need("setid"))) {
                    throw new Refused("作品不在这个专辑");
                }
                w.setid = mine(st.album(r.need("transid")), me, "album").setid;
                return ok();
            }
            // community themes and posts
            case "community/hot_theme.do": {
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.list("themes")) {
                    if (o.has("hot")) {
                        out.add(o);
                    }
                }
                return ok("themelist", pick(out, "themeid", "title"));
            }
            case "community/theme_pic.do": {
                String id = known(st.find("themes", "themeid", r.need("themeid")), "theme").get("themeid").getAsString();
                List<Object> out = new ArrayList<>();
                for (Post p2 : newest(st.posts)) {
                    String[] imgs = p2.themeid.equals(id) ? p2.img.split(";") : new String[0];
                    for (int i = 0; i < imgs.length; i++) {
                        out.add(obj("mid", p2.did + "_" + i, "img", imgs[i], "rate", rateOf(st, imgs[i])));
                    }
                }
                return ok("picList", page(out, r));
            }
            case "community/theme_detail.do":
                return ok("detail", theme(st, known(st.find("themes", "themeid", r.need("themeid")), "theme"), v));
            case "community/theme_list.do": {
                List<Object> out = new ArrayList<>();
                for (JsonObject o : st.list("themes")) {
                    out.add(theme(st, o, v));
                }
                return ok("themelist", page(out, r));
            }
            case "community/care_theme.do": {
                String owner = empty(r.f("quser")) ? me(st, r).userId : known(st.member(r.f("quser")), "user").userId;
                List<Object> out = new ArrayList<>();
                for (JsonObject o : st.list("themes")) {
                    if (st.follows.contains(new Link(owner, "theme", o.get("themeid").getAsString()))) {
                        out.add(theme(st, o, v));
                    }
                }
                return ok("themelist", out);
            }
            case "community/care_add.do": {
                Member me = me(st, r);
                if (!"theme".equals(r.need("type"))) {
                    throw new Refused("unknown type " + r.f("type"));
                }
                known(st.find("themes", "themeid", r.need("relacode")), "theme");
                toggle(st.follows, new Link(me.userId, "theme", r.f("relacode")), r.f("status"));
                return ok();
            }
            case "community/care_dynamic.do": {
                Member me = me(st, r);
                List<Object> out = new ArrayList<>();
                for (Post p2 : newest(st.posts)) {
                    if (st.follows.contains(new Link(me.userId, "theme", p2.themeid))) {
                        out.add(post(st, p2, me.userId));
                    }
                }
                List<Object> recommend = new ArrayList<>();
                for (JsonObject o : st.list("themes")) {
                    if (r.num("page", 1) <= 1 && !st.follows.contains(new Link(me.userId, "theme", o.get("themeid").getAsString()))) {
                        recommend.add(theme(st, o, me.userId));
                    }
                }
                return ok("dynamicList", page(out, r), "themeList", recommend, "recomindex", st.cat.get("recomindex").getAsInt());
            }
            case "community/dynamic_list.do": {
                String id = known(st.find("themes", "themeid", r.need("themeid")), "theme").get("themeid").getAsString();
                List<Post> posts = new ArrayList<>();
                for (Post p2 : newest(st.posts)) {
                    if (p2.themeid.equals(id)) {
                        posts.add(p2);
                    }
                }
                if ("1".equals(r.f("ordertype"))) { // handpicked: most praised first
                    Collections.sort(posts, Comparator.comparingInt((Post x) -> -st.count(st.praises, "dynamic", x.did)));
                }
                List<Object> out = new ArrayList<>();
                for (Post p2 : posts) {
                    out.add(post(st, p2, v));
                }
                return ok("dynamicList", page(out, r));
            }
            case "community/add_dynamic.do": {
                Post p2 = new Post();
                p2.userId = me(st, r).userId;
                p2.themeid = known(st.find("themes", "themeid", r.need("themeid")), "theme").get("themeid").getAsString();
                p2.img = r.need("img");
                p2.did = st.nextId("d");
                p2.setid = r.f("setid");
                p2.content = r.f("content");
                p2.addtime = System.currentTimeMillis();
                st.posts.add(p2);
                return ok();
            }
            case "community/praise_dynamic.do":
                toggle(st.praises, new Link(me(st, r).userId, "dynamic", known(st.post(r.need("did")), "post").did), r.f("status"));
                return ok();
            case "community/comm_list.do": {
                String did = known(st.post(r.need("code")), "post").did;
                List<Object> out = new ArrayList<>();
                for (Comment c : newest(st.comments)) {
                    if (c.did.equals(did)) {
                        Member m = st.member(c.userId);
                        out.add(obj("cid", c.cid, "content", c.content, "memcode", c.userId, "memname", m == null ? "" : m.userName,
                                "memimg", m == null ? "" : m.userImg, "addtime", c.addtime, "ispraise", false));
                    }
                }
                return ok("commList", page(out, r));
            }
            case "community/add_comm.do": {
                Comment c = new Comment();
                c.userId = me(st, r).userId;
                c.did = known(st.post(r.need("code")), "post").did;
                c.content = r.need("content");
                c.type = r.f("type");
                c.cid = st.nextId("c");
                c.addtime = System.currentTimeMillis();
                st.comments.add(c);
                return ok("cid", c.cid, "addTime", c.addtime);
            }
            // community templates
            case "community/mould_list.do": {
                List<Object> out = new ArrayList<>();
                for (Work w : newest(st.works)) {
                    if (isPublic(st, w)) {
                        out.add(mould(st, w, v));
                    }
                }
                return ok("mouldList", page(out, r));
            }
            case "community/praise_mould.do":
                toggle(st.praises, new Link(me(st, r).userId, "mould", known(st.work(r.need("mouldid")), "template").mid), r.f("status"));
                return ok();
            case "community/mould_recom.do": {
                Link l = new Link(me(st, r).userId, "recom", known(st.work(r.need("mid")), "template").mid);
                if (st.recoms.contains(l)) {
                    throw new Refused("已经投过稿了");
                }
                st.recoms.add(l);
                return ok();
            }
            case "community/recom_list.do": {
                List<Object> out = new ArrayList<>();
                for (int i = st.recoms.size() - 1; i >= 0; i--) {
                    Work w = st.work(st.recoms.get(i).target);
                    if (w != null) {
                        out.add(mould(st, w, v));
                    }
                }
                return ok("recomList", page(out, r));
            }
            case "community/module_list.do":
                return ok("module", st.list("modules"));
            // campaigns
            case "community/camp_list.do": {
                List<Object> out = new ArrayList<>();
                for (JsonObject o : st.list("campaigns")) {
                    JsonObject c = pick(o, "campid", "title", "img", "endtime");
                    c.addProperty("isfinish", finished(o));
                    out.add(c);
                }
                return ok("img", st.cat.get("campaignImg").getAsString(), "campList", page(out, r));
            }
            case "community/camp_detail.do": {
                JsonObject o = campaign(st, r);
                String id = o.get("campid").getAsString();
                JsonObject c = pick(o, "title", "sub", "intro", "img");
                c.addProperty("joinnum", st.count(st.joins, id, null));
                Integer clicks = st.clicks.get("camp:" + id);
                c.addProperty("clicknum", clicks == null ? 0 : clicks);
                return ok("campdetail", c);
            }
            case "community/statis_campclick.do":
                click(st, "camp:" + campaign(st, r).get("campid").getAsString());
                return ok();
            case "community/camp_mould_list.do": {
                String id = campaign(st, r).get("campid").getAsString();
                List<Work> entered = new ArrayList<>();
                for (int i = st.joins.size() - 1; i >= 0; i--) {
                    Work w = st.joins.get(i).kind.equals(id) ? st.work(st.joins.get(i).target) : null;
                    if (w != null) {
                        entered.add(w);
                    }
                }
                if ("hot".equals(r.f("order"))) {
                    Collections.sort(entered, Comparator.comparingInt((Work w) -> -st.count(st.votes, id, w.mid)));
                }
                List<Object> out = new ArrayList<>();
                for (Work w : entered) {
                    Map<String, Object> m = mould(st, w, v);
                    m.put("voteNum", st.count(st.votes, id, w.mid));
                    m.put("isvote", st.votes.contains(new Link(v, id, w.mid)));
                    m.put("position", out.size());
                    out.add(m);
                }
                return ok("mouldList", page(out, r));
            }
            case "community/camp_join.do": {
                Member me = me(st, r);
                JsonObject c = campaign(st, r);
                if (finished(c)) {
                    throw new Refused("活动已结束");
                }
                Link l = new Link(me.userId, c.get("campid").getAsString(), mine(st.work(r.need("mid")), me, "template").mid);
                if (st.joins.contains(l)) {
                    throw new Refused("已经参加过了");
                }
                st.joins.add(l);
                return ok();
            }
            case "community/vote.do": {
                Member me = me(st, r);
                String id = campaign(st, r).get("campid").getAsString();
                String mid = r.need("mid");
                if (st.count(st.joins, id, mid) == 0) {
                    throw new Refused("作品没有参加这个活动");
                }
                Link l = new Link(me.userId, id, mid);
                if (st.votes.contains(l)) {
                    throw new Refused("已经投过票了");
                }
                st.votes.add(l);
                return ok();
            }
            default:
                return null;
        }
    }

    /** The user API: thirdLogin, queryUser, editUserName/Sign/Sex/HeadImg, behaviorStatistics, getQiniuToken. */
    private static Object user(State st, Req r, String p) {
        String call = p.substring(p.lastIndexOf('/') + 1).replace(".do", "");
        if (!USER_CALLS.contains(call)) {
            call = r.f("tcode") != null ? "third_login" : r.f("qyu") != null ? "query_user" : r.f("memname") != null ? "edit_name"
                    : r.f("memsign") != null ? "edit_sign" : r.f("memimg") != null ? "edit_img" : r.f("btype") != null ? "behavior"
                    : r.f("sex") != null ? "edit_sex" : call.toLowerCase().contains("token") ? "token" : call;
        }
        switch (call) {
            case "third_login": {
                String tfr = r.need("tfr"), tcode = r.need("tcode");
                Member m = null;
                for (Member x : st.members) {
                    if (tfr.equals(x.tfr) && tcode.equals(x.tcode)) {
                        m = x;
                    }
                }
                if (m == null) {
                    m = new Member();
                    m.userId = st.nextId("u");
                    m.tfr = tfr;
                    m.tcode = tcode;
                    m.ucode = r.f("ucode");
                    m.userName = empty(r.f("uname")) ? "用户" + m.userId : r.f("uname");
                    m.userImg = r.f("uimg");
                    m.sex = r.f("sex");
                    m.userSign = "";
                    m.memDes = "";
                    st.members.add(m);
                    defaultAlbum(st, m.userId);
                    for (JsonObject o : st.list("themes")) {
                        if (o.get("isdefault").getAsInt() == 1) {
                            st.follows.add(new Link(m.userId, "theme", o.get("themeid").getAsString()));
                        }
                    }
                }
                st.session = m.userId;
                return ok("mem", obj("userId", m.userId, "userImg", m.userImg, "memDes", m.memDes, "sex", m.sex,
                        "userName", m.userName, "userSign", m.userSign));
            }
            case "query_user": {
                Member m = known(st.member(r.need("qyu")), "user");
                int care = 0;
                for (Link l : st.follows) {
                    care += l.user.equals(m.userId) && l.kind.equals("theme") ? 1 : 0;
                }
                int praise = 0;
                for (Link l : st.praises) {
                    Work w = l.kind.equals("mould") ? st.work(l.target) : null;
                    Post p2 = l.kind.equals("dynamic") ? st.post(l.target) : null;
                    praise += w != null && w.userId.equals(m.userId) || p2 != null && p2.userId.equals(m.userId) ? 1 : 0;
                }
                return ok("mem", obj("userId", m.userId, "userName", m.userName, "userImg", m.userImg, "careNum", care,
                        "praiseNum", praise, "isCare", st.follows.contains(new Link(viewer(st, r), "user", m.userId)),
                        "userSign", m.userSign));
            }
            case "edit_name":
                me(st, r).userName = r.need("memname");
                return ok();
            case "edit_sign":
                me(st, r).userSign = r.need("memsign");
                return ok();
            case "edit_sex":
                me(st, r).sex = r.need("sex");
                return ok();
            case "edit_img":
                me(st, r).userImg = r.need("memimg");
                return ok();
            case "behavior":
                r.need("btype");
                st.statistics.add(new LinkedHashMap<>(r.fields));
                return ok();
            case "token":
                return ok("token", Res.token());
            default:
                return null;
        }
    }

    /** notice.do: 203.0.113.10 (LobbyFragment, GET, signed) answers {"encode","data"}; .12 (LekuAdService) the entity. */
    private static Object notice(State st, Req r) {
        String s = r.need("s");
        if (r.host.equals("203.0.113.12")) {
            return ok("notice", st.cat.get("notice"));
        }
        String expected = md5("YOUR_SIGN_PREFIX" + r.f("nt") + r.f("appcode") + r.f("u") + r.f("v") + "YOUR_SIGN_SALT" + r.f("o"));
        if (!expected.equalsIgnoreCase(s)) {
            throw new Refused("bad sign");
        }
        return wrapNotice(ok("notice", st.cat.get("notice")));
    }

    static Object wrapNotice(Map<String, Object> entity) {
        return obj("encode", "false", "data", StubServer.GSON.toJson(entity));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the beans of the answers ----

    private static Map<String, Object> mould(State st, Work w, String viewer) {
        Member m = st.member(w.userId);
        Album a = st.album(w.setid);
        return obj("mid", w.mid, "desc", w.desc, "img", w.img, "rate", w.rate, "userid", w.userId,
                "username", m == null ? "" : m.userName, "userimg", m == null ? "" : m.userImg, "addtime", w.addtime,
                "themedesc", a == null ? "" : a.setname, "praisenum", st.count(st.praises, "mould", w.mid),
                "ispraise", st.praises.contains(new Link(viewer, "mould", w.mid)));
    }

    private static Map<String, Object> post(State st, Post p, String viewer) {
        Member m = st.member(p.userId);
        JsonObject t = st.find("themes", "themeid", p.themeid);
        int comments = 0;
        for (Comment c : st.comments) {
            comments += c.did.equals(p.did) ? 1 : 0;
        }
        return obj("did", p.did, "dynamicid", p.did, "themeid", p.themeid, "themename", t.get("title").getAsString(),
                "themeimg", t.get("img").getAsString(), "isdefault", t.get("isdefault").getAsInt(), "userid", p.userId,
                "username", m == null ? "" : m.userName, "userimg", m == null ? "" : m.userImg, "content", p.content,
                "img", p.img, "addtime", p.addtime, "praisenum", st.count(st.praises, "dynamic", p.did),
                "comnum", comments, "commentnum", comments, "ispraise", st.praises.contains(new Link(viewer, "dynamic", p.did)));
    }

    private static JsonObject theme(State st, JsonObject t, String viewer) {
        JsonObject o = pick(t, "themeid", "title", "sub", "img", "bgimg", "isdefault");
        o.addProperty("iscare", st.follows.contains(new Link(viewer, "theme", t.get("themeid").getAsString())));
        return o;
    }

    private static Map<String, Object> album(State st, Album a, String viewer) {
        String cover = "";
        int n = 0, praise = 0;
        for (Work w : newest(st.works)) {
            if (w.setid.equals(a.setid)) {
                cover = n++ == 0 ? w.img : cover;
                praise += st.count(st.praises, "mould", w.mid);
            }
        }
        return obj("setid", a.setid, "setname", a.setname, "coverimg", cover, "ispublic", a.ispublic,
                "isdefault", a.isdefault, "mouldnum", n, "praisenum", praise);
    }

    // ---- helpers ----

    private static String viewer(State st, Req r) {
        return empty(r.f("u")) ? st.session : r.f("u");
    }

    /** The acting member: refused when nobody is signed in. */
    private static Member me(State st, Req r) {
        String id = viewer(st, r);
        Member m = id == null ? null : st.member(id);
        if (m == null) {
            throw new Refused("请先登录");
        }
        return m;
    }

    private static <T> T known(T item, String what) {
        if (item == null) {
            throw new Refused("unknown " + what);
        }
        return item;
    }

    /** An album or work of the acting member, else refused as unknown. */
    private static <T> T mine(T item, Member me, String what) {
        String owner = item instanceof Album ? ((Album) item).userId : item instanceof Work ? ((Work) item).userId : null;
        if (item == null || !me.userId.equals(owner)) {
            throw new Refused("unknown " + what);
        }
        return item;
    }

    private static Album defaultAlbum(State st, String userId) {
        for (Album a : st.albums) {
            if (a.userId.equals(userId) && "1".equals(a.isdefault)) {
                return a;
            }
        }
        Album a = new Album();
        a.setid = st.nextId("s");
        a.userId = userId;
        a.setname = "默认专辑";
        a.ispublic = "1";
        a.isdefault = "1";
        st.albums.add(a);
        return a;
    }

    private static boolean isPublic(State st, Work w) {
        Album a = st.album(w.setid);
        return a != null && "1".equals(a.ispublic);
    }

    private static JsonObject campaign(State st, Req r) {
        return known(st.find("campaigns", "campid", r.need("campid")), "campaign");
    }

    private static boolean finished(JsonObject campaign) {
        return campaign.get("endtime").getAsLong() < System.currentTimeMillis();
    }

    private static int click(State st, String key) {
        Integer n = st.clicks.get(key);
        st.clicks.put(key, n == null ? 1 : n + 1);
        return st.clicks.get(key);
    }

    private static void toggle(List<Link> links, Link l, String status) {
        if ("1".equals(status)) {
            links.remove(l);
        } else if (!links.contains(l)) {
            links.add(l);
        }
    }

    /** The rate of the work showing img, else square. */
    private static String rateOf(State st, String img) {
        for (Work w : st.works) {
            if (img.equals(w.img) && w.rate != null) {
                return w.rate;
            }
        }
        return "1:1";
    }

    private static int photos(JsonObject content) {
        int n = 0;
        for (JsonElement e : content.getAsJsonArray("data")) {
            n += "photo".equals(e.getAsJsonObject().get("type").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static List<JsonObject> byCid(List<JsonObject> all, String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            if (empty(cid) || cid.equals(o.get("cid").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    /** Newest first, by addtime. */
    private static <T> List<T> newest(List<T> items) {
        List<T> out = new ArrayList<>(items);
        Collections.sort(out, Comparator.comparingLong((T x) -> -(x instanceof Work ? ((Work) x).addtime
                : x instanceof Post ? ((Post) x).addtime : ((Comment) x).addtime)));
        return out;
    }

    /** One page: page from 1, count per page (10 when not sent). */
    private static <T> List<T> page(List<T> all, Req r) {
        int count = Math.max(1, r.num("count", 10));
        int from = (Math.max(1, r.num("page", 1)) - 1) * count;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                out.add(k, o.get(k));
            }
        }
        return out;
    }

    private static List<JsonObject> pick(List<JsonObject> list, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(pick(o, keys));
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("busCode", "0", "busMsg", "success");
        m.putAll(obj(kv));
        return m;
    }
}
