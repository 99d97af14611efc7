/*
 * Drives the ChatGui program end to end. start can first open a loopback server socket on port
 * 8189 and accept the client's connection; it then finds the showing ChatGui frame on the event
 * thread and, through find, stores its text area, list, field and send button in static fields.
 * Tests write lines through toClient, read through fromClient and poll with waitFor until the
 * window shows the result. stop disposes the frame and closes the sockets after each test, and
 * clientRunning tells whether any thread is still inside Client.run.
 */
package chatserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts the program through ChatGui.main; where it needs one, the test plays the chat server
 * on 127.0.0.1:8189.
 */
public class ChatGuiTest {

    /**
     * Static so the static find can fill them; each start overwrites them with the components of
     * the new frame.
     */
    private static Frame frame;
    private static JTextArea txtChat;
    private static JList clientList;
    private static JTextField txtCommand;
    private static JButton butSend;
    private ServerSocket server;
    private Socket connection;
    private PrintWriter toClient;
    private BufferedReader fromClient;

    private void start(boolean serve) throws Exception {
        if (serve) {
            // Bound before main runs so the client's connect finds a listener; with the timeout,
            // accept throws after 10 seconds instead of hanging if the client never connects.
            server = new ServerSocket(8189, 50, InetAddress.getLoopbackAddress());
            server.setSoTimeout(10000);
        }
        ChatGui.main(new String[0]);
        if (serve) {
            connection = server.accept();
            // Makes fromClient.readLine throw after 10 seconds instead of blocking the test
            // forever.
            connection.setSoTimeout(10000);
            toClient = new PrintWriter(connection.getOutputStream(), true);
            fromClient = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        }
        // Frame lists and Swing components are read on the event dispatch thread.
        EventQueue.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                // Frame.getFrames can still list frames disposed by earlier tests; isShowing
                // leaves only the live one.
                if (f instanceof ChatGui && f.isShowing()) {
                    frame = f;
                }
            }
            find(frame);
        });
    }

    @After
    public void stop() throws Exception {
        EventQueue.invokeAndWait(() -> frame.dispose());
        // JUnit makes a new instance for each test, so server stays null after start(false), and
        // connection is set whenever server is.
        if (server != null) {
            connection.close();
            server.close();
        }
    }

    private static void find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JTextArea) {
                txtChat = (JTextArea) c;
            } else if (c instanceof JList) {
                clientList = (JList) c;
            } else if (c instanceof JTextField) {
                txtCommand = (JTextField) c;
            } else if (c instanceof JButton && "Send to Client".equals(((JButton) c).getText())) {
                butSend = (JButton) c;
            }
            // Every Swing component is a Container, so the search reaches all nested panels; where
            // several components match, the last one found wins.
            if (c instanceof Container) {
                find((Container) c);
            }
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Polls every 20 ms for up to 10 seconds; the failure message carries the chat text to
            // show what the window reached.
            assertTrue("timed out; chat area reads: " + txtChat.getText(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Scans the stacks of all live threads, so it is true while any thread, not just one started
     * by this test, is inside Client.run.
     */
    private static boolean clientRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().equals(Client.class.getName()) && element.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startsAndConnects() throws Exception {
        start(true);
        assertTrue(frame.isShowing());
        waitFor(() -> txtChat.getText().startsWith("Gui Created, ready to start\nConnection to server complete."));
        // When the server ends the session, the client thread ends too.
        connection.close();
        waitFor(() -> !clientRunning());
    }

    @Test
    public void showsServerLinesAndKeepsMemberList() throws Exception {
        start(true);
        // The expected list implies a repeated join adds a second entry and a quit removes only
        // the first: [alice], [alice, bob], [alice, bob, alice], then [bob, alice]; carol's quit
        // and "hello" change nothing.
        String lines = "alice joined\nbob joined\nalice joined\nalice quit\ncarol quit\nhello";
        toClient.println(lines);
        // hello is sent last, so once it shows, every earlier line has been handled.
        waitFor(() -> txtChat.getText().endsWith("\nhello"));
        assertTrue(txtChat.getText().contains("\n" + lines));
        ListModel model = clientList.getModel();
        List<Object> members = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++) {
            members.add(model.getElementAt(i));
        }
        assertEquals(Arrays.asList("bob", "alice"), members);
    }

    @Test
    public void sendsFieldTextAsOneLine() throws Exception {
        start(true);
        // Once the client shows a server line it is reading, so its writer is set.
        toClient.println("welcome");
        waitFor(() -> txtChat.getText().endsWith("\nwelcome"));
        EventQueue.invokeAndWait(() -> {
            txtCommand.setText("hi from gui");
            // doClick runs the button's listeners at once on this thread.
            butSend.doClick();
        });
        // Expects exactly the field text as one line, within the 10-second read timeout.
        assertEquals("hi from gui", fromClient.readLine());
    }

    @Test
    public void sendsNothingWithoutServer() throws Exception {
        start(false);
        // Waits for the failed connect to finish so the click happens with no connection.
        waitFor(() -> !clientRunning());
        // invokeAndWait rethrows, wrapped in InvocationTargetException, anything the click's
        // handler throws, so the test passes only if sending with no connection throws nothing.
        EventQueue.invokeAndWait(() -> {
            txtCommand.setText("hi from gui");
            butSend.doClick();
        });
    }
}
