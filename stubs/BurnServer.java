// Stand-in for the burn server and its writer, which can't be had here; run: java stubs/BurnServer.java <port> <statusPort> <readerMB>
/*
 * Serves each connection as a session: it keeps the options the session sets, stores the files it
 * puts in a temporary folder, and runs its burnSession and blank jobs on the one stand-in writer,
 * in turn. The figures it sends come from the bytes put (or from the disc in the stand-in reader,
 * of readerMB, when nothing was put) and from the free space of the medium in the writer. A line
 * that arrives during a job stops it, except setBurnOffline; so does the end of the connection,
 * unless setBurnOffline came first. The status page is plain HTML at "/" on statusPort.
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class BurnServer {
    static int readerMB;
    /**
     * The sessions whose jobs want the writer; the first one has it.
     */
    static final LinkedList<Session> queue = new LinkedList<Session>();
    /**
     * KB written on the medium in the writer.
     */
    static long usedKB = 0;

    public static void main(String[] args) throws IOException {
        readerMB = Integer.parseInt(args[2]);
        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        http.createContext("/", exchange -> {
                byte[] page = statusPage().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
        http.start();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("burn server stand-in on port " + args[0] + ", status page on port "
                           + args[1]);
        for (int id = 1;; id++)
            new Session(server.accept(), id).start();
    }

    static String statusPage() {
        StringBuilder page = new StringBuilder("<html><body><h2>Burn server</h2>");
        synchronized (queue) {
            if (queue.isEmpty())
                page.append("<p>The writer is free.</p>");
            for (int i = 0; i < queue.size(); i++) {
                Session s = queue.get(i);
                if (i == 0)
                    page.append("<p>Writer: session " + s.id + ", " + s.phase + " " + s.percent
                                + "%</p><p>Queue:</p>");
                else
                    page.append("<p>" + i + ". session " + s.id + "</p>");
            }
        }
        return page.append("</body></html>").toString();
    }
}

class Session extends Thread {
    static class Cancelled extends Exception {
    }

    final int id;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final Map<String, String> options = new HashMap<String, String>();
    private Path folder;
    private long bytesPut = 0;
    private Thread job;
    private volatile boolean cancel, offline;
    volatile String phase = "waiting";
    volatile int percent = 0;

    Session(Socket socket, int id) throws IOException {
        this.socket = socket;
        this.id = id;
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    public void run() {
        try {
            folder = Files.createTempDirectory("burnsession");
            String line;
            while ((line = readLine()) != null) {
                if (job != null && job.isAlive()) {
                    if (line.equals("setBurnOffline")) {
                        offline = true;
                        continue;
                    }
                    cancel = true;
                    job.join();
                }
                command(line);
            }
            if (job != null) {
                cancel = ! offline;
                job.join();
            }
            socket.close();
        } catch (Exception e) {
            System.out.println("session " + id + ": " + e);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; line.write(c))
            if (c < 0)
                return null;
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Splits at the spaces that no backslash escapes: "put My\ Disc 3" gives put, "My Disc", 3.
     */
    static List<String> words(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length())
                word.append(line.charAt(++i));
            else if (c == ' ') {
                words.add(word.toString());
                word.setLength(0);
            } else
                word.append(c);
        }
        words.add(word.toString());
        return words;
    }

    private void command(String line) throws IOException {
        List<String> words = words(line);
        String name = words.get(0);
        if (name.equals("noop") || name.equals("setBurnOffline")) {
            offline |= name.equals("setBurnOffline");
            send("ok");
        } else if (name.equals("resetOptions")) {
            options.clear();
            send("ok");
        } else if (name.startsWith("set") && name.length() > 3) {
            options.put(name.substring(3), words.size() > 1 ? words.get(1) : "");
            send("ok");
        } else if (name.equals("put") && words.size() == 3) {
            put(words.get(1), Long.parseLong(words.get(2)));
        } else if (name.equals("burnSession") || (name.equals("blank") && words.size() == 2)) {
            cancel = false;
            final boolean burn = name.equals("burnSession");
            final boolean all = line.equals("blank all");
            job = new Thread() {
                    public void run() {
                        job(burn, all);
                    }
                };
            job.start();
        } else
            send("error unknown command: " + line);
    }

    private void put(String path, long length) throws IOException {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        OutputStream stream = Files.newOutputStream(file);
        byte[] buffer = new byte[8192];
        for (long left = length; left > 0;) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            if (n < 0)
                throw new IOException("connection closed during put");
            stream.write(buffer, 0, n);
            left -= n;
        }
        stream.close();
        bytesPut += length;
        send("ok");
    }

    private void job(boolean burn, boolean all) {
        synchronized (BurnServer.queue) {
            BurnServer.queue.add(this);
        }
        try {
            for (int rank; (rank = rank()) > 0; pause(1000))
                send("hint rank " + rank);
            send("info writer: stand-in writer of session " + id);
            send("info insert a medium");
            pause(1000);
            send("hint writer reserved");
            pause(1500);
            send("hint CD detected");
            if (burn)
                burnSession();
            else {
                phase = "blanking";
                send("hint blanking TOC");
                progress(all ? 5 : 2);
                BurnServer.usedKB = 0;
            }
            send("ok");
        } catch (Cancelled e) {
            send("error cancelled");
        } catch (IllegalStateException e) {
            send("error " + e.getMessage());
        } finally {
            synchronized (BurnServer.queue) {
                BurnServer.queue.remove(this);
            }
        }
    }

    private int rank() {
        synchronized (BurnServer.queue) {
            return BurnServer.queue.indexOf(this);
        }
    }

    private void burnSession() throws Cancelled {
        String medium = options.getOrDefault("Medium", "");
        long totalKB = (medium.startsWith("DVD") ? 4482 : medium.length() > 0 ? 800 : 700)
            * 1024L;
        if (options.containsKey("BlankTOC")) {
            phase = "blanking";
            send("hint blanking TOC");
            progress(2);
            BurnServer.usedKB = 0;
        }
        if (options.containsKey("Format")) {
            phase = "formatting";
            send("hint dvd-format started");
            progress(2);
        }
        long bytes = bytesPut > 0 ? bytesPut : BurnServer.readerMB * 1048576L;
        if (bytesPut > 0) {
            phase = "making image";
            send("hint making image");
            progress(4);
        }
        long sizeKB = (bytes + 1023) / 1024;
        long oldFreeKB = totalKB - BurnServer.usedKB;
        if (sizeKB > oldFreeKB)
            throw new IllegalStateException("the session needs " + sizeKB + " KB, the medium has "
                                            + oldFreeKB + " KB free");
        phase = "burning";
        send(medium.startsWith("DVD") ? "hint growisofs started" : "hint cdrecord started");
        long MB = (bytes + 1048575) / 1048576;
        for (int i = 0; i <= 4; i++) {
            percent = 25 * i;
            send("hint Track 01: " + MB * i / 4 + " of " + MB + " MB written");
            pause(400);
        }
        phase = "fixating";
        send("hint fixating");
        progress(4);
        if (options.containsKey("CloseCD"))
            send("hint CD was closed");
        if (options.containsKey("Verify")) {
            phase = "verifying";
            send("hint verifying");
            progress(4);
        }
        long newFreeKB = oldFreeKB;
        if (! options.containsKey("LaserOff")) {
            newFreeKB -= sizeKB;
            BurnServer.usedKB += sizeKB;
        }
        send("hint capacity " + totalKB + " " + oldFreeKB + " " + newFreeKB);
    }

    /**
     * Sends percentDone from 0 to 100 in the given number of steps.
     */
    private void progress(int steps) throws Cancelled {
        for (int i = 0; i <= steps; i++) {
            percent = 100 * i / steps;
            send("hint percentDone " + percent);
            pause(1500 / steps);
        }
    }

    private void pause(long millis) throws Cancelled {
        try {
            for (long end = System.currentTimeMillis() + millis;
                 System.currentTimeMillis() < end; Thread.sleep(50))
                if (cancel)
                    throw new Cancelled();
        } catch (InterruptedException e) {
            throw new Cancelled();
        }
    }

    /**
     * A line that can't be sent is dropped: after setBurnOffline, nobody reads them.
     */
    private void send(String line) {
        synchronized (out) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
            }
        }
    }
}
