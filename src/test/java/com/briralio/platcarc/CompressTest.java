/*
 * Tests Compress.zip on real files in a temporary folder: the entry names, sizes and CRCs, and a
 * missing input.
 */
package com.briralio.platcarc;

import com.briralio.platcarc.domains.entities.ImagenSubida;
import com.briralio.platcarc.util.Compress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;

public class CompressTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipHoldsEachImageUnderItsOwnName() throws Exception {
        // The two files sit in different folders, so the test shows that only the file name is
        // kept in the zip.
        String[] names = {"fotos/frente.jpg", "otras/placa.png"};
        byte[][] contents = new byte[names.length][];
        List<ImagenSubida> images = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            contents[i] = new byte[20_000 + i];   // larger than Compress's buffer
            // Seeding with the index makes the bytes the same on every run and different between
            // the files.
            new Random(i).nextBytes(contents[i]);
            File image = new File(folder.getRoot(), names[i]);
            image.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(contents[i]);
            }
            images.add(new ImagenSubida(image.getPath()));
        }
        File zip = new File(folder.getRoot(), "imagenes.zip");
        new Compress(images, zip.getPath()).zip();

        try (ZipFile read = new ZipFile(zip)) {
            List<String> entries = Collections.list(read.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList());
            // Entries must use bare file names and follow the input order.
            assertEquals(Arrays.asList("frente.jpg", "placa.png"), entries);
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = read.getEntry(entries.get(i));
                CRC32 crc = new CRC32();
                crc.update(contents[i]);
                assertEquals(contents[i].length, entry.getSize());
                // Size and CRC32 from the zip's directory must match the bytes that were written.
                assertEquals(crc.getValue(), entry.getCrc());
            }
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingImageFailsTheZip() throws Exception {
        // The path points at a file that was never created, so reading it throws
        // FileNotFoundException out of zip.
        List<ImagenSubida> images = Collections.singletonList(new ImagenSubida(new File(folder.getRoot(), "nada.jpg").getPath()));
        new Compress(images, new File(folder.getRoot(), "imagenes.zip").getPath()).zip();
    }
}
