package com.briralio.platcarc.domains.entities;

/**
 * An image file on the device, by its path.
 */
public class ImagenSubida {

    private String path;

    public ImagenSubida(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
