/*
 * Both entry points share list, which keeps regular, non-empty files whose lower-cased name ends
 * in one of the given extensions.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the non-empty photos or recordings of a folder as paths sorted by name (names carry the time). */
public class FileLister {

    public static List<String> listPictures(String dir) {
        return list(dir, "jpg", "jpeg", "png");
    }

    public static List<String> listVideos(String dir) {
        return list(dir, "mp4", "mov", "avi");
    }

    static List<String> list(String dir, String... exts) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the folder is missing or unreadable; the result is then an
        // empty list.
        if (files == null) return paths;
        for (File f : files) {
            if (f.isFile() && f.length() > 0 && ViewUtils.hasExtension(f.getName(), exts)) {
                paths.add(f.getAbsolutePath());
            }
        }
        // Plain ascending string order of the absolute paths.
        Collections.sort(paths);
        return paths;
    }
}
