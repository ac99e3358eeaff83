/*
 * Packs a folder tree into a zip file. zipIt stores the source folder, then walks it with
 * generateFileList to collect entry names relative to that folder. It then writes each entry to
 * the archive, copying file bytes through a 1 KB buffer. An empty folder becomes an entry ending
 * in "/" with no data. fileList and source_Folder are instance state shared across these calls.
 */
package eu.rallalor.wiki.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Entry names relative to source_Folder, filled by generateFileList and read by zipIt.
     */
    List<String> fileList;
    /**
     * Its length sets how much of each absolute path generateZipEntry cuts off.
     */
    String source_Folder = "";

    public ZipUtil() {
        fileList = new ArrayList<String>();
    }

    public void zipIt(String zipFilePath, String sourceFolder) {

        byte[] buffer = new byte[1024];
        // Must be set before generateFileList runs, because generateZipEntry reads it.
        source_Folder = sourceFolder;

        try {

            generateFileList(new File(source_Folder));

            FileOutputStream fos = new FileOutputStream(zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(fos);

            System.out.println("MiniWiki: output zip " + zipFilePath);

            for (String file : this.fileList) {

                ZipEntry ze = new ZipEntry(file);
                zos.putNextEntry(ze);

                // Names ending in "/" are empty-folder entries, so no data is copied for them.
                if(!file.endsWith("/")) {
                    FileInputStream in = new FileInputStream(source_Folder + File.separator + file);

                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }

                    in.close();
                }

            }

            zos.closeEntry();
            zos.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void generateFileList(File node) {

        // add file only
        if (node.isFile()) {
            // For example, source "/data/out" (9 characters) and file "/data/out/a/b.txt" give
            // substring(10) = "a/b.txt". This holds only when the source path is absolute and has
            // no trailing separator.
            fileList.add(generateZipEntry(node.getAbsoluteFile().toString()));
        }

        if (node.isDirectory()) {
            String[] subNote = node.list();
            // A folder with no children still gets an entry, for example "empty/", so it survives
            // in the archive.
            if(subNote.length == 0){
                fileList.add(generateZipEntryForEmptyFolder(node.getAbsoluteFile().toString()));
            }else{
                for (String filename : subNote) {
                    generateFileList(new File(node, filename));
                }
            }
        }

    }

    private String generateZipEntry(String file) {
        return file.substring(source_Folder.length() + 1, file.length());
    }

    private String generateZipEntryForEmptyFolder(String file) {
        return generateZipEntry(file) + "/";
    }
}
