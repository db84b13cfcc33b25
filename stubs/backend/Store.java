// Stand-in for the app's REST server: the in-memory state it keeps (accounts, places, trees, shares).
package backend;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Store {

    static class Node {
        boolean dir;
        byte[] data = new byte[0];
        String encoding = "UTF-8";
        String perms;
        String coEmail, coName;

        Node(boolean dir) {
            this.dir = dir;
            perms = dir ? "755" : "644";
        }

        Node copy() {
            Node n = new Node(dir);
            n.data = data;
            n.encoding = encoding;
            n.perms = perms;
            return n;
        }
    }

    static class Srv {
        int id, timeout, port, type, auth;
        String name, hostname, username, password, initialdir, savepass, pkey;
    }

    static class Box {
        int id, state, keepAlives;
        String name, token, stack, alwayson, message, repo;
    }

    static class Share {
        int id, serverId;
        Account owner;
        String path, title, comment, expire;
        boolean file;
        Map<String, Object> perms = new LinkedHashMap<String, Object>();
        List<String> users = new ArrayList<String>();
    }

    static class Account {
        int id;
        String email, name, password, publicKey;
        boolean premium, dropbox, gdrive;
        Map<Integer, TreeMap<String, Node>> trees = new HashMap<Integer, TreeMap<String, Node>>();
        List<Srv> servers = new ArrayList<Srv>();
        List<Box> boxes = new ArrayList<Box>();
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        Map<String, Object> prefs = new HashMap<String, Object>();

        TreeMap<String, Node> tree(int place) {
            TreeMap<String, Node> t = trees.get(place);
            if (t == null) {
                t = new TreeMap<String, Node>();
                trees.put(place, t);
            }
            return t;
        }

        Srv server(int id) {
            for (Srv s : servers)
                if (s.id == id) return s;
            return null;
        }

        Box box(int id, String token) {
            for (Box b : boxes)
                if (b.id == id || b.token.equals(token)) return b;
            return null;
        }
    }

    /** "a//./b/../c/" -> "/a/c"; "" -> "/". */
    static String norm(String p) {
        Deque<String> st = new ArrayDeque<String>();
        for (String s : p.split("/")) {
            if (s.isEmpty() || s.equals(".")) continue;
            if (s.equals("..")) st.pollLast();
            else st.addLast(s);
        }
        return "/" + String.join("/", st);
    }

    static String parent(String n) {
        int i = n.lastIndexOf('/');
        return i <= 0 ? "/" : n.substring(0, i);
    }

    static String name(String n) {
        return n.substring(n.lastIndexOf('/') + 1);
    }

    static boolean under(String key, String n) {
        return key.equals(n) || key.startsWith(n.equals("/") ? "/" : n + "/");
    }

    /** The node at n and everything below it. */
    static Map<String, Node> sub(TreeMap<String, Node> t, String n) {
        Map<String, Node> m = new LinkedHashMap<String, Node>();
        for (Map.Entry<String, Node> e : t.entrySet())
            if (under(e.getKey(), n)) m.put(e.getKey(), e.getValue());
        return m;
    }

    static void mkdirs(TreeMap<String, Node> t, String n) {
        for (String p = n; !p.equals("/"); p = parent(p))
            if (!t.containsKey(p)) t.put(p, new Node(true));
    }

    static void copyTree(TreeMap<String, Node> src, String from, TreeMap<String, Node> dst, String to) {
        Map<String, Node> s = sub(src, from);
        mkdirs(dst, parent(to));
        for (Map.Entry<String, Node> e : s.entrySet())
            dst.put(to + e.getKey().substring(from.length()), e.getValue().copy());
    }

    static void remove(TreeMap<String, Node> t, String n) {
        t.keySet().removeAll(sub(t, n).keySet());
    }
}
