/*
 * Extracts every entry of a zip file into the directory holding it, then deletes the zip. Entries
 * resolving outside that directory are skipped, directory entries are created, and file entries
 * are copied in 2048-byte chunks after their parent folders exist.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 功能: Zip压缩文件解压到所在目录
 */
public class ZipUtils {

    public static void unzip(String filePath) throws IOException {
        ZipFile zipFile = new ZipFile(filePath);

        for (Enumeration entries = zipFile.getEntries(); entries
                .hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();

            // 解压到zip文件所在的目录
            String outPath = filePath.substring(0, filePath.lastIndexOf("/")) + File.separator
                    + entry.getName();

            // filePath must contain "/"; otherwise lastIndexOf gives -1 and the substring above
            // throws StringIndexOutOfBoundsException.
            File file = new File(outPath);

            // 跳过指向解压目录之外的条目
            String destDir = new File(filePath.substring(0, filePath.lastIndexOf("/"))).getCanonicalPath();
            // Appending the separator stops a sibling such as "/data/out2" from passing as inside
            // "/data/out"; an entry named "../x" resolves outside and is skipped.
            if (!file.getCanonicalPath().startsWith(destDir + File.separator)) {
                continue;
            }

            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            } else {
                File parentdir = file.getParentFile();
                if (!parentdir.exists())
                    parentdir.mkdirs();
            }

            InputStream in;
            OutputStream out;

            in = zipFile.getInputStream(entry);
            out = new FileOutputStream(file);

            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        }

        // The zip is removed only after all entries are written; an IOException earlier leaves it
        // in place.
        zipFile.close();
        //删除zip文件
        new File(filePath).delete();
    }
}
