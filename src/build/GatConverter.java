/*
 * Compiles a whitespace-separated text table into the binary display table. Lines lose their #
 * comments and are sorted into image rows (first token img) and position rows (first token an
 * object id). Named images get the lowest ids that no numbered image takes, and then each row is
 * expanded over its id or state list into the static images map and a position list. The output is
 * a run of blocks, each a short count followed by that many values, in a fixed order that the
 * reader must match.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;

/**
 * Writes the display table read by unnamed.GameAssets.loadAssets (gat.bin) from its text source
 * (src/main/gat/gat.txt, whose head describes the rows). Run: java GatConverter.java in out
 */
public class GatConverter {
    /**
     * A shape's kind is stored as minus its index here, so none is 0, line -1 and text -8, while
     * an fN token stores the positive file number N.
     */
    static final List<String> KINDS =
            Arrays.asList("none", "line", "box", "rect", "rbox", "rrect", "arc", "oval", "text", "triline", "tri");
    /**
     * Image names, mapped to the ids that main's second pass gives them.
     */
    static Map<String, Integer> names = new HashMap<>();
    static TreeMap<Integer, int[]> images = new TreeMap<>(); // index -> file id, colour, clipX, clipY, w, h

    public static void main(String[] args) throws IOException {
        List<String[]> imgRows = new ArrayList<>(), posRows = new ArrayList<>();
        int no = 0;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            no++;
            int c = line.indexOf('#');
            // Everything from # on is dropped, and a blank or comment-only line splits to a single
            // empty token, which is skipped. The source line number is put before the first token
            // so fail can report it; position rows still find their object id after the colon.
            String[] t = (c < 0 ? line : line.substring(0, c)).trim().split("\\s+");
            if (t[0].isEmpty()) continue;
            t[0] = no + ":" + t[0];
            (t[0].endsWith(":img") ? imgRows : posRows).add(t);
        }
        // Numbered ids are reserved first, so a name never takes an id that any row gives by
        // number, whatever the row order.
        Set<Integer> used = new HashSet<>();
        for (String[] t : imgRows)
            for (String id : t[1].split(","))
                if (Character.isDigit(id.charAt(0))) used.addAll(ids(id));
        int free = 0;
        for (String[] t : imgRows)
            for (String id : t[1].split(","))
                if (!Character.isDigit(id.charAt(0))) {
                    while (used.contains(free)) free++;
                    if (names.put(id, free) != null) fail(t, "name twice: " + id);
                    used.add(free);
                }
        for (String[] t : imgRows) {
            List<Integer> list = new ArrayList<>();
            for (String id : t[1].split(",")) list.addAll(Character.isDigit(id.charAt(0)) ? ids(id) : List.of(names.get(id)));
            // Any token that isn't fN is looked up in KINDS, and a miss makes indexOf return -1,
            // hence kind 1, which the next check rejects.
            int kind = t[2].matches("f\\d+") ? Integer.parseInt(t[2].substring(1)) : -KINDS.indexOf(t[2]);
            if (!t[2].matches("f\\d+") && kind > 0) fail(t, "unknown kind " + t[2]);
            for (int i = 0; i < list.size(); i++) {
                // The entry follows the images map's order, so columns 5, 6 and 7 (colour, clipX,
                // clipY) come before columns 3 and 4 (width, height). Each column can step per id
                // through val's a+s form.
                int[] e = {kind, val(t, 5, i), val(t, 6, i), val(t, 7, i), val(t, 3, i), val(t, 4, i)};
                if (images.put(list.get(i), e) != null) fail(t, "image twice: " + list.get(i));
            }
        }
        // The map is sorted, so its last key is the highest id, and img pads any lower id without
        // a row.
        int nImg = images.lastKey() + 1;

        List<int[]> pos = new ArrayList<>(); // object, state, image, x, y, frame, countdown, loops
        for (String[] t : posRows) {
            // The object id is the row's first token, behind the line-number prefix.
            int obj = Integer.parseInt(t[0].substring(t[0].indexOf(':') + 1));
            Integer img = Character.isDigit(t[2].charAt(0)) ? Integer.valueOf(t[2]) : names.get(t[2]);
            if (img == null || !images.containsKey(img)) fail(t, "no image " + t[2]);
            List<Integer> states = new ArrayList<>();
            for (String s : t[1].split(",")) states.addAll(ids(s));
            for (int i = 0; i < states.size(); i++) {
                int state = states.get(i);
                int[] last = pos.isEmpty() ? null : pos.get(pos.size() - 1);
                // Consecutive rows for the same object and state number their frames 1, 2, 3, and
                // any other row in between starts the count again at 1.
                int frame = last != null && last[0] == obj && last[1] == state ? last[5] + 1 : 1;
                pos.add(new int[]{obj, state, img, val(t, 3, i), val(t, 4, i), frame, val(t, 5, i), val(t, 6, i)});
            }
        }
        int n = pos.size();

        File out = new File(args[1]);
        // getParentFile is null for a bare file name, which is then written to the current
        // directory.
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(out)))) {
            posInts(o, pos, 0);                       // objectIds
            posInts(o, pos, 1);                       // stateIds
            o.writeShort(n);                          // imageRefs
            for (int[] p : pos) o.writeShort(p[2]);
            o.writeShort(nImg);                       // imageIds (file ids)
            // writeByte keeps only the low 8 bits, so a negative shape kind goes out as its
            // two's-complement byte.
            for (int i = 0; i < nImg; i++) o.writeByte(img(i)[0]);
            o.writeShort(nImg);                       // auxIds (colours)
            for (int i = 0; i < nImg; i++) o.writeInt(img(i)[1]);
            o.writeShort(n);                          // action types: 7 for centred text, else 1
            // Index 2 of an image entry is its clipX column, so a text image whose clipX is 7
            // gives its positions action 7.
            for (int[] p : pos) o.writeByte(img(p[2])[0] == -8 && img(p[2])[2] == 7 ? 7 : 1);
            for (int f = 2; f <= 5; f++) {            // clipX, clipY, widths, heights
                o.writeShort(nImg);
                for (int i = 0; i < nImg; i++) o.writeShort(img(i)[f]);
            }
            o.writeShort(nImg);                       // flags
            for (int i = 0; i < nImg; i++) o.writeByte(0);
            for (int k = 0; k < 2; k++) {             // scaleX, scaleY (repeat counts)
                o.writeShort(n);
                for (int i = 0; i < n; i++) o.writeShort(1);
            }
            o.writeShort(0);                          // extra shorts
            for (int f = 3; f <= 4; f++) {            // draw x, draw y
                o.writeShort(n);
                for (int[] p : pos) o.writeShort(p[f]);
            }
            o.writeShort(0);                          // skipped block
            for (int f = 5; f <= 7; f++) {            // frame numbers, countdowns, loops
                o.writeShort(n);
                // Frame numbers, countdowns and loops are single bytes, so only their low 8 bits
                // are kept.
                for (int[] p : pos) o.writeByte(p[f]);
            }
            for (int k = 0; k < 3; k++) o.writeShort(0); // three skipped blocks
            o.writeShort(n);                          // parent index: none
            for (int i = 0; i < n; i++) o.writeShort(-1);
            o.writeShort(0);                          // sub ids
            for (int f = 0; f <= 1; f++) {            // sorted ids and states with their positions
                final int k = f;
                Integer[] order = new Integer[n];
                for (int i = 0; i < n; i++) order[i] = i;
                // Example: ids 5, 3, 5 at positions 0, 1, 2 are written as values 3, 5, 5 with
                // positions 1, 0, 2.
                Arrays.sort(order, Comparator.comparingInt(i -> pos.get(i)[k])); // stable: lowest position first
                o.writeShort(n);
                for (Integer i : order) o.writeInt(pos.get(i)[k]);
                o.writeShort(n);
                for (Integer i : order) o.writeShort(i);
            }
        }
        System.out.println("gat.bin: " + n + " positions, " + nImg + " images -> " + out);
    }

    static int[] img(int i) {
        // Ids with no image row read as all zeros, so a padded entry is kind none, with no colour
        // and zero size.
        return images.getOrDefault(i, new int[6]);
    }

    static void posInts(DataOutputStream o, List<int[]> pos, int f) throws IOException {
        o.writeShort(pos.size());
        for (int[] p : pos) o.writeInt(p[f]);
    }

    /** "a" or "a-b" */
    static List<Integer> ids(String s) {
        // Example: "3-5" gives 3, 4 and 5, "7" gives 7 alone, and a descending "5-3" gives an
        // empty list.
        String[] r = s.split("-");
        List<Integer> l = new ArrayList<>();
        for (int i = Integer.parseInt(r[0]); i <= Integer.parseInt(r[r.length - 1]); i++) l.add(i);
        return l;
    }

    /** Field f of row t for the i-th id: a number (0x hex allowed), "a+s" (a + s * i), or 0 when absent. */
    static int val(String[] t, int f, int i) {
        if (f >= t.length) return 0;
        // The lookbehind needs a character before the +, so a leading sign stays with its number.
        // Example: "10+4" for the third id (i = 2) gives 10 + 4 * 2 = 18.
        String[] p = t[f].split("(?<=.)\\+");
        try {
            return Integer.decode(p[0]) + (p.length > 1 ? Integer.decode(p[1]) * i : 0);
        } catch (NumberFormatException e) {
            // fail always throws, so this return only satisfies the compiler.
            fail(t, "bad number " + t[f]);
            return 0;
        }
    }

    static void fail(String[] t, String msg) {
        // Reports the source line number that main put before the first token.
        throw new IllegalArgumentException("line " + t[0].substring(0, t[0].indexOf(':')) + ": " + msg);
    }
}
