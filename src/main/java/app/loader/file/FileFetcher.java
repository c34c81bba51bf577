/*
 * Passes its File unchanged to the superclass constructor; FileModelLoader builds one per request.
 */
package app.loader.file;

import F.j_2;

import java.io.File;

public class FileFetcher extends j_2 {

    public FileFetcher(File file) {
        super(file);
    }

}
