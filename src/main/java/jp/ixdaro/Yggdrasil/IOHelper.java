/*
 * Static file helpers for native code, built on java.io and the app's bundled assets. Paths that
 * start with "assets/" are read through the AssetManager of App.getInstance(), and any other path
 * is treated as a plain file. File listings return absolute paths, while asset listings return
 * paths relative to the assets root. I/O errors in copying and asset listing are caught without
 * being reported, so callers get an empty listing or no exception.
 */
package jp.ixdaro.Yggdrasil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class IOHelper {
    /**
     * Deletes depth first, children before the directory itself, since a non-empty directory
     * cannot be deleted. A path that does not exist does nothing.
     */
    private static void removeDirectory(File file){
        if(file.exists()){
            if(file.isFile()) file.delete();
            if(file.isDirectory()){
                File[] subFiles = file.listFiles();
                for(File subFile:subFiles){
                    removeDirectory(subFile);
                }
                file.delete();
            }

        }
    }

    public static void removeDirectory(String path){
        File file = new File(path);
        removeDirectory(file);
    }
    public static String getDirectory(String path){
        File file = new File(path);
        // getParent returns null when the path has no separator: "dir/a.txt" gives "dir", while
        // "a.txt" gives null.
        return file.getParent();
    }
    public static String getFilename(String path){
        File file = new File(path);
        return file.getName();
    }

    public static String getFilenameWithoutExtension(String path){
        File file = new File(path);
        String fileName = file.getName();
        // Keeps only the text before the first dot: "a.tar.gz" gives "a", "noext" gives "noext",
        // and ".hidden" gives "".
        String[] split = fileName.split("\\.");
        return split[0];
    }

    public static String[] getFilesIn(String path){

        final File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case is
        // treated as an empty listing.
        int size = files == null ? 0 : files.length;
        String[] fileList = new String[size];
        for(int i=0;i<size;i++){
            fileList[i] = files[i].getAbsolutePath();
        }
        return fileList;
    }
    public static String[] getFilesIn(String path, final String fileExtension){

        final File dir = new File(path);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix match ignores case, so "PNG" matches "a.png". A suffix without a dot
                // matches any name ending in those letters, so "png" also matches "xpng".
                return filename.toLowerCase().endsWith(fileExtension.toLowerCase());
            }
        });
        int size = files == null ? 0 : files.length;
        String[] fileList = new String[size];
        for(int i=0;i<size;i++){
            fileList[i] = files[i].getAbsolutePath();
        }
        return fileList;
    }
    public static String[] getFilesInAssets(String path){
        String[] fileList = new String[0];
        try {
            // list() returns bare names, and each is joined to path: path "img" with entry "a.png"
            // gives "img/a.png". An IOException leaves the empty array in place.
            fileList = App.getInstance().getAssets().list(path);
            List<String> filePathList = new ArrayList<String>();
            for (String fileString : fileList){
                File file = new File(path,fileString);
                filePathList.add(file.getPath());
            }
            fileList = filePathList.toArray(new String[fileList.length]);
        } catch (IOException e) {

        }
        return fileList;
    }
    public static String[] getFilesInAssets(String path, String fileExtension){
        // Lists first, then keeps only the names ending in the extension, ignoring case.
        String[] fileList = getFilesInAssets(path);
        List<String> extensionFileList = new ArrayList<String>();
        for(String file:fileList){
            if(file.toLowerCase().endsWith(fileExtension.toLowerCase())){
                extensionFileList.add(file);
            }
        }
        return extensionFileList.toArray(new String[extensionFileList.size()]);
    }
    public static void copyFile(String fromFile,String toFile){
        // The "assets/" prefix routes the copy to the AssetManager; any other path is copied
        // through file channels.
        if(fromFile.startsWith("assets/")){

            copyFromAssets(fromFile, toFile);

        }else{
            FileChannel istream = null;
            FileChannel ostream = null;

            try {
                istream = new FileInputStream(fromFile).getChannel();
                ostream = new FileOutputStream(toFile).getChannel();
                // Copies the whole source file, from position 0 up to its size, into the target
                // channel.
                istream.transferTo(0, istream.size(), ostream);
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            }

            // Both channels are closed after the copy attempt, whether or not it succeeded.
            try {
                if (istream != null) {
                    istream.close();
                }
                if (ostream != null) {
                    ostream.close();
                }
            } catch (IOException e) {

            }
        }
    }
    public static void createDirectory(String path){
        File dir = new File(path);
        // mkdirs also creates any missing parent directories.
        dir.mkdirs();
    }

    public static boolean existsDirectory(String path) {
        File f = new File(path);

        // Any existing path, file or directory, gives true.
        return f.exists();
    }

    private static void copyFromAssets(String fromFile,String toFile){

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(App.getInstance().getAssets().open(fromFile.substring("assets/".length())));
            out = new BufferedOutputStream(new FileOutputStream(toFile));

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte buf[] = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        try {
            if (in != null) {
                in.close();
            }

            // Closing the buffered output stream flushes its last buffered bytes to the file.
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {

        }
    }
}
