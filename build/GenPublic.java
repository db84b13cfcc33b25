/*
 * Collects the resources the res folder defines, then reads R.java and prints to standard output
 * one public entry for each of them, carrying R.java's id. Files outside values folders are named
 * by their folder's type and their file name, while values files are scanned with a regex for
 * named tags. Each nested class line of R.java sets the current type, and each int field under it
 * whose name was collected becomes an entry. Style names are written back in their dotted form.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build step: prints a values/public.xml that pins every resource the res folder defines to the
 * id the committed R.java gives it, so that aapt numbers resources as the code expects.
 * Usage: java build/GenPublic.java R.java resDir
 */
public class GenPublic {
    public static void main(String[] args) throws IOException {
        Map<String, Set<String>> defined = new HashMap<>();
        Map<String, String> styleNames = new HashMap<>();
        Path res = Paths.get(args[1]);
        Pattern valuePattern = Pattern.compile(
                "<(string|color|dimen|integer|style|drawable|attr|item)\\b[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern typePattern = Pattern.compile("type=\"([^\"]+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Qualifiers are dropped from the folder name: drawable-hdpi gives drawable, and
                // values-v21 gives values.
                String dir = file.getParent().getFileName().toString().split("-")[0];
                // The extension is stripped, together with a nine-patch .9 before it: icon.9.png
                // gives icon.
                String name = file.getFileName().toString().replaceFirst("(\\.9)?\\.[^.]*$", "");
                if (!dir.equals("values")) {
                    defined.computeIfAbsent(dir, k -> new HashSet<>()).add(name);
                    continue;
                }
                String text = new String(Files.readAllBytes(file), "UTF-8");
                Matcher m = valuePattern.matcher(text);
                while (m.find()) {
                    String type = m.group(1);
                    // An item counts only if its tag has a type attribute, which supplies its
                    // type; otherwise it is skipped.
                    if (type.equals("item")) {
                        Matcher t = typePattern.matcher(m.group(0));
                        if (!t.find()) continue;
                        type = t.group(1);
                    }
                    // Dots become underscores, as in R.java field names: Theme.App is stored as
                    // Theme_App.
                    defined.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(2).replace('.', '_'));
                    if (type.equals("style")) styleNames.put(m.group(2).replace('.', '_'), m.group(2));
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        Pattern classPattern = Pattern.compile("public static final class (\\w+)");
        // Only fields written with no spaces around the equals sign and with a hex value match.
        Pattern fieldPattern = Pattern.compile("public static final int (\\w+)=(0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher c = classPattern.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher f = fieldPattern.matcher(line);
            // Fields before any class line, and all styleable fields, are skipped.
            if (type == null || type.equals("styleable") || !f.find()) continue;
            if (!defined.getOrDefault(type, Collections.emptySet()).contains(f.group(1))) continue;
            String name = type.equals("style") ? styleNames.getOrDefault(f.group(1), f.group(1)) : f.group(1);
            out.append("    <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"").append(f.group(2)).append("\"/>\n");
        }
        System.out.print(out.append("</resources>\n"));
    }
}
