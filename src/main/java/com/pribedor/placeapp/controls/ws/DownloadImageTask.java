package com.pribedor.placeapp.controls.ws;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Saves a content image into a file, for example the image loader's disc-cache file of its URL,
 * so that the image shows offline.
 */
public class DownloadImageTask {

    /**
     * Downloads the image at imageUrl into filePath.
     *
     * @throws IOException when the image cannot be downloaded; no file is left then
     */
    public static void saveImageFromUrl(String filePath, String imageUrl) throws MalformedURLException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
        File file = new File(filePath);
        try {
            // Throws before the file is made when the server has no such image.
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A partial file would pass for a cached image.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }
}
