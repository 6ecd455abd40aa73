/*
 * Small stream and file helpers: quiet closing, buffered copying, removing a file left empty, and
 * writing lines as UTF-8 text.
 */
package cn.mellerex.wepi.mclient.utils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * IO工具类
 */
public class IOUtils {

    /**
     * 关闭，忽略null与异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 复制流，返回复制的字节数
     */
    public static long copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        long count = 0;
        int len;
        // Reads until end of stream in 8 KB chunks; neither stream is closed here, so the caller
        // owns both. The long count holds sizes past 2 GB.
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            count += len;
        }
        return count;
    }

    /**
     * 写入的字节数不大于0时删除文件（避免留下空文件）
     */
    public static boolean deleteSizeLostFile(long size, File file) {
        // Returns true only when a file was actually deleted; a positive size or a missing file
        // gives false.
        if (size <= 0 && file != null && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 按行写文件（UTF-8），覆盖原内容，成功返回true
     */
    public static boolean writeFileLines(File file, List<String> lines) {
        BufferedWriter writer = null;
        try {
            // FileOutputStream truncates any existing content; null lines become empty lines, and
            // a null list leaves an empty file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            if (lines != null) {
                for (String line : lines) {
                    writer.write(line == null ? "" : line);
                    writer.newLine();
                }
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            // On failure the file may already hold part of the lines.
            return false;
        } finally {
            closeQuietly(writer);
        }
    }
}
