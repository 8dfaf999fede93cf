/*
 * Replays a file of Base64 lines as UDP datagrams to localhost on the configured port, pacing them
 * with a busy-wait. start runs the whole send synchronously on the caller's thread.
 * readFileAndSend resolves the address, opens a socket, streams the file line by line and then
 * logs the elapsed time and packet rate.
 */
package io.arenadata.adcc.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple source sending data read from a file to the local ULP service.
 */
public class SampleRunner implements DataListener {
    private static final Logger logger = LoggerFactory.getLogger(SampleRunner.class);
    private final int ulpPort;
    private final int loadPeriod;
    private final String fileName;

    public SampleRunner(final int ulpPort, final int loadPeriod, final String fileName) {
        this.ulpPort = ulpPort;
        this.loadPeriod = loadPeriod;
        this.fileName = fileName;
    }

    @Override
    public void start() {
        logger.info("ADCC SampleRunner start");
        readFileAndSend();
        logger.info("ADCC SampleRunner stop");
    }

    /**
     * Method sends Base64-decoded lines of a text file via UDP packets to ULP service
     */
    private void readFileAndSend() {
        InetAddress ipAddress;

        // Each setup failure is logged and the method returns without sending anything.
        try {
            ipAddress = InetAddress.getByName("localhost");
        } catch (UnknownHostException e) {
            logger.error(e.getMessage());
            return;
        }

        DatagramSocket clientSocket;
        try {
            clientSocket = new DatagramSocket();
        } catch (SocketException e) {
            logger.error(e.getMessage());
            return;
        }

        try (BufferedReader br = new BufferedReader(new FileReader(this.getFileName()))) {
            String line;
            int cnt = 0; // packets number counter
            long startTime = System.currentTimeMillis();
            // Stops at end of file or when the thread is interrupted; a line that is not valid
            // Base64 makes decode throw IllegalArgumentException, which this catch for IOException
            // does not handle.
            while ((line = br.readLine()) != null && !Thread.currentThread().isInterrupted()) {
                cnt++;
                byte[] sendingDataBuffer = Base64.getDecoder().decode(line.getBytes());
                DatagramPacket sendingPacket =
                        new DatagramPacket(
                                sendingDataBuffer,
                                Base64.getDecoder().decode(line.getBytes()).length,
                                ipAddress,
                                this.ulpPort);
                clientSocket.send(sendingPacket);
                // busy-wait this.loadPeriod nanosecs between packets
                long t = System.nanoTime();
                // loadPeriod is in nanoseconds; 0 sends packets back to back, while 1000000 allows
                // at most about 1000 packets per second.
                t += (long) this.loadPeriod;
                while (System.nanoTime() < t) ;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime);
            // The rate is packets times 1000 over milliseconds, with duration floored at 1 to
            // avoid division by zero: 5000 packets in 2000 ms log 2500.
            logger.info("Finished sending data. Total time (ms): {}; " +
                    " PPS: {}", duration, cnt * 1000L / Math.max(duration, 1L));
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        clientSocket.close();
    }

    private String getFileName() {
        // The file name is resolved against the JVM's working directory, not the classpath.
        return System.getProperty("user.dir") + File.separator + this.fileName;
    }
}
