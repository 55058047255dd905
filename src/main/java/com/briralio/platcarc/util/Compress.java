/*
 * Writes the files referenced by a list of ImagenSubida into one zip archive at the given path.
 * zip() streams each file in turn through a single shared buffer into its own entry. Each entry is
 * named after its source path.
 */
package com.briralio.platcarc.util;

import com.briralio.platcarc.domains.entities.ImagenSubida;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    /**
     * Used as both the input buffer size and the read chunk size.
     */
    private static final int BUFFER = 8048;

    private List<ImagenSubida> lstImagenes;
    private String _zipFile;

    public Compress(List<ImagenSubida> files, String zipFile) {
        lstImagenes = files;
        _zipFile = zipFile;
    }

    public void zip() throws IOException {
        BufferedInputStream origin = null;
        // Not listed in the try header, but closing the ZipOutputStream closes it through the
        // wrapping chain.
        FileOutputStream dest = new FileOutputStream(_zipFile);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                dest))) {
            byte data[] = new byte[BUFFER];

            int i = 0;
            while(i<lstImagenes.size()) {
                FileInputStream fi = new FileInputStream(lstImagenes.get(i).getPath());
                origin = new BufferedInputStream(fi, BUFFER);

                // The name is the text after the last "/", e.g. "/sd/fotos/a.jpg" gives "a.jpg";
                // with no slash, lastIndexOf returns -1 and the whole path is used. Two images
                // with the same file name make putNextEntry throw ZipException.
                ZipEntry entry = new ZipEntry(lstImagenes.get(i).getPath().substring(lstImagenes.get(i).getPath().lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                i++;
            }
        } finally {
            // Closes the last opened input if an exception skipped the close inside the loop.
            if (origin != null) {
                origin.close();
            }
        }

    }
}
