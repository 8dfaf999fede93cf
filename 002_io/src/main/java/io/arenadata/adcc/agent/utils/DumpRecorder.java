package io.arenadata.adcc.agent.utils;

import com.google.protobuf.Message;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The {@link DumpRecorder} class for compiling special formatted dump of messages on local hard drive
 */
@Component
public class DumpRecorder {
    private static final Logger logger = LoggerFactory.getLogger(DumpRecorder.class);

    private ConcurrentLinkedQueue<Message> dumpQueue;
    private FileWriter fwTxt;
    private FileWriter fwBin;
    private int dumpSize;
    private boolean dumpAll;
    private String dumpTxtFilePathName;
    private String dumpBinFilePathName;
    private String lineSeparator;
    private Thread dumpFileThread;
    private volatile boolean stopped;

    /**
     * Initialize DumpRecorder parameters and prepare txt-dump and bin-dump formatted files for writing
     * @param pwd the path for located dump files
     * @param dumpSize the number of messages for dump
     * @param dumpFormat the format for dump files: "txt", "bin" or "txt,bin"
     * @param dumpAll indicator for dump all messages
     * @return sign of successful initializing of dump parameters
     * @throws IOException if a dump file cannot be created or written
     */
    public boolean init(String pwd, int dumpSize, String dumpFormat, boolean dumpAll) throws IOException {
        this.dumpSize = dumpSize;
        this.dumpAll = dumpAll;
        stopped = false;
        dumpQueue = new ConcurrentLinkedQueue<>();
        // Both files share this millisecond value, so a txt dump and a bin dump from one init get
        // matching names.
        long timestamp = new Timestamp(System.currentTimeMillis()).getTime();
        if (!pwd.endsWith("/")) {
            pwd += "/";
        }
        // split drops trailing empty tokens, so "txt," gives one token, while "" gives one empty
        // token that fails the check below. More than two tokens are rejected.
        String[] frmts = dumpFormat.split(",");
        if (frmts.length >= 1 && frmts.length <= 2) {
            for(String frmt : frmts) {
                if (frmt.equalsIgnoreCase("txt")) {
                    // The token keeps its case in the name, e.g. pwd "/tmp" and "TXT" give
                    // /tmp/adcc-agent-<ms>.TXT.dump.
                    dumpTxtFilePathName = pwd + "adcc-agent-" + timestamp + "." + frmt + ".dump";
                    }
                else if (frmt.equalsIgnoreCase("bin")) {
                    dumpBinFilePathName = pwd + "adcc-agent-" + timestamp + "." + frmt + ".dump";
                }
                else {
                    // An unknown token returns before any file is opened.
                    logger.error("dumpFormat option error: {}", dumpFormat);
                    return false;
                }
            }

            lineSeparator = System.getProperty("line.separator");
            if (dumpTxtFilePathName != null && !dumpTxtFilePathName.isEmpty()) {
                fwTxt = new FileWriter(dumpTxtFilePathName);
                fwTxt.write("## Dump writing start at " + new Timestamp(System.currentTimeMillis()) + lineSeparator);
                fwTxt.write(lineSeparator);
            }
            if(dumpBinFilePathName != null && !dumpBinFilePathName.isEmpty()) {
                fwBin = new FileWriter(dumpBinFilePathName, StandardCharsets.ISO_8859_1);
            }

            if (fwTxt == null && fwBin == null) {
                logger.error("Dump error: FileWriters is null");
                return false;
            }
            logger.info(">> Packets recording start: dumpSize={}", dumpSize);
            if (fwTxt != null) logger.info("Textdump file has been created: {}", dumpTxtFilePathName);
            if (fwBin != null) logger.info("Bindump file has been created: {}", dumpBinFilePathName);
            // The thread is only created here, not started.
            setDumpToFileThread();
            return true;
        } else {
            logger.error("dumpFormat option error: {}", dumpFormat);
            return false;
        }
    }

    private void setDumpToFileThread() {
        // Single consumer: it sleeps 1 s whenever the queue is empty and closes the files after
        // dumpSize messages or once stop() has run. A dumpSize of zero or less closes them at once.
        dumpFileThread = new Thread(() -> {
            int i = 0;
            while (i < getDumpSize() && !stopped) {
                if (!dumpQueue.isEmpty()) {
                    Message msg = dumpQueue.poll();
                    try {
                        write(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A message counts toward dumpSize even when its write threw.
                    i++;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            closeAndClearDumpQueue();
        });
    }

    private void closeAndClearDumpQueue() {
        try {
            close();
            // Both writers present means both formats were requested, hence the plural wording.
            if(fwTxt != null && fwBin != null) {
                logger.info(">> Dumps well done for dumpSize={}", getDumpSize());
            } else {
                logger.info(">> Dump well done for dumpSize={}", getDumpSize());
            }
            dumpQueue.clear();
        } catch (IOException e) {
            logger.error(">> Dump error: {}", e.getMessage());
        }
    }

    /**
     * Add a message to dumpQueue
     * @param msg the message
     */
    public void dumpMessage (Message msg) {
        // Requires init to have run, since the queue is created there. The queue is unbounded, so
        // offer never blocks.
        dumpQueue.offer(msg);
    }

    /**
     * The final separator closes the last message block before the stop timestamp. Each writer is
     * flushed before it is closed.
     */
    private void close() throws IOException {
        if (fwTxt != null) {
            fwTxt.write("------------------------------------" + lineSeparator);
            fwTxt.write(lineSeparator);
            fwTxt.write("## Dump writing stop at " + new Timestamp(System.currentTimeMillis()) + lineSeparator);
            fwTxt.flush();
            fwTxt.close();
        }
        if (fwBin != null) {
            fwBin.flush();
            fwBin.close();
        }
    }

    /**
     * Waits 2 s, then drops every message still queued and tells the writer thread to finish,
     * which then closes the files.
     */
    public void stop() {
        try {
            Thread.sleep(2000);
            dumpQueue.clear();
            stopped = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void write(Message msg) throws IOException {
        if (fwBin != null) {
            // ISO-8859-1 maps each char 0-255 to the one byte of that value
            fwBin.write(new String(msg.toByteArray(), StandardCharsets.ISO_8859_1));
        }

        // Each message in the text dump is preceded by a dashed separator line.
        if (fwTxt != null) {
            fwTxt.write("------------------------------------" + lineSeparator);
            fwTxt.write(msg.toString() + lineSeparator);
        }
    }

    public ConcurrentLinkedQueue<Message> getQueue () {
        return dumpQueue;
    }

    public Thread getDumpFileThread () {
        return dumpFileThread;
    }

    public boolean isDumpAll () {
        return dumpAll;
    }

    private int getDumpSize () {
        return dumpSize;
    }
}
