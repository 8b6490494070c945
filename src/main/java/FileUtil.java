/*
 * Static file helpers for touching, copying, reading, deleting and opening output files under
 * devwin.rootDir. copyFiltered splits its filter string and passes it to copyRecursive, which
 * walks directories depth-first and streams each regular file, while copyFile copies a single file
 * on its own. openOutput wraps openOutputFile, which chooses a raw stream or a buffered writer
 * from the mode and can retry once after creating the parent directory. Most failures come back as
 * false or null; copyRecursive and readText throw IOException instead.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;

public class FileUtil {

    static void touch(String fname)
    {
        Date date = new Date();
        File f = new File(fname);
        // Only the timestamp of an existing file changes; nothing is created, and the boolean
        // result of setLastModified is ignored, so a failure goes unnoticed.
        f.setLastModified(date.getTime());
    }

    static boolean copyFile(String src, String dst, boolean ask, boolean verbose) {
        int len;
        byte[] buf = null;
        InputStream in = null;
        OutputStream out = null;
        // When ask is set, an existing destination is left alone and false is returned; otherwise
        // FileOutputStream overwrites it.
        if (new File(dst).exists() && ask) {
            return false;
        }
        try {
            in = new FileInputStream(src);
        } catch (Exception e) {
            return false;
        }
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            // The input stream is already open at this point, so it is closed before returning.
            try { in.close(); } catch (IOException e2) {}
            return false;
        }
        try {
            buf = new byte[1024];
            // Copies in 1024-byte chunks until read reports the end of the stream with -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            try { in.close(); out.close(); } catch (IOException e2) {}
            return false;
        }
        return true;
    }

    // filters are separated by ','; entries whose destination path matches one are skipped
    static boolean copyFiltered(String srcfile, String dstdir, boolean subDirs, String filters) {

        File src = new File(srcfile);
        File dst = new File(dstdir);
        String[] filter = null;
        // A null filters string leaves filter null, which copyRecursive treats as excluding
        // nothing.
        if (filters != null) {
            filter = StringUtils.splitQuoted(',', filters, 50);
        }
        try {
            // Any IOException, including one thrown after some entries were already written, is
            // reported only as false, so a partial copy can remain.
            copyRecursive(src, dst, subDirs, filter);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    static void copyRecursive(File src, File dst, boolean subdirs, String[] filter) throws IOException {
        if (!src.exists()) {
            throw new IOException("copyFiles: Can not find source: "
                                  + src.getAbsolutePath() + ".");
        } else if (!src.canRead()) { //check if source can be read
            throw new IOException("copyFiles: No right to source: "
                                  + src.getAbsolutePath() + ".");
        }
        if (src.isDirectory()) {
            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    throw new IOException("copyFiles: Could not create direcotry: "
                                          + dst.getAbsolutePath() + ".");
                }
            }
            String[] files = src.list();
            for (int filecount = 0; filecount < files.length; filecount++) {
                File dstEntry = new File(dst, files[filecount]);
                File srcEntry = new File(src, files[filecount]);
                // Despite its name, subdirs=false does not stop descent into directories. It only
                // skips entries that already exist as regular files at the destination, so those
                // files are not overwritten.
                if (!subdirs) {
                    if (dstEntry.exists() && dstEntry.isFile()) {
                        continue;
                    }
                }
                boolean doit = true;
                if (filter != null) {
                    for (int i = 0; i < filter.length; i++) {
                        // The pattern is matched against the absolute destination path, not the
                        // source path. A matching directory is skipped along with everything below
                        // it.
                        if (StringUtils.matchesWildcard(dstEntry.getAbsolutePath(), filter[i])) {
                            doit = false;
                            break;
                        }
                    }
                }
                if (doit) {
                    copyRecursive(srcEntry, dstEntry, subdirs, filter);
                }
            }
        } else {
            FileInputStream fin = null;
            FileOutputStream fout = null;
            byte[] buffer = new byte[4096]; //Buffer 4K at a time
            int bytesRead;
            try {
                //open the files for input and output
                fin = new FileInputStream(src);
                fout = new FileOutputStream(dst);
                //while bytesRead indicates a successful read, lets write...
                while ((bytesRead = fin.read(buffer)) >= 0) {
                    fout.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) { //Error copying file
                IOException wrapper = new IOException("copyFiles: Unable to copy file: "
                                                      + src.getAbsolutePath() + "to" + dst.getAbsolutePath() + ".");
                wrapper.initCause(e);
                // The wrapper keeps the original cause and its stack trace, so the failing call
                // stays visible while the message names both paths.
                wrapper.setStackTrace(e.getStackTrace());
                throw wrapper;
            } finally { //Ensure that the files are closed (if they were open).
                // Closes whichever streams were opened, whether the copy succeeded or failed.
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        }
    }

    static String readText(String fname) throws IOException {

        StringBuffer sb = new StringBuffer(1000);
        // InputStreamReader without a charset decodes with the platform default encoding. If the
        // file cannot be opened, the exception propagates before the try block, so no reader needs
        // closing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
        char[] chars = new char[1024];
        int numRead = 0;
        try {
            while ((numRead = reader.read(chars)) != -1) {
                sb.append(String.valueOf(chars, 0, numRead));
                chars = new char[1024];
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    // deletes delpath and, for a directory, everything below it;
    // stops at the first entry that cannot be deleted
    static boolean deleteRecursive(File delpath) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (delpath.isDirectory()) {
            File[] list = delpath.listFiles();
            for (int idx = 0; idx < list.length; idx++) {
                boolean rc = deleteRecursive(list[idx]);
                if (rc == false) {
                    return rc;
                }
            }
        }
        return delpath.delete();
    }

    //handles wrapping the filename around devwin.rootDir and
    //fixing slashes on Windows - callers always use unix '/'
    static FileOutputStream openOutput(String fname, String mode, boolean makeParentDir) {
        // The cast only holds for a mode containing 'b'. Any other mode yields a BufferedWriter
        // and a ClassCastException here, while a null result passes through.
        return (FileOutputStream) openOutputFile(fname, mode, makeParentDir);
    }

    static Object openOutputFile(String fname, String mode, boolean makeParentDir) {
        // For example, rootDir /data and fname out/log.txt give /data/out/log.txt, or
        // \data\out\log.txt on Windows.
        String file = devwin.rootDir + '/' + fname;
        if (devwin.isWindows) {
            file = file.replace('/', '\\');
        }
        Object out = null;
        int errcnt = 0;
        boolean append = false;
        // 'a' selects append mode and 'b' a raw FileOutputStream; without 'b', a BufferedWriter
        // over a FileWriter is returned, so callers must cast to match.
        if (mode.indexOf('a') != -1) {
            append = true;
        }
        try {
            if (mode.indexOf('b') != -1) {
                out = new FileOutputStream(new File(file), append);
            } else {
                out = new BufferedWriter(new FileWriter(file, append));
            }
        } catch (FileNotFoundException e) {
            errcnt++;
        } catch (IOException e) {
            errcnt++;
        }
        if (errcnt > 0) {
            // makeParentDir only decides whether a failed open is retried after creating the parent
            // directory.
            if (!makeParentDir) {
                return null;
            }
            // try making directory, then
            int pos = file.lastIndexOf(File.separatorChar);
            if (pos == -1) {
                pos = file.lastIndexOf('/');
            }
            if (pos == -1) {
                pos = file.lastIndexOf('\\');
            }
            if (pos != -1) {
                errcnt = 0;
                String dir = file.substring(0, pos);
                // mkdir creates only the immediate parent, so the retry fails when more than one
                // directory level is missing.
                if (!new File(dir).mkdir()) {
                    errcnt++;
                } else {
                    try {
                        if (mode.indexOf('b') != -1) {
                            out = new FileOutputStream(new File(file), append);
                        } else {
                            out = new BufferedWriter(new FileWriter(file, append));
                        }
                    } catch (FileNotFoundException e) {
                        errcnt++;
                    } catch (IOException e) {
                        errcnt++;
                    }
                }
            }
        }
        // This point is reached with errcnt above zero only when makeParentDir is set, and the
        // path is printed; the early return above stays silent.
        if (errcnt > 0) {
            System.out.println("cannot open output file:" + file);
            return null;
        }
        return out;
    }

}
