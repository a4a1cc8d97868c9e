package com.teltebex.otpauth.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry names are relative to the source's parent, so the top-level folder name is kept inside the
 * archive.
 */
public class ZipUtil {

    /**
     * add file to zip
     *
     * @param basePath       parent directory path, ending with a separator
     * @param fileName       entry path relative to basePath
     * @param zipOutputSteam zip stream to write to
     * @throws Exception
     */
    private static void ZipFiles(String basePath, String fileName, ZipOutputStream zipOutputSteam)
            throws Exception {
        if (zipOutputSteam == null) {
            return;
        }
        // basePath must end with a separator because it is joined to fileName by plain
        // concatenation.
        File file = new File(basePath + fileName);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(file);
            zipOutputSteam.putNextEntry(zipEntry);
            byte[] buffer = new byte[4096];
            int r;
            while ((r = inputStream.read(buffer)) != -1) {
                zipOutputSteam.write(buffer, 0, r);
            }
            inputStream.close();
            zipOutputSteam.flush();
            zipOutputSteam.closeEntry();
        } else {
            // file.list() returns null for unreadable paths or non-directories; those are stored
            // like an empty directory.
            String fileList[] = file.list();
            // 若file是空文件夹
            if (fileList == null || fileList.length <= 0) {
                // A trailing separator marks the entry as a directory; without it an empty folder
                // would appear as an empty file.
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
                return;
            }
            for (String s : fileList) {
                ZipFiles(basePath, fileName + File.separator + s, zipOutputSteam);
            }
        }

    }

    /**
     * zip folder
     *
     * @param srcFolder   folder or file to compress
     * @param destZipFile path of the zip file to create
     * @throws Exception
     */
    public static void ZipFolder(String srcFolder, String destZipFile) throws Exception {
        // The stream is not closed if zipping throws, leaving the destination file open and partly
        // written.
        ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(destZipFile));
        File file = new File(srcFolder);
        ZipFiles(file.getParent() + File.separator, file.getName(), zipOutputSteam);
        zipOutputSteam.flush();
        zipOutputSteam.close();
    }
}
