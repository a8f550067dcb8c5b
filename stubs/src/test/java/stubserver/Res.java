// Stand-in for the app's file hosts: Qiniu's upload hosts (Zone.zone0: form upload and chunked mkblk/bput/mkfile,
// upload tokens in Qiniu's form accessKey:sign:policy, scoped to the bucket: an upload to a key that holds other
// bytes is refused with 614) and the resource host res.appserver.example, which serves
// the uploaded files by key, the catalogue's pictures (stubs/data/pic), lace/tape zips built from them, fonts
// (a copy of DejaVuSans under each catalogue name) and one MP4 made with ffmpeg on first request.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * StubServer sends requests for the two upload hosts to upload, holding the State's own monitor,
 * and requests for the resource host to serve. Both use State.uploads, so a stored file is served
 * back under the key the upload gave it. The zips and the video are each built once, on their
 * first request, and kept in static fields for the JVM's life.
 */
class Res {

    static final String HOST = "res.appserver.example";
    static final String BASE = "http://" + HOST + "/";
    static final java.util.List<String> UPLOAD_HOSTS = Arrays.asList("upload.qiniu.com", "up.qiniu.com");
    private static final String ACCESS_KEY = "stubAccessKey";
    private static final byte[] SECRET_KEY = "stubSecretKey".getBytes(StandardCharsets.UTF_8);
    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /** Blocks of chunked uploads in progress, by id. */
    private static final Map<String, ByteArrayOutputStream> BLOCKS = new HashMap<>();
    private static Map<String, byte[]> sZips;
    private static byte[] sVideo;

    /** An upload token valid for an hour. */
    static String token() {
        String policy = b64("{\"scope\":\"pps-res\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    private static boolean tokenOk(String token) {
        String[] p = token == null ? new String[0] : token.split(":");
        if (p.length != 3 || !p[0].equals(ACCESS_KEY) || !p[1].equals(sign(p[2]))) {
            return false;
        }
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(p[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() > System.currentTimeMillis() / 1000;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String s) {
        return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's upload API: POST / (multipart token, key, file), /mkblk/size, /bput/ctx/offset, /mkfile/size/key/k. */
    static void upload(State st, StubServer.Req r) throws Exception {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        String token = r.path.equals("/") ? r.f("token") : auth == null ? null : auth.replaceFirst("^UpToken ", "");
        if (!"POST".equals(r.method) || !tokenOk(token)) {
            reply(r, 401, json("error", "bad token"));
            return;
        }
        String[] seg = r.path.substring(1).split("/");
        if (r.path.equals("/")) {
            byte[] file = r.files.get("file");
            if (file == null) {
                reply(r, 400, json("error", "file is empty"));
                return;
            }
            store(st, r, r.f("key"), file);
        } else if (seg[0].equals("mkblk") || seg[0].equals("bput")) {
            String id = seg[0].equals("mkblk") ? st.nextId("blk") : seg[1];
            ByteArrayOutputStream block = seg[0].equals("mkblk") ? new ByteArrayOutputStream() : BLOCKS.get(id);
            if (block == null) {
                reply(r, 701, json("error", "unknown ctx"));
                return;
            }
            BLOCKS.put(id, block);
            block.write(r.body);
            CRC32 crc = new CRC32();
            crc.update(r.body);
            Map<String, Object> m = json("ctx", id);
            // The checksum echoes the ctx id here, unlike Qiniu, which derives the checksum from
            // the block's bytes.
            m.put("checksum", id);
            m.put("crc32", crc.getValue());
            m.put("offset", block.size());
            m.put("host", "http://" + r.host);
            reply(r, 200, m);
        } else if (seg[0].equals("mkfile")) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream block = BLOCKS.remove(ctx.trim());
                if (block == null) {
                    reply(r, 701, json("error", "unknown ctx"));
                    return;
                }
                block.writeTo(all);
            }
            int k = Arrays.asList(seg).indexOf("key");
            String key = k > 0 ? new String(Base64.getUrlDecoder().decode(seg[k + 1]), StandardCharsets.UTF_8) : null;
            store(st, r, key, all.toByteArray());
        } else {
            reply(r, 404, json("error", "no such api"));
        }
    }

    private static void store(State st, StubServer.Req r, String key, byte[] data) throws Exception {
        // The hash is always 0x16 followed by the SHA-1 of the whole file. Qiniu uses that form
        // only for files of at most 4 MB. For larger files it uses 0x96 followed by the SHA-1 of
        // the blocks' SHA-1s, so the hashes of big uploads here differ from Qiniu's.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        key = key == null ? hash : key;
        // the token's scope is the bucket alone, so a key that holds other bytes is not overwritten
        byte[] held = st.uploads.get(key);
        if (held != null && !Arrays.equals(held, data)) {
            reply(r, 614, json("error", "file exists"));
            return;
        }
        st.uploads.put(key, data);
        Map<String, Object> m = json("key", key);
        m.put("hash", hash);
        reply(r, 200, m);
    }

    private static Map<String, Object> json(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(k, v);
        return m;
    }

    private static void reply(StubServer.Req r, int code, Map<String, Object> m) throws Exception {
        r.ex.getResponseHeaders().set("X-Reqid", "stub" + System.nanoTime());
        StubServer.send(r.ex, code, "application/json", StubServer.GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    /** GET res.appserver.example/...: uploads, pictures, zips, fonts, the video. */
    static void serve(State st, StubServer.Req r) throws Exception {
        String name = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        byte[] data = st.uploads.get(name);
        if (data == null && name.startsWith("zip/")) {
            data = zips(st).get(name);
        }
        if (data == null && name.endsWith(".ttf") && st.find("fonts", "ttf", name.substring(0, name.length() - 4)) != null) {
            data = Files.readAllBytes(FONT.toPath());
        }
        if (data == null && name.equals("video/orange.mp4")) {
            data = video();
        }
        File f = new File(st.dataDir, name);
        if (data == null && name.startsWith("pic/") && !name.contains("..") && f.isFile()) {
            data = Files.readAllBytes(f.toPath());
        }
        if (data == null) {
            StubServer.send(r.ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4" : ext.equals("zip") ? "application/zip"
                : ext.equals("ttf") ? "font/ttf" : "application/octet-stream";
        StubServer.send(r.ex, 200, type, data);
    }

    /** The lace and tape zips: each holds the pictures its atomImg names, at the zip's root. */
    private static synchronized Map<String, byte[]> zips(State st) throws Exception {
        if (sZips == null) {
            sZips = new HashMap<>();
            for (String list : new String[]{"laces", "tapes"}) {
                for (JsonObject item : st.list(list)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ZipOutputStream zip = new ZipOutputStream(out);
                    for (String sign : item.get("atomImg").getAsString().split(",")) {
                        zip.putNextEntry(new ZipEntry(sign));
                        zip.write(Files.readAllBytes(new File(st.dataDir, "pic/" + sign).toPath()));
                        zip.closeEntry();
                    }
                    zip.close();
                    sZips.put(item.get("dload").getAsString().substring(BASE.length()), out.toByteArray());
                }
            }
        }
        return sZips;
    }

    /** One second of orange at 160x120, made by ffmpeg once; null when ffmpeg fails. */
    private static synchronized byte[] video() throws Exception {
        if (sVideo == null) {
            File out = File.createTempFile("stub-video", ".mp4");
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                    "color=c=orange:s=160x120:d=1:r=10", "-pix_fmt", "yuv420p", out.getPath())
                    .redirectInput(new File("/dev/null")).redirectErrorStream(true)
                    .redirectOutput(new File(out.getPath() + ".log")).start();
            if (p.waitFor() == 0) {
                sVideo = Files.readAllBytes(out.toPath());
            }
            out.delete();
            new File(out.getPath() + ".log").delete();
        }
        return sVideo;
    }
}
