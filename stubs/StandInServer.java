import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the application server, which is not available here. It only relays: it answers
 * the client's handshake, then sends the lines of a script file and every line typed on its
 * standard input, and prints every line the client sends. HTTP requests on the same port get
 * files from a folder (images for LOADGIF requests, pages for "@" paths). It makes no decisions
 * of its own.
 *
 * Usage: java StandInServer <port> <script> [<files folder, default: the script's folder>]
 */
public class StandInServer {

    static final Charset CHARSET = Charset.defaultCharset();  // what the client uses for "EN"

    final List<String> script;
    final File files;
    int nextSession = 1000;
    volatile PrintStream client;   // the latest command connection

    StandInServer(List<String> script, File files) {
        this.script = script;
        this.files = files;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java StandInServer <port> <script> [<files folder>]");
            System.exit(2);
        }
        File scriptFile = new File(args[1]);
        File files = args.length > 2 ? new File(args[2]) : scriptFile.getAbsoluteFile().getParentFile();
        StandInServer server = new StandInServer(Files.readAllLines(scriptFile.toPath(), StandardCharsets.UTF_8), files);
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("stand-in server listening on " + listener.getLocalSocketAddress());
        Thread console = new Thread(server::relayConsole);
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket socket = listener.accept();
            new Thread(() -> server.serve(socket)).start();
        }
    }

    /** Sends every line typed on standard input to the latest client. */
    void relayConsole() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, CHARSET));
            String line;
            while ((line = in.readLine()) != null) {
                PrintStream out = client;
                if (out == null)
                    System.out.println("no client connected");
                else
                    send(out, line);
            }
        } catch (IOException e) {
            System.out.println("console: " + e);
        }
    }

    static synchronized void send(PrintStream out, String line) {
        out.print(line + "\r\n");
        out.flush();
    }

    void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), CHARSET));
            String first = in.readLine();
            if (first == null)
                return;
            if (first.startsWith("GET "))
                serveHttp(first, in, s.getOutputStream());
            else if (first.startsWith("MPR="))
                serveCommands(first, in, new PrintStream(s.getOutputStream(), true, CHARSET.name()));
            else
                System.out.println("unknown request: " + first);
        } catch (IOException e) {
            System.out.println("connection: " + e);
        }
    }

    /** Handshake, then the script once the client's OPENWINDOW event arrives; prints what comes in. */
    void serveCommands(String first, BufferedReader in, PrintStream out) throws IOException {
        System.out.println(first);
        int session = Integer.parseInt(first.substring(4, first.indexOf(':')));
        int mainPort;
        synchronized (this) {
            if (session == 0)
                session = nextSession++;
            mainPort = nextSession++;
        }
        send(out, mainPort + "\t" + session + "\t" + System.getProperty("os.name") + "\tEN\t");
        client = out;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty())
                continue;
            System.out.println(line);
            if (line.startsWith("/COM=OPENWINDOW")) {
                for (String cmd : script)
                    if (!cmd.isEmpty())
                        send(out, cmd);
            }
        }
        System.out.println("client closed the connection");
        if (client == out)
            client = null;
    }

    /** LOADGIF:BMP=<name>: gets <name>, <name>.gif or <name>.png; /@<path> and /<path> get that file. */
    void serveHttp(String request, BufferedReader in, OutputStream out) throws IOException {
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty())
            ;  // headers
        String path = request.split(" ")[1];
        File file = null;
        int bmp = path.indexOf("LOADGIF:BMP=");
        if (bmp != -1) {
            String name = path.substring(bmp + 12);
            name = URLDecoder.decode(name.substring(0, name.indexOf(':')), "UTF-8");
            for (String ext : new String[] {"", ".gif", ".png"})
                if (file == null && new File(files, name + ext).isFile())
                    file = new File(files, name + ext);
        } else {
            if (path.indexOf('?') != -1)
                path = path.substring(0, path.indexOf('?'));
            path = URLDecoder.decode(path.substring(1), "UTF-8");
            if (path.startsWith("@"))
                path = path.substring(1);
            if (new File(files, path).isFile())
                file = new File(files, path);
        }
        System.out.println("GET " + path + (file == null ? " -> 404" : " -> " + file.getName()));
        if (file == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            String name = file.getName().toLowerCase();
            String type = name.endsWith(".html") || name.endsWith(".htm") ? "text/html"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
        }
        out.flush();
    }
}
