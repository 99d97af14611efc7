/*
 * Connects to a line-based chat server and relays each received line to ChatGui, turning "joined"
 * and "quit" lines into updates of the client list. The writer and scanner are set only after the
 * socket connects, and chat uses the writer from the GUI thread.
 */
package chatserver;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Client implements Runnable {

    private String serverIP;
    private PrintWriter out;
    private Scanner in;
    private Socket connection;

    public Client(String ip) {
        serverIP = ip;
    }

    @Override
    public void run() {
        try {
            // Blocks until connected on port 8189; a refusal throws IOException and lands in the
            // catch below.
            connection = new Socket(serverIP, 8189);
            ChatGui.MessageOut("Connection to server complete.");

            // Auto-flush sends each println from chat right away.
            out = new PrintWriter(connection.getOutputStream(), true);
            in = new Scanner(connection.getInputStream());

            while (connection.isConnected() && !connection.isClosed()) {
                while (in.hasNextLine()) {
                    String line = in.nextLine();
                    // "bob joined" splits into ["bob", "joined"]; a one-word line yields one item
                    // and is only echoed.
                    String[] items = line.split(" ");

                    // Membership changes arrive as "<name> joined" or "<name> quit"
                    if (items.length > 1 && items[1].equals("joined")) {
                        ChatGui.AddClient(items[0]);
                    }

                    if (items.length > 1 && items[1].equals("quit")) {
                        ChatGui.RemoveClient(items[0]);
                    }

                    // Every line is shown, including membership lines.
                    ChatGui.MessageOut(line);
                }
                // The stream has ended, so the session is over: closing the scanner closes the socket.
                in.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Client.class.getName()).log(Level.SEVERE, null, ex);
            // Shown whether the connect failed or a stream could not be opened.
            ChatGui.MessageOut("Connection to server failed.");
        }
    }

    public void chat(String s) {
        // The writer exists only once connected.
        if (out != null) {
            out.println(s);
        }
    }
}
