/*
 * Stores piece bytes as files under the app's files directory, with one subdirectory per channel
 * index and one file per MD5 of the URL. Every method is synchronized on the class, so these
 * reads, writes and deletes do not overlap.
 */
package app.store;

import app.core.App2;
import app.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 按频道序号存放在磁盘上的分片, 以分片 url 为键。
 */
public final class PieceStore {

    private PieceStore() {
    }

    private static File dir(byte index) {
        return new File(new File(App2.getInstance().getContext().getFilesDir(), "p2p_pieces"), String.valueOf(index));
    }

    public static synchronized void put(byte index, String url, byte[] data) throws IOException {
        File dir = dir(index);
        dir.mkdirs();
        // Overwrites any earlier file for the same URL in that channel.
        try (OutputStream out = new FileOutputStream(new File(dir, CommonUtils.md5(url)))) {
            out.write(data);
        }
    }

    /** 没有该分片时返回 null */
    public static synchronized byte[] get(byte index, String url) {
        File file = new File(dir(index), CommonUtils.md5(url));
        try {
            // A read error is reported the same way as a missing piece.
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** 任一频道存有该分片 */
    public static synchronized boolean contains(String url) {
        // Gets the shared parent from channel 0's path and checks each channel subdirectory for
        // the hashed name.
        File[] dirs = dir((byte) 0).getParentFile().listFiles();
        String name = CommonUtils.md5(url);
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(dir, name).isFile()) return true;
            }
        }
        return false;
    }

    public static synchronized void remove(byte index) {
        File[] files = dir(index).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // The directory is deleted after its files, since a non-empty directory cannot be removed.
        dir(index).delete();
    }
}
