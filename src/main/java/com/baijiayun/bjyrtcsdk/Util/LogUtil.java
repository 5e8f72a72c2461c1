/*
 * Static logger that sends tagged messages to logcat and can also append them to a text file under
 * the app's external files directory; it also zips those files and prunes old ones.
 * intializeLogUtil (or getZipLogFile) runs initFileAndExecutor, which picks the folders, creates
 * them and builds the shared thread pool. setAbsPath then opens a named file whose writer chain
 * (fos, osWritter, bw) is shared static state used by every file write. A message is dropped when
 * its level value is below currentLevel, sent to Log when out2logcat is set, and written to the
 * file when its is2write flag is set. ZipLogTask and CleanLogFileTask run on the pool and read the
 * folder paths directly; dispose closes the writers and stops the pool.
 */
package com.baijiayun.bjyrtcsdk.Util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.baijiayun.bjyrtcsdk.Common.Errors;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class can records Log in two writes :
 *  a. out2logcat: write log to logcat,use Log.d and other methods;
 *  b. is2Write: write log to mobile storage.
 */

public class LogUtil {
    private static final String  TAG = "LogUtil";
    //When set the log level, just log leve equals or bigger than set's will be recorded.
    private static int currentLevel = 2;

    //Control the log output to logcat.
    private static boolean out2logcat = true;

    //Control the log output to mobile storage.
    private static boolean is2Write = false;

    //Formats the time stamps used in the log file names.
    static SimpleDateFormat sSp = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * fos, osWritter and bw form one writer chain onto the current log file: setAbsPath replaces
     * them, write uses bw and flushes all three, and dispose closes and nulls them.
     */
    private static FileOutputStream fos;
    private static OutputStreamWriter osWritter;
    private static BufferedWriter bw;
    /**
     * Name of the open log file. While it is null or empty, write creates a fallback file named
     * with the current time and _LogBeforeSetAbsPath.
     */
    private static String logFileName;
    /**
     * Base directory: the external files directory when it exists, otherwise the external storage
     * root; write uses /sdcard when nothing has set it.
     */
    private static String absFile;
    /**
     * Package-visible because ZipLogTask and CleanLogFileTask read it directly to find the log
     * files.
     */
    static String sLogFileDirName;
    private static String sZip2FatherFilePath;
    /**
     * Created lazily by several methods; dispose shuts it down and nulls it, so the next zip or
     * cleanup call builds a new pool.
     */
    private static ThreadPoolExecutor mExecutor;
    /**
     * Set by initFileAndExecutor and cleared by dispose. While it is false, setAbsPath refuses to
     * open a file and getZipLogFile initializes first.
     */
    private static boolean initFlag = false;

    //This method will zip the files of the folder into one single file.
    static void zip(String folderPath, String zipPath) throws IOException {
        // Any existing archive at zipPath is deleted first, so the archive is rebuilt from scratch
        // rather than added to.
        File f = new File(zipPath);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(new File(zipPath));
            zos = new ZipOutputStream(fos);
            File file = new File(folderPath);
            // A single file becomes one entry at the archive root. For a folder, each child is
            // added with an empty prefix, so the folder's own name does not appear in entry names.
            if (file.isFile()) {
                zipFileOrDirectory(zos, file, "");
            } else {
                File[] fileList = file.listFiles();
                File fileItem;
                for (File tmpItem : fileList) {
                    fileItem = tmpItem;
                    zipFileOrDirectory(zos, fileItem, "");
                }
            }
        } catch (IOException zipException) {
            zipException.printStackTrace();
        } finally {
            // Closing zos writes the zip central directory and also closes the fos beneath it.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a regular file as one entry named prefix s plus its name, copied in 4 KiB chunks. For a
     * directory it adds no entry of its own and recurses with s extended by the directory name and
     * a slash. For example, child folder sub holding a.txt, reached with prefix "", yields entry
     * sub/a.txt. An IOException on one file is printed here, and the caller's loop moves on to the
     * next file.
     */
    private static void zipFileOrDirectory(ZipOutputStream zos,File file,String s) throws IOException {
        byte[] dataByte = new byte[4 * 1024];
        int readLength;
        FileInputStream fis = null;
        try {
            if(!file.isDirectory()){
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(s + file.getName()));
                while((readLength = fis.read(dataByte)) != -1){
                    zos.write(dataByte,0,readLength);
                }
                zos.closeEntry();
            }else{
                File[] files = file.listFiles();
                for(int i = 0; i < files.length; i++){
                    zipFileOrDirectory(zos,files[i],s+file.getName()+"/");
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (null != fis){
                try {
                    fis.close();
                }catch (IOException exception){
                    exception.printStackTrace();
                }
            }
        }
    }


    //This method will return with the zip file's name:
    static String[] getZipFileList(){
        // Returns bare names, not paths, of everything in the zip folder, or null when that folder
        // is missing. sZip2FatherFilePath must already be set, because new File(null) throws.
        File zipFile = new File(sZip2FatherFilePath);
        if(zipFile.exists()) {
            return zipFile.list();
        }
        return null;
    }

    /**
     * Queues a ZipLogTask on the shared pool, creating the pool first if it is null. Any exception
     * from execute is printed, and the listener then gets no callback.
     */
    private static void BJYzip(final String zipFileDir, final ZipFileListener listener){
        if (null == mExecutor){
            mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        try {
            mExecutor.execute(new ZipLogTask(listener, zipFileDir));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a time-stamped archive path in the zip folder and hands the zipping to the pool;
     * results arrive later through the listener on a pool thread.
     */
    public static void getZipLogFile(final Context context, final ZipFileListener listener){
        if (!initFlag) {
            initFileAndExecutor(context);
        }
        // The zip folder is recomputed from getExternalFilesDir, replacing any fallback root set
        // during init. If that directory is null or missing, the method returns without calling
        // the listener.
        File path = context.getExternalFilesDir(null);
        String outFilePath;
        if (path != null && path.exists()){
            String path1 = path.getPath();
            sZip2FatherFilePath = path1 + "/bjyLogZip";
            File tmpFile = new File(sZip2FatherFilePath);

            // The folder is expected to exist from init; if it is absent, the listener gets E30003
            // and no task is queued.
            if(!tmpFile.exists()){
                listener.onHandleLogError(Errors.E30003, null);
                return;
            }

            String myModel = android.os.Build.MODEL;
            if(null != myModel){
                // Spaces are removed from the device model so the archive name contains none; for
                // example, model "AB 12" becomes "AB12".
                myModel = myModel.replaceAll(" ","");
            }else{
                myModel = "unknown";
            }

            SimpleDateFormat sp = new SimpleDateFormat("yyyyMMdd-HHmmss");
            // The name is the current time as yyyyMMdd-HHmmss, an underscore, the model and .zip,
            // giving names such as <stamp>_AB12.zip.
            String mFileName = sp.format(new Date(System.currentTimeMillis())).toString() +"_"+ myModel +".zip";
            outFilePath = sZip2FatherFilePath + "/" + mFileName;
            BJYzip(outFilePath,listener);
        }
    }

    //手动清除超过7天的日志文件
    public static void cleanLogFile(){
        File file = new File(sLogFileDirName);
        // Whole days since the epoch in UTC. The task deletes any file whose own day count differs
        // from this by 7 or more, in either direction.
        long totalDays = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
        String[] list = file.list();
        // A missing or unreadable folder gives null, and then no task is queued.
        if (list == null) return;
        if (null == mExecutor){
            mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        try {
            mExecutor.execute(new CleanLogFileTask(list, totalDays));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method opens a new log file named after the given time, user type and room id.
     * @return false when the LogUtil has not been initialized.
     */
    public static boolean setAbsPath(Long initTime, String UserType, String RoomID){
        // The log folder comes from initFileAndExecutor; without it there is no directory to open
        // the file in.
        if(!initFlag)
            return false;
        String tmpStr = null;
        // The writers are nulled first, so if opening the new file fails, write finds null writers
        // and skips file output.
        fos = null;
        osWritter = null;
        bw = null;
        if(null == sSp)
            sSp = new SimpleDateFormat("yyyyMMdd-HHmmss");
        // For example, UserType teacher and RoomID 42 give <stamp>_teacher_42.txt. The leading
        // stamp is what CleanLogFileTask parses to judge a file's age.
        tmpStr = sSp.format(new Date(initTime)) + "_" + UserType + "_" + RoomID + ".txt";
        String fileName ;
        if(null != tmpStr) {
            logFileName = tmpStr;
            tmpStr = null;
            fileName = sLogFileDirName + "/" + logFileName;
            File file = new File(fileName);
            if (!file.exists()) {
                // create the log file if it is missing
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // FileOutputStream(File) opens in overwrite mode, so an existing file with the
                // same name is truncated.
                fos = new FileOutputStream(file);
                osWritter = new OutputStreamWriter(fos);
                bw = new BufferedWriter(osWritter);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Returns true even when opening failed; in that case the writers stay null and file
            // writes are skipped.
            return true;
        }
        return false;
    }

    private static void initFileAndExecutor(final Context context){
        if (null == mExecutor) {
            mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        }
        initFlag = true;
        File path = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable, hence the
        // fallback to the storage root.
        if (path != null && path.exists()) {
            absFile = path.getPath();
        }else{
            absFile = Environment.getExternalStorageDirectory().getPath();
        }

        // Paths are filled only while null, so paths set earlier, including write's /sdcard
        // fallback, survive a later init.
        if(null == sZip2FatherFilePath)
            sZip2FatherFilePath = absFile + "/bjyLogZip";
        if(null == sLogFileDirName)
            sLogFileDirName = absFile + "/bjyLogFile";
        File file1 = new File(sLogFileDirName);
        File file2 = new File(sZip2FatherFilePath);
        // mkdir creates only the last path level, so this relies on absFile already existing.
        if (!file2.exists()) {
            boolean mkdir = file2.mkdir();
            if (!mkdir){
                Log.d(TAG, "log File create Fail !!!");
            }
        }
        if (!file1.exists()) {
            boolean mkdir = file1.mkdir();
            if(!mkdir){
                Log.d(TAG,"Zip File Create Fail !!!");
            }
        }
    }

    /**
     * This method is to set the defaults of the log mLevel.
     * you could define :
     * a. your level, LogUtil.setCurrentLevel();
     * b. write log to logcat or not, LogUtil.setOut2logcat();
     * c. write log to file or not, LogUtil.setIs2Write();
     * @param level    the log level, clamped to the range 2..8.
     * @param out2logcat
     * @param is2write
     */
    public static void intializeLogUtil(Context context, int level, boolean out2logcat, boolean is2write){
        initFileAndExecutor(context);
        // Level clamping: 10 becomes 8, 0 becomes 2, and 5 stays 5. setCurrentLevel applies no
        // such clamp.
        if(level > 8)
            currentLevel = 8;
        else if(level < 2)
            currentLevel = 2;
        else
            currentLevel = level;
        LogUtil.out2logcat = out2logcat;
        LogUtil.is2Write = is2write;
    }

    /**
     * The two-argument forms use the global is2Write flag; the three-argument forms let a caller
     * force or skip the file write for each message.
     */
    public static void e(Object object, String msg) {
        e(object, msg, is2Write);
    }

    public static void w(Object object, String msg) {
        w(object, msg, is2Write);
    }

    public static void i(Object object, String msg) {
        i(object, msg, is2Write);
    }

    public static void d(Object object, String msg) {
        d(object, msg, is2Write);
    }

    public static void v(Object object, String msg) {
        v(object, msg, is2Write);
    }


    public static void e(Object object, String msg, boolean is2write) {
        // The level check comes first, so a suppressed message costs no tag work.
        if (currentLevel > LogLevel.ERROR.val) {
            return;
        }
        String tag = null;
        // A String is used as the tag as is, a Class gives its simple name, and any other object
        // gives its fully qualified class name. A null object throws NullPointerException at
        // getClass.
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.e(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.ERROR.val);
        }
    }

    public static void w(Object object, String msg, boolean is2write) {
        if (currentLevel > LogLevel.WARN.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.w(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.WARN.val);
        }
    }

    public static void i(Object object, String msg, boolean is2write) {
        if (currentLevel > LogLevel.INFO.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.i(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.INFO.val);
        }
    }

    public static void d(Object object, String msg, boolean is2write) {
        if (currentLevel > LogLevel.DEBUG.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.d(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.DEBUG.val);
        }
    }

    public static void v(Object object, String msg, boolean is2write) {
        if (currentLevel > LogLevel.VERBOSE.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.v(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.VERBOSE.val);
        }
    }

    /**
     * This method will write the log to a file.
     * @param tag   which class's record .
     * @param msg   the message.
     * @param type  the Mark of the log's mLevel.
     */
    public static void write(String tag, String msg, int type) {
        // Public, so callers can write straight to the file without the level check or the
        // out2logcat flag; type is printed as a plain number.
        write(tag, msg, type, null);
    }

    /**
     * These overloads attach an exception whose stack trace follows the message in the file.
     * Logcat receives only the message.
     */
    public static void e(Object object, String msg, boolean is2write, Exception exception) {
        if (currentLevel > LogLevel.ERROR.val) {
            return;
        }
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.e(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.ERROR.val, exception);
        }
    }

    public static void w(Object object, String msg, boolean is2write, Exception exception) {
        if (currentLevel > LogLevel.WARN.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.w(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.WARN.val, exception);
        }
    }

    public static void i(Object object, String msg, boolean is2write, Exception exception) {
        if (currentLevel > LogLevel.INFO.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.i(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.INFO.val, exception);
        }
    }

    public static void d(Object object, String msg, boolean is2write, Exception exception) {
        if (currentLevel > LogLevel.DEBUG.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.d(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.DEBUG.val, exception);
        }
    }

    public static void v(Object object, String msg, boolean is2write, Exception exception) {
        if (currentLevel > LogLevel.VERBOSE.val)
            return;
        String tag = null;
        if(object instanceof String){
            tag = object.toString();
        }else if(object instanceof Class){
            tag = ((Class)object).getSimpleName();
        }else{
            tag = object.getClass().getName();
        }
        if (out2logcat) {
            Log.v(tag, msg);
        }
        if (is2write) {
            write(tag, msg, LogLevel.VERBOSE.val, exception);
        }
    }

    /**
     * This method will write the log to a file.
     * @param tag   which class's record .
     * @param msg   the message.
     * @param type  the Mark of the log's mLevel.
     * @param exception optional exception whose stack trace is appended to the file;
     */
    private static void write(String tag, String msg, int type, Exception exception) {
        String fileName;
        String outputLine;
        // With no folders initialized, files go under /sdcard/bjyLogFile, which is not created
        // here. If it is missing, createNewFile fails, the error is printed and the writers stay
        // null.
        if(null == absFile || null == sLogFileDirName) {
            mExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            absFile = "/sdcard";
            sLogFileDirName = absFile + "/bjyLogFile";
        }

        // Messages logged before setAbsPath names a file go to a time-stamped fallback file. Its
        // writers are opened only when the file did not exist yet.
        if(null == logFileName || logFileName.isEmpty()){
            if(null == sSp)
                sSp = new SimpleDateFormat("yyyyMMdd-HHmmss");
            logFileName = sSp.format(new Date(System.currentTimeMillis())) + "_LogBeforeSetAbsPath.txt";
            fileName = sLogFileDirName + "/" + logFileName;
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    osWritter = new OutputStreamWriter(fos);
                    bw = new BufferedWriter(osWritter);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each line is the time, the thread name, the numeric level, a slash, the tag, a colon and
        // the message. For example, thread main, type 6, tag Foo and message hi give "<time> main
        // 6/Foo:hi".
        SimpleDateFormat sdf = new SimpleDateFormat("MM:dd HH:mm:ss.SSS");
        Date now = new Date(System.currentTimeMillis());
        String dateStr = sdf.format(now);
        try {
            // A null writer silently skips the write (and the stack trace below) and avoids a
            // NullPointerException.
            if (bw != null) {
                bw.write(dateStr + " " + Thread.currentThread().getName() + " " + type + "/" + tag + ":");
                bw.write(msg);
                bw.newLine();
                // Flushing after every line keeps the file complete if the process dies, at the
                // cost of one disk write per message.
                bw.flush();
            }
            if (osWritter != null)
                osWritter.flush();
            if (fos != null)
                fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stack trace goes after the message line, through the same buffered writer.
        if (exception != null && bw != null) {
            solveTheException(exception);
        }
    }

    private static void solveTheException(Exception exception){
        // Prints the exception's trace, then each cause in the chain in turn, into bw. The
        // PrintWriter is flushed but not closed, because closing it would close bw.
        PrintWriter pw = new PrintWriter(bw);
        exception.printStackTrace(pw);
        Throwable cause = exception.getCause();
        while(cause != null){
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.flush();
    }

    public static void setCurrentLevel(int level) {
        // Stored without the 2..8 clamp that intializeLogUtil applies.
        currentLevel = level;
    }

    public static void setIs2Write(boolean is2Write) {
        // Changes only the default used by the two-argument logging methods.
        LogUtil.is2Write = is2Write;
    }

    public static void setOut2logcat(boolean out2logcat) {
        LogUtil.out2logcat = out2logcat;
    }

    /**
     * 释放相关的资源;
     */
    public static void dispose() {
        // logFileName is kept, so writes after dispose find bw null and are skipped until
        // setAbsPath runs again. setAbsPath itself fails until init runs again.
        initFlag = false;
        try {
            if (bw != null) {
                // Closing bw also closes osWritter and fos beneath it, so their own close calls
                // below do nothing more.
                bw.close();
                bw = null;
            }
            if (osWritter != null) {
                osWritter.close();
                osWritter = null;
            }
            if (fos != null) {
                fos.close();
                fos = null;
            }
            if (null != mExecutor){
                // shutdown lets already queued zip or cleanup tasks finish but accepts no new
                // ones.
                mExecutor.shutdown();
                mExecutor = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * use to implement the listener of LogUtil;
     */
    public interface ZipFileListener{

        /**
         * Receives the names of every file in the zip folder, not just the archive just written.
         */
        void onZipFileReady(String[] zipFileList);

        /**
         * Takes an Errors code (E30002, E30003 or E30004 from the shown callers) and an exception,
         * which is non-null only with E30004.
         */
        void onHandleLogError(Errors error, Exception e);
    }
}
