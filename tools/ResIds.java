/*
 * Runs as a two-mode build tool chosen by the first argument: the public mode scans committed
 * R.java files into a sorted map of type/name to id and writes public.xml for aapt, and the swap
 * mode rewrites an apk in place, patching its resource table. The anim ids written by the first
 * mode only match R.java after the second mode has run on the built apk.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step that makes the resources aapt builds carry exactly the ids of the committed R.java files.
 *
 * public RES OUT JAVA: writes OUT, a public.xml pinning every id of R.java that names an existing resource
 * under RES; anims are pinned at type SPARE, since aapt v1 keeps type 1 for attr.
 * swap APK: trades type SPARE and type 1 in the apk's resources.arsc, so the anims get type 1 as in R.java.
 */
public class ResIds {
    static final int SPARE = 0x09;

    public static void main(String[] args) throws IOException {
        if (args[0].equals("public")) {
            writePublic(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        } else {
            swapTypes(Path.of(args[1]));
        }
    }

    static void writePublic(Path res, Path out, Path java) throws IOException {
        Map<String, Integer> ids = new TreeMap<>();
        // Only fields with a hex literal match, so decimal values are ignored.
        Pattern type = Pattern.compile("class (\\w+) \\{"), field = Pattern.compile("int (\\w+)\\s*=\\s*0x(\\w+);");
        try (Stream<Path> files = Files.walk(java)) {
            for (Path r : (Iterable<Path>) files.filter(p -> p.getFileName().toString().equals("R.java"))::iterator) {
                String current = null;
                for (String line : Files.readAllLines(r)) {
                    Matcher t = type.matcher(line), f = field.matcher(line);
                    // Fields are keyed as class/field, for example anim/fade; skipping class R
                    // keeps current on the nested type class. A later R.java overwrites an equal
                    // key.
                    if (t.find() && !t.group(1).equals("R")) current = t.group(1);
                    else if (f.find()) ids.put(current + "/" + f.group(1), Integer.parseUnsignedInt(f.group(2), 16));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            String[] key = e.getKey().split("/");
            int id = e.getValue();
            // Ids have no file under RES, so they are declared here and then pinned below without
            // the existence check.
            if (key[0].equals("id")) {
                xml.append("  <item type=\"id\" name=\"").append(key[1]).append("\"/>\n");
            } else if (!exists(res, key[0], key[1])) {
                continue;
            }
            // Replaces only the type byte, for example 0x7f040003 becomes 0x7f090003.
            if (key[0].equals("anim")) id = (id & 0xff00ffff) | (SPARE << 16);
            xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", key[0], key[1], id));
        }
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
    }

    static boolean exists(Path res, String type, String name) throws IOException {
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                String d = dir.getFileName().toString();
                // Matches qualified folders too, such as anim-v21, and files such as fade.xml for
                // name fade.
                if (d.equals(type) || d.startsWith(type + "-")) {
                    try (Stream<Path> files = Files.list(dir)) {
                        if (files.anyMatch(f -> f.getFileName().toString().startsWith(name + "."))) return true;
                    }
                } else if (d.equals("values") || d.startsWith("values-")) {
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            // Values resources are found by an element like <string name="foo"
                            // anywhere in any file of a values folder.
                            if (Files.readString(f).matches("(?s).*<" + type + " name=\"" + name + "\".*")) return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    static void swapTypes(Path apk) throws IOException {
        // The whole new zip is built in memory before the apk file is overwritten.
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk));
             ZipOutputStream out = new ZipOutputStream(copy)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // The buffer wraps data itself, so the swap edits the bytes that are written
                // below.
                if (e.getName().equals("resources.arsc")) swapArsc(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                ZipEntry n = new ZipEntry(e.getName());
                // STORED entries need size, compressed size and CRC before putNextEntry, or
                // ZipOutputStream rejects them.
                n.setMethod(e.getName().equals("resources.arsc") ? ZipEntry.STORED : e.getMethod());
                if (n.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setSize(data.length);
                    n.setCompressedSize(data.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(data);
                out.closeEntry();
            }
        }
        Files.write(apk, copy.toByteArray());
    }

    /** Trades the ids of types 1 and SPARE in the package's type chunks and their names in its type string pool. */
    static void swapArsc(ByteBuffer b) {
        // The table header size points past the header to the global string pool.
        int pkg = b.getShort(2) & 0xffff;
        pkg += b.getInt(pkg + 4);                       // skip the global string pool
        int end = pkg + b.getInt(pkg + 4);
        // Skips the package chunk header, the 4-byte id and the 256-byte name to read the type
        // string pool offset.
        int typeStrings = pkg + b.getInt(pkg + 8 + 4 + 256);
        // The offset array follows the pool header, one 4-byte entry per type, in type-id order
        // from 1.
        int offsets = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        int first = b.getInt(offsets), spare = b.getInt(offsets + 4 * (SPARE - 1));
        b.putInt(offsets, spare);
        b.putInt(offsets + 4 * (SPARE - 1), first);
        // Walks each chunk after the package header by its size until the package ends.
        for (int chunk = pkg + (b.getShort(pkg + 2) & 0xffff); chunk < end; chunk += b.getInt(chunk + 4)) {
            int kind = b.getShort(chunk) & 0xffff;
            // These are type and type spec chunks, whose one-byte type id sits at offset 8.
            if (kind == 0x0201 || kind == 0x0202) {
                int id = b.get(chunk + 8) & 0xff;
                if (id == 1 || id == SPARE) b.put(chunk + 8, (byte) (id == 1 ? SPARE : 1));
            }
        }
    }
}
