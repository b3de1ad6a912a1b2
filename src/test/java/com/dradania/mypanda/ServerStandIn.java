/*
 * Starts server.py from stubs/server as a python3 child process on the port of the report service
 * URL, and waits until that port accepts a connection. It then answers HTTP GETs against that URL
 * and stops the process on request. The script and log paths are resolved against the working
 * directory.
 */
package com.dradania.mypanda;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

/**
 * Runs the server stand-in of stubs/server on the port that the app's service settings name.
 */
public class ServerStandIn {
    private final Process mProcess;
    private final String mBaseURL;

    private ServerStandIn(Process process, String baseURL) {
        mProcess = process;
        mBaseURL = baseURL;
    }

    public static ServerStandIn start(Context context) throws IOException, InterruptedException {
        // URI.getPort gives -1 when the URL names no port, so the string resource must include
        // one.
        URI service = URI.create(context.getString(R.string.report_service_url));
        Process process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), String.valueOf(service.getPort()))
                .redirectErrorStream(true).redirectOutput(new File("target/server-stand-in.log")).start();
        // Makes up to 100 connection attempts 50 ms apart, about 5 s in all, and closes each
        // probing socket at once. If none succeeds, the process is destroyed and start throws.
        for (int attempt = 0; attempt < 100; attempt++) {
            try (Socket socket = new Socket(service.getHost(), service.getPort())) {
                return new ServerStandIn(process, service.toString());
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        process.destroy();
        throw new IOException("the server stand-in did not start");
    }

    public String get(String path) throws IOException {
        // The path is appended to the base URL with no separator added.
        try (InputStream in = new URL(mBaseURL + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public void stop() throws InterruptedException {
        mProcess.destroy();
        // Blocks until the process has exited, so it is gone before stop returns.
        mProcess.waitFor();
    }
}
