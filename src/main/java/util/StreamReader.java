/*
 * Reads streams fully into text and checks downloaded files. For a zip, the first file inside
 * replaces the archive at another path. The private copy loop drains a stream into memory and is
 * shared by readString and verifyFile.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reading and checking downloaded contents files. */
public final class StreamReader {
    private StreamReader() {
    }

    /** The stream's text (UTF-8); the stream is closed. */
    public static String readString(InputStream stream) throws IOException {
        // Binding the parameter to a try-with-resources variable closes the caller's stream on
        // every path, a failed read included.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Checks the downloaded file at path, which came as fileName. A zip must hold a file, whose
     * first one replaces the zip at dest; any other file must be non-empty.
     */
    public static boolean verifyFile(String path, String fileName, String dest) {
        File file = new File(path);
        // A missing path, a directory or a zero-byte file fails before the name is looked at.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        // Only a name ending in "zip" in any letter case, such as "Pack.ZIP", is unpacked. A null
        // name or any other ending passes as it is.
        if (fileName == null || !fileName.toLowerCase().endsWith("zip")) {
            return true;
        }
        try {
            byte[] content = null;
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    // Directory entries are skipped. The bytes of the first file entry are read,
                    // and the rest of the archive is ignored.
                    if (!e.isDirectory()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        copy(zip, out);
                        content = out.toByteArray();
                        break;
                    }
                }
            }
            if (content == null || content.length == 0) {
                return false;
            }
            // dest is written only after the archive stream is closed. An IOException here, as
            // during reading, turns into false.
            try (OutputStream out = new FileOutputStream(dest)) {
                out.write(content);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
