// Stand-in for the app's REST server (users/, files/, boxes/ under /api/rest/v1/): a loopback HTTP
// server that keeps its state in memory and answers in the app's {"success":..} envelope.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Account;
import backend.Store.Box;
import backend.Store.Node;
import backend.Store.Share;
import backend.Store.Srv;

public class BackendServer {

    private static final String ROOT = "/api/rest/v1/";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** token -> {email, sid} */
    private final Map<String, String[]> tokens = new HashMap<String, String[]>();
    private final Map<Integer, Share> shares = new TreeMap<Integer, Share>();
    private final Map<String, Integer> refused = new ConcurrentHashMap<String, Integer>();
    private int nextId = 1, nextShare = 1, nextEvent = 1;

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** A resolved place and path: whose tree, which place, normalized path; only = a file share's file. */
    static class Loc {
        Account acc;
        int place;
        String path, only;

        TreeMap<String, Node> tree() {
            return acc.tree(place);
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(ROOT, this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
    }

    // ---- test hooks (never reachable through HTTP) ----

    public synchronized void makePremium(String email) {
        accounts.get(email.toLowerCase()).premium = true;
    }

    public synchronized void putFile(String email, int serverId, String path, String content) {
        TreeMap<String, Node> t = accounts.get(email.toLowerCase()).tree(serverId);
        String n = Store.norm(path);
        Store.mkdirs(t, Store.parent(n));
        Node f = new Node(false);
        f.data = content.getBytes(StandardCharsets.UTF_8);
        t.put(n, f);
    }

    /** Content of a file, or null when there is none. */
    public synchronized String readFile(String email, int serverId, String path) {
        Node f = accounts.get(email.toLowerCase()).tree(serverId).get(Store.norm(path));
        return f == null || f.dir ? null : new String(f.data, StandardCharsets.UTF_8);
    }

    public synchronized void setPublicKey(String email, String key) {
        accounts.get(email.toLowerCase()).publicKey = key;
    }

    /** How many keep-alives the account's devbox of that name has had. */
    public synchronized int keepAlives(String email, String box) {
        for (Box b : accounts.get(email.toLowerCase()).boxes)
            if (b.name.equals(box)) return b.keepAlives;
        return 0;
    }

    /** Makes users/preferences answer the account's key (file_types, editorUI, syntax_coloring) with data. */
    public synchronized void setPreference(String email, String key, Object data) {
        accounts.get(email.toLowerCase()).prefs.put(key, data);
    }

    /** Ends the account's sessions: its tokens are refused from now on. */
    public synchronized void endSessions(String email) {
        tokens.values().removeIf(t -> t[0].equals(email.toLowerCase()));
    }

    /** How many requests for the action were refused with "Invalid token". */
    public int refused(String action) {
        return refused.getOrDefault(action, 0);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        try {
            Map<String, Object> payload;
            synchronized (this) {
                payload = dispatch(ex.getRequestURI().getPath().substring(ROOT.length()), p);
            }
            reply.put("success", 1);
            if (payload != null) reply.putAll(payload);
        } catch (Fail f) {
            if (f.getMessage().equals("Invalid token")) refused.merge(ex.getRequestURI().getPath().substring(ROOT.length()), 1, Integer::sum);
            reply.put("success", 0);
            reply.put("message", f.getMessage());
        }
        StringBuilder b = new StringBuilder();
        json(b, reply);
        byte[] out = b.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        json(b, v);
        return b.toString();
    }

    static void json(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                json(b, e.getKey().toString());
                b.append(':');
                json(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                json(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static int num(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(str(p, k).trim());
        } catch (NumberFormatException e) {
            throw new Fail("Invalid " + k);
        }
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++)
            b.append(String.format("%02x", random.nextInt(256)));
        return b.toString();
    }

    private Account me(Map<String, String> p) {
        String[] t = tokens.get(str(p, "login_key"));
        if (t == null) throw new Fail("Invalid token");
        return accounts.get(t[0]);
    }

    private Map<String, Object> dispatch(String action, Map<String, String> p) {
        switch (action) {
            case "users/create": return create(p);
            case "users/login": return login(p);
            case "users/lostpass":
                if (!accounts.containsKey(str(p, "email").trim().toLowerCase())) throw new Fail("No account with this e-mail");
                return null;
            case "users/userdata": return userdata(me(p));
            case "users/preferences": return preferences(me(p), str(p, "preferences_key"));
            case "users/notifications": return notifications(me(p), p);
            case "users/publickey": return obj("publickey", me(p).publicKey);
            case "files/filelist": return filelist(me(p), p);
            case "files/open": return open(me(p), p);
            case "files/save": return save(me(p), p);
            case "files/create": return createFile(me(p), p);
            case "files/rename": return rename(me(p), p, false);
            case "files/clone": return rename(me(p), p, true);
            case "files/delete": return delete(me(p), p);
            case "files/perms": return perms(me(p), p);
            case "files/copy": return copy(me(p), p, false);
            case "files/move": return copy(me(p), p, true);
            case "files/checkout": return checkout(me(p), p, true);
            case "files/checkin": return checkout(me(p), p, false);
            case "files/ftpservers": return ftpservers(me(p));
            case "files/ftpserveradd": return ftpserver(me(p), p, null);
            case "files/ftpserveredit": return ftpserver(me(p), p, server(me(p), num(p, "server_id")));
            case "files/ftpserverdelete": return ftpserverdelete(me(p), num(p, "server_id"));
            case "files/ftpserverpassword":
                if (!server(me(p), num(p, "server_id")).password.equals(str(p, "password"))) throw new Fail("Wrong password");
                return null;
            case "files/servicestatus": return servicestatus(me(p), num(p, "type"));
            case "files/dropboxadd": me(p).dropbox = true; return null;
            case "files/gdriveadd": me(p).gdrive = true; return null;
            case "files/shares": return shareList(me(p), num(p, "type"));
            case "files/share": return p.containsKey("share_id") ? shareData(me(p), num(p, "share_id")) : postShare(me(p), p);
            case "files/shareremove": return shareRemove(me(p), num(p, "share_id"));
            case "boxes/stacks": me(p); return obj("data", stacks());
            case "boxes/boxlist": return boxlist(me(p));
            case "boxes/create": return boxCreate(me(p), p);
            case "boxes/start": return boxState(me(p), p, "start");
            case "boxes/stop": return boxState(me(p), p, "stop");
            case "boxes/restart": return boxState(me(p), p, "restart");
            case "boxes/destroy": return boxState(me(p), p, "destroy");
            case "boxes/keepalive": box(me(p), p).keepAlives++; return null;
            case "boxes/alwayson": box(me(p), p).alwayson = "1".equals(str(p, "alwayson")) ? "1" : "0"; return null;
            default: throw new Fail("Unknown action " + action);
        }
    }

    // ---- users ----

    private Map<String, Object> create(Map<String, String> p) {
        String email = str(p, "email").trim();
        if (!email.contains("@")) throw new Fail("Enter a valid e-mail");
        if (str(p, "name").trim().isEmpty()) throw new Fail("Enter your name");
        if (str(p, "password").isEmpty()) throw new Fail("Enter a password");
        if (accounts.containsKey(email.toLowerCase())) throw new Fail("This e-mail is already registered");
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.email = email;
        a.name = str(p, "name").trim();
        a.password = str(p, "password");
        a.publicKey = "ssh-rsa " + Base64.getEncoder().encodeToString(hex(64).getBytes(StandardCharsets.US_ASCII)) + " " + email;
        accounts.put(email.toLowerCase(), a);
        return null;
    }

    private Map<String, Object> login(Map<String, String> p) {
        String key = str(p, "email").trim().toLowerCase();
        Account a = accounts.get(key);
        String[] t = tokens.get(str(p, "password"));
        boolean byToken = t != null && t[0].equals(key) && t[1].equals(str(p, "sid"));
        if (a == null || !(a.password.equals(str(p, "password")) || byToken)) throw new Fail("Wrong e-mail or password");
        String token = byToken ? str(p, "password") : hex(16);
        tokens.put(token, new String[]{key, str(p, "sid")});
        return obj("token", token);
    }

    private Map<String, Object> userdata(Account a) {
        String slug = "u" + a.id;
        return obj("user", obj("name", a.name, "limits_array", obj("premium-sandbox", a.premium ? "yes" : "no"),
                "sandbox_basic_browse_path", "http://" + slug + ".sandbox.example.net/" + slug + "/",
                "sandbox_premium_browse_path", "http://premium.example/" + slug));
    }

    private Map<String, Object> preferences(Account a, String key) {
        if (a.prefs.containsKey(key)) return obj("data", a.prefs.get(key));
        switch (key) {
            case "file_types":
                List<Object> l = new ArrayList<Object>();
                String[][] types = {{"html", "html"}, {"php", "php"}, {"js", "javascript"}, {"txt", "default_active"}};
                for (String[] t : types)
                    l.add(obj("file_type", t[0], "open_as", t[1]));
                return obj("data", l);
            case "editorUI":
                return obj("data", obj("UI", obj("Editor", obj("TabSize", "4", "fontFamily", "Arial, sans-serif", "fontSize", "15px"))));
            case "syntax_coloring":
                return obj("data", obj("choosen", "CA-Monokai"));
            default:
                throw new Fail("Unknown preference");
        }
    }

    private Map<String, Object> notifications(Account a, Map<String, String> p) {
        long since = p.containsKey("notification_id") ? num(p, "notification_id") : 0;
        List<Object> l = new ArrayList<Object>();
        long last = since;
        for (Map<String, Object> e : a.events) {
            long id = (Integer) e.get("id");
            if (id > since) {
                l.add(e);
                last = Math.max(last, id);
            }
        }
        return obj("notifications", l, "lastID", last);
    }

    // ---- places and files ----

    private Srv server(Account a, int id) {
        Srv s = a.server(id);
        if (s == null) throw new Fail("Server not found");
        return s;
    }

    private String placeName(Account a, int place) {
        if (place == -1) return "Sandbox Basic";
        if (place == -2) return "Sandbox Premium";
        if (place == -3) return "Dropbox";
        if (place == -6) return "Google Drive";
        Srv s = a.server(place);
        if (s != null) return s.name;
        Box b = a.box(place, "");
        return b != null ? b.name : "";
    }

    private void checkPlace(Account a, int place) {
        if (place == -2 && !a.premium) throw new Fail("Sandbox Premium is available on a premium plan only");
        if (place == -3 && !a.dropbox) throw new Fail("Dropbox is not connected");
        if (place == -6 && !a.gdrive) throw new Fail("Google Drive is not connected");
        if (place > 0 && a.server(place) == null) {
            Box b = a.box(place, "");
            if (b == null) throw new Fail("Server not found");
            if (b.state != 10) throw new Fail("Devbox is not started");
        }
        if (place == 0 || place == -4 || place < -6) throw new Fail("Server not found");
    }

    private static final Pattern SHARE_PATH = Pattern.compile("^(\\d+)/+(.*)$", Pattern.DOTALL);

    private Loc loc(Account me, int serverId, String path) {
        Loc l = new Loc();
        if (serverId != -5) {
            checkPlace(me, serverId);
            l.acc = me;
            l.place = serverId;
            l.path = Store.norm(path);
            return l;
        }
        Matcher m = SHARE_PATH.matcher(path);
        Share s = m.matches() ? shares.get(Integer.parseInt(m.group(1))) : null;
        if (s == null || !(s.owner == me || s.users.contains(me.email.toLowerCase()))) throw new Fail("Share not found");
        checkPlace(s.owner, s.serverId);
        l.acc = s.owner;
        l.place = s.serverId;
        String base = Store.norm(s.path);
        Node n = l.tree().get(base);
        if (n != null && !n.dir) {
            l.only = Store.name(base);
            base = Store.parent(base);
        }
        l.path = Store.norm(base + "/" + m.group(2));
        if (!Store.under(l.path, base)) throw new Fail("Invalid path");
        if (l.only != null && !l.path.equals(base) && !l.path.equals(Store.norm(base + "/" + l.only))) throw new Fail("Invalid path");
        return l;
    }

    private Loc loc(Account me, Map<String, String> p, String sidKey, String pathKey) {
        return loc(me, num(p, sidKey), str(p, pathKey));
    }

    private Node file(Loc l) {
        Node n = l.tree().get(l.path);
        if (n == null) throw new Fail("File not found");
        return n;
    }

    private Map<String, Object> filelist(Account me, Map<String, String> p) {
        int sid = num(p, "server_id");
        String dir = str(p, "dir");
        Loc l = loc(me, sid, dir);
        String base = dir.isEmpty() ? "/" : dir.endsWith("/") ? dir : dir + "/";
        List<Object> files = new ArrayList<Object>();
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<String, Node> e : l.tree().entrySet()) {
                String k = e.getKey();
                Node n = e.getValue();
                if (k.equals("/") || !Store.parent(k).equals(l.path) || n.dir != (pass == 0)) continue;
                if (l.only != null && !Store.name(k).equals(l.only)) continue;
                Map<String, Object> f = obj("type", n.dir ? 1 : 0, "file_name", Store.name(k), "file_path", base + Store.name(k),
                        "server_id", sid, "file_perms", n.perms);
                for (Share s : shares.values())
                    if (sid != -5 && s.owner == me && s.serverId == sid && Store.norm(s.path).equals(k)) {
                        f.put("share_id", s.id);
                        f.put("title", s.title);
                    }
                files.add(f);
            }
        }
        return obj("files", files);
    }

    private Map<String, Object> open(Account me, Map<String, String> p) {
        Loc l = loc(me, p, "server_id", "path");
        Node n = file(l);
        if (n.dir) throw new Fail("This is a folder");
        Map<String, Object> r = obj("file", obj("file_content", Base64.getEncoder().encodeToString(n.data), "file_encoding", n.encoding));
        if (n.coEmail != null) r.put("checkout", obj("user", obj("name", n.coName, "email", n.coEmail)));
        return r;
    }

    private Map<String, Object> save(Account me, Map<String, String> p) {
        Loc l = loc(me, p, "server_id", "path");
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(str(p, "content"));
        } catch (IllegalArgumentException e) {
            throw new Fail("Invalid content");
        }
        Node n = l.tree().get(l.path);
        if (l.path.equals("/") || n != null && n.dir) throw new Fail("A folder with this name exists");
        if (n != null && n.coEmail != null && !n.coEmail.equals(me.email)) throw new Fail("File is checked out by " + n.coName);
        if (n == null) {
            Store.mkdirs(l.tree(), Store.parent(l.path));
            n = new Node(false);
            l.tree().put(l.path, n);
        }
        n.data = data;
        if (!str(p, "encoding").isEmpty()) n.encoding = str(p, "encoding");
        return null;
    }

    private Map<String, Object> createFile(Account me, Map<String, String> p) {
        String name = str(p, "name").trim();
        if (name.isEmpty() || name.contains("/")) throw new Fail("Enter a valid name");
        Loc l = loc(me, num(p, "server_id"), str(p, "path") + "/" + name);
        if (l.tree().containsKey(l.path)) throw new Fail(name + " already exists");
        Store.mkdirs(l.tree(), Store.parent(l.path));
        l.tree().put(l.path, new Node(num(p, "type") == 1));
        return null;
    }

    private Map<String, Object> rename(Account me, Map<String, String> p, boolean clone) {
        String name = str(p, "newname").trim();
        if (name.isEmpty() || name.contains("/")) throw new Fail("Enter a valid name");
        Loc l = loc(me, p, "server_id", "path");
        file(l);
        String to = Store.norm(Store.parent(l.path) + "/" + name);
        if (l.tree().containsKey(to)) throw new Fail(name + " already exists");
        Store.copyTree(l.tree(), l.path, l.tree(), to);
        if (!clone) Store.remove(l.tree(), l.path);
        return null;
    }

    private Map<String, Object> delete(Account me, Map<String, String> p) {
        Loc l = loc(me, p, "server_id", "path");
        file(l);
        Store.remove(l.tree(), l.path);
        return null;
    }

    private Map<String, Object> perms(Account me, Map<String, String> p) {
        String perms = str(p, "perms");
        if (!perms.matches("[0-7]{3}")) throw new Fail("Invalid permissions");
        file(loc(me, p, "server_id", "path")).perms = perms;
        return null;
    }

    private Map<String, Object> copy(Account me, Map<String, String> p, boolean move) {
        Loc src = loc(me, p, "src_server_id", "src_path");
        file(src);
        Loc dst = loc(me, p, "dest_server_id", "dest_path");
        if (move) dst.path = Store.norm(dst.path + "/" + Store.name(src.path));
        if (dst.tree() == src.tree() && dst.path.equals(src.path)) {
            if (move) return null;
            throw new Fail("Source and destination are the same");
        }
        if (dst.tree().containsKey(dst.path)) throw new Fail(Store.name(dst.path) + " already exists");
        if (dst.tree() == src.tree() && Store.under(dst.path, src.path)) throw new Fail("Can not copy a folder into itself");
        Store.copyTree(src.tree(), src.path, dst.tree(), dst.path);
        if (move) Store.remove(src.tree(), src.path);
        return null;
    }

    private Map<String, Object> checkout(Account me, Map<String, String> p, boolean out) {
        Node n = file(loc(me, p, "server_id", "path"));
        if (n.dir) throw new Fail("This is a folder");
        if (out) {
            n.coEmail = me.email;
            n.coName = me.name;
        } else if (n.coEmail != null && !n.coEmail.equals(me.email)) {
            throw new Fail("File is checked out by " + n.coName);
        } else {
            n.coEmail = n.coName = null;
        }
        return null;
    }

    // ---- connections ----

    private Map<String, Object> ftpservers(Account a) {
        List<Object> l = new ArrayList<Object>();
        for (Srv s : a.servers)
            l.add(obj("server_id", s.id, "name", s.name, "hostname", s.hostname, "username", s.username, "port", s.port,
                    "timeout", s.timeout, "type", s.type, "auth", s.auth, "savepass", s.savepass, "initialdir", s.initialdir));
        return obj("ftpservers", l);
    }

    private Map<String, Object> ftpserver(Account a, Map<String, String> p, Srv s) {
        if (str(p, "name").trim().isEmpty()) throw new Fail("Enter a name");
        if (str(p, "hostname").trim().isEmpty()) throw new Fail("Enter a hostname");
        if (num(p, "type") != 1 && num(p, "type") != 2) throw new Fail("Invalid type");
        if (s == null) {
            s = new Srv();
            s.id = nextId++;
            a.servers.add(s);
        }
        s.name = str(p, "name").trim();
        s.hostname = str(p, "hostname").trim();
        s.username = str(p, "username");
        if (s.password == null || !str(p, "password").isEmpty()) s.password = str(p, "password");
        if (s.pkey == null || !str(p, "pkey").isEmpty()) s.pkey = str(p, "pkey");
        s.initialdir = str(p, "initialdir").endsWith("/") ? str(p, "initialdir") : str(p, "initialdir") + "/";
        s.savepass = "1".equals(str(p, "savepass")) ? "1" : "0";
        s.timeout = num(p, "timeout");
        s.port = num(p, "port") == 0 ? (num(p, "type") == 2 ? 22 : 21) : num(p, "port");
        s.type = num(p, "type");
        s.auth = num(p, "auth");
        return null;
    }

    private Map<String, Object> ftpserverdelete(Account a, int id) {
        if (id == -3 && a.dropbox) a.dropbox = false;
        else if (id == -6 && a.gdrive) a.gdrive = false;
        else a.servers.remove(server(a, id));
        a.trees.remove(id);
        return null;
    }

    private Map<String, Object> servicestatus(Account a, int type) {
        return obj("status", type == 3 && a.dropbox || type == 6 && a.gdrive ? 1 : 0);
    }

    // ---- shares ----

    private Map<String, Object> shareList(Account me, int type) {
        List<Object> l = new ArrayList<Object>();
        for (Share s : shares.values()) {
            if (type == 1 && s.owner == me)
                l.add(obj("type", s.file ? 0 : 1, "share_id", s.id, "title", s.title, "file_name", s.title, "file_path", s.path, "server_id", s.serverId));
            else if (type == 2 && s.users.contains(me.email.toLowerCase()))
                l.add(obj("share_id", s.id, "title", s.title, "name", s.title, "server_id", -5, "initialdir", s.id + "//"));
        }
        if (type != 1 && type != 2) throw new Fail("Invalid type");
        return obj("shares", l);
    }

    private Share share(Account me, int id) {
        Share s = shares.get(id);
        if (s == null || !(s.owner == me || s.users.contains(me.email.toLowerCase()))) throw new Fail("Share not found");
        return s;
    }

    private Map<String, Object> shareData(Account me, int id) {
        Share s = share(me, id);
        List<Object> users = new ArrayList<Object>();
        for (String u : s.users)
            users.add(obj("email", u));
        return obj("share", obj("title", s.title, "path", s.path, "comment", s.comment,
                "server", obj("id", s.serverId, "name", placeName(s.owner, s.serverId)),
                "permissions", s.perms, "users", users, "expire", s.expire));
    }

    private Map<String, Object> postShare(Account me, Map<String, String> p) {
        int sid = num(p, "server_id");
        if (sid == -5) throw new Fail("A shared item can not be shared again");
        Loc l = loc(me, sid, str(p, "path"));
        List<String> users = new ArrayList<String>();
        Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(str(p, "email"));
        while (m.find())
            if (!m.group(1).trim().isEmpty()) users.add(m.group(1).trim().toLowerCase());
        if (users.isEmpty()) throw new Fail("Enter at least one e-mail");
        if (str(p, "title").trim().isEmpty()) throw new Fail("Enter a title");
        Share s = null;
        for (Share o : shares.values())
            if (o.owner == me && o.serverId == sid && Store.norm(o.path).equals(l.path)) s = o;
        if (s == null) {
            s = new Share();
            s.id = nextShare++;
            s.owner = me;
            s.serverId = sid;
            shares.put(s.id, s);
        }
        s.path = str(p, "path");
        s.file = "1".equals(str(p, "type"));
        s.title = str(p, "title").trim();
        s.comment = str(p, "comment");
        s.expire = str(p, "expire").trim().isEmpty() ? "0000-00-00" : str(p, "expire").trim();
        s.users = users;
        for (String k : new String[]{"read", "write", "create", "delete", "force"})
            s.perms.put(k, "1".equals(str(p, "perms_" + k)) ? 1 : 0);
        return null;
    }

    private Map<String, Object> shareRemove(Account me, int id) {
        Share s = share(me, id);
        if (s.owner == me) shares.remove(id);
        else s.users.remove(me.email.toLowerCase());
        return null;
    }

    // ---- boxes ----

    private static List<Object> stacks() {
        List<Object> l = new ArrayList<Object>();
        l.add(obj("name", "PHP", "platform", "linux", "list", List.of(
                obj("name", "LAMP", "code", "lamp", "desc", "Apache, MySQL, PHP", "default", true),
                obj("name", "LEMP", "code", "lemp", "desc", "Nginx, MySQL, PHP", "default", false))));
        l.add(obj("name", "Node.js", "platform", "linux", "list", List.of(
                obj("name", "Node.js", "code", "node", "desc", "Node.js with npm", "default", false))));
        return l;
    }

    private Map<String, Object> boxlist(Account a) {
        List<Object> l = new ArrayList<Object>();
        for (Box b : a.boxes)
            l.add(obj("server_id", b.id, "name", b.name, "box_token", b.token, "stack", b.stack, "alwayson", b.alwayson,
                    "state", b.state, "state_message", b.message, "initialdir", "/home/box/"));
        return obj("files", l);
    }

    private Box box(Account a, Map<String, String> p) {
        Box b = a.box(0, str(p, "box_token"));
        if (b == null) throw new Fail("Devbox not found");
        return b;
    }

    private void event(Account a, Box b, String what, int state, String message) {
        b.state = state;
        b.message = message;
        a.events.add(obj("id", nextEvent++, "event", "Box:" + what,
                "data", json(obj("box_token", b.token, "state", state, "state_message", message))));
    }

    private Map<String, Object> boxCreate(Account a, Map<String, String> p) {
        if (str(p, "name").trim().isEmpty()) throw new Fail("Enter a name");
        if (!json(stacks()).contains("\"code\":" + json(str(p, "stack")))) throw new Fail("Unknown stack");
        Box b = new Box();
        b.id = nextId++;
        b.token = hex(16);
        b.name = str(p, "name").trim();
        b.stack = str(p, "stack");
        b.alwayson = "1".equals(str(p, "alwayson")) ? "1" : "0";
        b.repo = str(p, "repo_url");
        a.boxes.add(b);
        event(a, b, "created", 10, "Started");
        return null;
    }

    private Map<String, Object> boxState(Account a, Map<String, String> p, String action) {
        Box b = box(a, p);
        if (action.equals("start")) {
            event(a, b, "started", 10, "Started");
        } else if (action.equals("stop")) {
            event(a, b, "stopped", 20, "Stopped");
        } else if (action.equals("restart")) {
            event(a, b, "restarting", 26, "Restarting");
            event(a, b, "started", 10, "Started");
        } else {
            event(a, b, "destroyed", 90, "Destroyed");
            a.boxes.remove(b);
            a.trees.remove(b.id);
        }
        return null;
    }
}
