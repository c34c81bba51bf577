/*
 * Stand-in for the native ffmpeg bridge (com.cyranor.media.FFmpegUtils, libffmpeg in the real
 * app). No decoding or encoding happens here: a command's output file is written as a copy of its
 * first input (for a concat list, of the first listed file), so a trimmed, mixed or stitched clip
 * comes back as a playable file. Returns 0 when the output was written, 1 otherwise.
 */
package com.cyranor.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FFmpegUtils {

    private FFmpegUtils() {
    }

    public static int execute(String[] commands) {
        if (commands == null || commands.length < 2) {
            return 1;
        }
        String output = commands[commands.length - 1];
        String input = null;
        boolean concat = false;
        for (int i = 0; i < commands.length - 1; i++) {
            if ("-f".equals(commands[i]) && "concat".equals(commands[i + 1])) {
                concat = true;
            }
            if ("-i".equals(commands[i]) && input == null) {
                input = commands[i + 1];
            }
        }
        if (input == null || output == null || output.startsWith("-")) {
            return 1;
        }
        try {
            if (concat) {
                input = firstListedFile(input);
                if (input == null) {
                    return 1;
                }
            }
            File in = new File(input);
            File out = new File(output);
            if (!in.isFile() || in.getCanonicalPath().equals(out.getCanonicalPath())) {
                return 1;
            }
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** First "file 'path'" line of an ffmpeg concat list. */
    private static String firstListedFile(String listPath) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(listPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("file ")) {
                    String path = line.substring(5).trim();
                    if (path.length() >= 2 && path.startsWith("'") && path.endsWith("'")) {
                        path = path.substring(1, path.length() - 1);
                    }
                    return path;
                }
            }
        }
        return null;
    }
}
