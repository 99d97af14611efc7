/*
 * Stand-in for the chat server that the chatserver client connects to. The real server is another
 * program, not held in this repository; this small replacement lets the client be started and used.
 * It relays each client's lines to every client and announces "<name> joined" and "<name> quit".
 * Start it with: java stubs/ChatServer.java
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class ChatServer {

    private static final Map<String, PrintWriter> members = new LinkedHashMap<>();
    private static int count = 0;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(8189, 50, InetAddress.getLoopbackAddress());
        System.out.println("Chat server stand-in listening on 127.0.0.1:8189");
        while (true) {
            Socket connection = server.accept();
            new Thread(() -> serve(connection)).start();
        }
    }

    private static void serve(Socket connection) {
        try (connection) {
            PrintWriter out = new PrintWriter(connection.getOutputStream(), true);
            Scanner in = new Scanner(connection.getInputStream());
            String name;
            synchronized (members) {
                // Names hold no space, since the client splits lines on single spaces.
                name = "client" + (++count);
                for (String member : members.keySet()) {
                    out.println(member + " joined");
                }
                members.put(name, out);
                send(name + " joined");
            }
            while (in.hasNextLine()) {
                // "says:" as the second word keeps a message from reading as "joined" or "quit".
                send(name + " says: " + in.nextLine());
            }
            synchronized (members) {
                members.remove(name);
                send(name + " quit");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private static void send(String line) {
        synchronized (members) {
            for (PrintWriter out : members.values()) {
                out.println(line);
            }
        }
    }
}
