/*
 * Prepares a playback's signal data from a local gzip-compressed tar archive and hands it to an
 * RxJava emitter as a PBRoomData. loadPlaybackData either reuses an already extracted sessionId
 * folder under outDir or calls extractTar, and keeps the resulting relative names in fileNames.
 * getChatFiles and findFileEndingWith then read that list to resolve the chat segment files, the
 * all, command and expression files, and the image map. fileNames and outDir are instance state
 * that loadPlaybackData rewrites, so both helpers see them as loadPlaybackData left them.
 */
package com.baijiayun.playback.dataloader;

import android.text.TextUtils;

import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.PlaybackRoomImpl;
import com.baijiayun.playback.util.FileUtils;
import com.baijiayun.videoplayer.logging.AliLogger;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class LocalSignalLoader {
    /**
     * Extraction root; loadPlaybackData moves it down into its sessionId subfolder when that
     * folder already holds files.
     */
    private File outDir;
    private File signalFile;
    private long sessionId;
    /**
     * Entry names relative to outDir, set by loadPlaybackData; null after a failed extraction.
     */
    private List<String> fileNames;
    private PlaybackRoomImpl.PlaybackRecordEntry recordEntry;

    public LocalSignalLoader(String signalFilePath, File outDir, long sessionId) {
        this.signalFile = new File(signalFilePath);
        this.outDir = outDir;
        this.sessionId = sessionId;
        AliLogger.getInstance().info("signalFilePath:" + signalFilePath + ", outDir:" + outDir.getAbsolutePath());
    }

    /**
     * Nests the output directory per session: sessionId 42 with subSessionId 7 extracts into
     * outDir/42_7, while a subSessionId of zero or less gives outDir/42.
     */
    public LocalSignalLoader(String signalFilePath, File outDir, long sessionId, long subSessionId,
                             PlaybackRoomImpl.PlaybackRecordEntry recordEntry) {
        this.signalFile = new File(signalFilePath);
        String sessionIdPath = String.valueOf(sessionId);
        if (subSessionId > 0) {
            sessionIdPath += "_" + subSessionId;
        }
        this.outDir = new File(outDir, sessionIdPath);
        this.sessionId = sessionId;
        this.recordEntry = recordEntry;
        AliLogger.getInstance().info("signalFilePath:" + signalFilePath + ", outDir:" + this.outDir.getAbsolutePath());
    }

    /**
     * Unpacks each entry of the gzip-compressed tar into destPath in archive order and returns the
     * entry names as stored in the archive, which callers resolve against the same directory
     * later. An entry whose canonical path falls outside destPath, or a directory that cannot be
     * created, aborts the extraction with an IOException.
     */
    static List<String> extractTar(File tarFile, String destPath) throws IOException {

        InputStream is = new GzipCompressorInputStream(new FileInputStream(tarFile));
        TarArchiveInputStream tis = new TarArchiveInputStream(is);
        TarArchiveEntry entry = tis.getNextTarEntry();
        List<String> fileNames = new ArrayList<>();
        String destCanonical = new File(destPath).getCanonicalPath();
        // Appending the separator keeps a sibling such as /data/out2 from passing the prefix check
        // for /data/out.
        String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
        while (null != entry) {

            String outDir = destPath + File.separator + entry.getName();
            File outF = new File(outDir);
            String outCanonical = outF.getCanonicalPath();
            // Names like ../x canonicalize outside the destination and abort the whole extraction;
            // the destination folder itself is allowed.
            if (!outCanonical.equals(destCanonical) && !outCanonical.startsWith(destPrefix))
                throw new IOException("entry is outside of the target directory: " + entry.getName());
            if (entry.isDirectory()) {
                if (!outF.isDirectory() && !outF.mkdirs())
                    throw new IOException("failed to create directory " + outF);
                fileNames.add(entry.getName());
            } else {
                File parentFile = outF.getParentFile();
                // Parent folders are created here because a tar file entry can come before its
                // directory entry, or without one.
                if (!parentFile.isDirectory() && !parentFile.mkdirs())
                    throw new IOException("failed to create directory " + parentFile);

                FileOutputStream fos = new FileOutputStream(outF);
                // IOUtils.copy reads tis only up to the end of the current entry, so the next
                // getNextTarEntry call continues with the following entry.
                IOUtils.copy(tis, fos);
                fos.close();
                fileNames.add(entry.getName());
            }
            entry = tis.getNextTarEntry();
        }
        return fileNames;
    }

    /**
     * Returns the first name in fileNames order that ends with the suffix, or an empty string when
     * none matches; fileNames must not be null here.
     */
    private String findFileEndingWith(String end) {
        for (String fileName : fileNames) {
            if (fileName.endsWith(end))
                return fileName;
        }
        return "";
    }

    /**
     * Builds the chat segment files chat_0.json through chat_N.json, where N is the highest index
     * among .json names starting with chat_, all placed in the folder of the first chat file seen.
     * For example, signal/chat_0.json and signal/chat_3.json give four files, signal/chat_0.json
     * to signal/chat_3.json under outDir, whether or not chat_1 and chat_2 were in the archive.
     */
    private File[] getChatFiles() {
        int nChatNum = 0, maxIndex = 0;
        String firstChatFile = "";
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.endsWith(".json")) {
                    String[] splitName = fileName.split(File.separator);
                    if (splitName.length <= 0)
                        continue;
                    String filename = splitName[splitName.length - 1];
                    if (filename.startsWith("chat_")) {
                        // The index is the text between chat_ and .json parsed as an int, so a
                        // non-numeric index throws NumberFormatException out of this method.
                        int lastIndex = Integer.parseInt(filename.substring("chat_".length()).split(".json")[0]);
                        if (TextUtils.isEmpty(firstChatFile)) {
                            firstChatFile = fileName;
                        }
                        maxIndex = Math.max(maxIndex, lastIndex);
                    }
                }
            }
        }
        // Rebuilds the directory part of the first chat file's path with a leading separator,
        // which File(outDir, child) resolves below outDir.
        String[] splitName = firstChatFile.split(File.separator);
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < splitName.length - 1; i++) {
            name.append(File.separator);
            name.append(splitName[i]);
        }
        name.append(File.separator);
        nChatNum = maxIndex + 1;
        File[] files = new File[nChatNum];
        for (int i = 0; i < files.length; i++) {
            String fileName = name.toString() + "chat_" + i + ".json";
            File file = new File(outDir, fileName);
            files[i] = file;
        }
        return files;
    }

    /**
     * Resolves the signal files and emits one PBRoomData through onNext, or an LPError with code 1
     * through onError when there are no file names. Extraction failures are logged and end in that
     * same error instead of being thrown.
     */
    public void loadPlaybackData(ObservableEmitter<? super PBRoomData> emitter) {
        boolean isSignalDirExist = false;
        // An earlier run leaves outDir/sessionId filled, so the archive is extracted again only
        // when that folder is missing or empty.
        if (outDir.exists() && outDir.listFiles().length > 0) {
            // 找到文件夹
            File file = new File(outDir, String.valueOf(sessionId));
            isSignalDirExist = file.exists() && file.listFiles().length > 0;
        }

        if (isSignalDirExist) {
            outDir = new File(outDir, String.valueOf(sessionId));
            // Only the top-level names of that folder are listed, not those of nested entries.
            fileNames = new ArrayList<>(Arrays.asList(outDir.list()));
            AliLogger.getInstance().info("isSignalDirExist true。 mOutDir.size=" + outDir.list().length);
        } else {
            try {
                fileNames = extractTar(signalFile, outDir.getAbsolutePath());
            } catch (IOException e) {
                fileNames = null;
                AliLogger.getInstance().error("unTar error:" + e.getMessage());
                e.printStackTrace();
            }
        }

        if (recordEntry != null) {
            // The recorded size covers the whole directory the data now lives in.
            recordEntry.size = FileUtils.sizeOfDirectory(outDir);
        }
        PBRoomData roomData = new PBRoomData();
        roomData.signal = new PBRoomData.PBSignal();
        roomData.signal.all = new PBRoomData.FileUrl();
        roomData.signal.command = new PBRoomData.FileUrl();
        roomData.signal.expression = new PBRoomData.FileUrl();
        roomData.signal.expressionDir = new PBRoomData.FileUrl();
        // Chat files are built before the empty check; getChatFiles copes with a null fileNames.
        File[] files = getChatFiles();
        roomData.signal.chat = new PBRoomData.FileUrl[files.length];
        for (int i = 0; i < roomData.signal.chat.length; i++) {
            roomData.signal.chat[i] = new PBRoomData.FileUrl();
            roomData.signal.chat[i].localFile = files[i];
            roomData.signal.chat[i].name = "chat_" + i + ".json";
        }
        roomData.pptFiles = new HashMap<>();
        // Returns without onNext, so subscribers see only the error.
        if (fileNames == null || fileNames.size() == 0) {
            AliLogger.getInstance().error("数据文件解压失败，请检查文件完整性");
            emitter.onError(new LPError(1, "数据文件解压失败，请检查文件完整性"));
            return;
        }
        if (null != roomData.signal.all) {
            roomData.signal.all.localFile = new File(outDir, findFileEndingWith("all.json"));
        }
        if (null != roomData.signal.command) {
            roomData.signal.command.localFile = new File(outDir, findFileEndingWith("command.json"));
        }
        if (null != roomData.signal.expression) {
            String fileName = findFileEndingWith("expression.json");
            // A missing expression file gives a null localFile, whereas all and command are always
            // given a File even when no name matches.
            if (TextUtils.isEmpty(fileName))
                roomData.signal.expression.localFile = null;
            else
                roomData.signal.expression.localFile = new File(outDir, fileName);
        }
        if (null != roomData.signal.expressionDir) {
            String fileName = findFileEndingWith("expression");
            if (TextUtils.isEmpty(fileName))
                roomData.signal.expressionDir.localFile = null;
            else
                roomData.signal.expressionDir.localFile = new File(outDir, fileName);
        }

        // Each .png or .jpg outside expression paths goes into pptFiles keyed by its bare file
        // name, so two images with the same name in different folders keep only the later one in
        // list order.
        for (String fileName : fileNames) {
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
                if (fileName.contains("expression")) continue;
                File file = new File(outDir, fileName);
                roomData.pptFiles.put(file.getName(), file.getAbsolutePath());
            }

        }
        emitter.onNext(roomData);
    }
}
