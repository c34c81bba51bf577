package files;

import java.io.File;

/**
 * File checks by path.
 */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** Whether a file or folder exists at path; false for null or empty. */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** Deletes the file at path; false when there is none or it cannot be deleted. */
    public static boolean deleteFile(String path) {
        if (!exists(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
