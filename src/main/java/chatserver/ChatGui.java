/*
 * Runs a Swing chat window and feeds it from a background Client: main builds the frame on the
 * event dispatch thread, then starts the client on its own thread. The static components and the
 * static client reference let the client's thread call MessageOut, AddClient and RemoveClient, and
 * let the Send button reach the client. Each of those static methods hands its screen update to
 * the event dispatch thread through invokeLater. The frame must be built before the client starts,
 * because the static components are assigned only in initComponents.
 */
package chatserver;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class ChatGui extends JFrame {

    /**
     * Shared by main, which creates it, and the Send handler, which writes through it.
     */
    private static Client aClient;
    private static Thread clientThread;
    /**
     * Names in arrival order, changed on the client's thread; a name that joins twice is stored
     * twice.
     */
    private static ArrayList<String> clients = new ArrayList<>();
    
    public ChatGui() {
        initComponents();
    }

    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Constructing the frame runs initComponents, which assigns txtChat, so the next
                // line and every later MessageOut depend on this step coming first.
                new ChatGui().setVisible(true);
                txtChat.setText("Gui Created, ready to start");
                aClient = new Client("127.0.0.1");
                // A separate thread keeps the client's blocking reads off the event dispatch
                // thread, so the window stays responsive.
                clientThread = new Thread(aClient);
                clientThread.start();
            }
        });
    }

    private void initComponents() {
        dialogPane = new JScrollPane();
        txtChat = new JTextArea();
        txtCommand = new JTextField();
        butSend = new JButton();
        listPane = new JScrollPane();
        clientList = new JList();

        // Closing the window ends the whole process, client thread included.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        txtChat.setColumns(20);
        txtChat.setRows(5);
        dialogPane.setViewportView(txtChat);

        butSend.setText("Send to Client");
        butSend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                butSendActionPerformed(evt);
            }
        });

        listPane.setViewportView(clientList);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The client list sits at a fixed 111-pixel width on the left; the chat area and the
        // command row share the remaining width and stretch with the window.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(listPane, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(txtCommand, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(butSend))
                    .addComponent(dialogPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE))));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dialogPane, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(butSend)
                    .addComponent(txtCommand, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
            .addComponent(listPane, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE));

        pack();
    }

    private void butSendActionPerformed(ActionEvent evt) {
        // Sends the field's text unchanged and leaves it in place; before the connection is made,
        // the client drops it.
        aClient.chat(txtCommand.getText());
    }

    static void MessageOut(String s) {
        // The leading newline puts each message on its own line below the earlier text.
        EventQueue.invokeLater(() -> txtChat.append("\n" + s));
    }
    
    static void AddClient(String name)
    {
        clients.add(name);
        // Taking the array here gives the event thread a fixed copy, unaffected by later additions
        // or removals.
        Object[] names = clients.toArray();
        EventQueue.invokeLater(() -> clientList.setListData(names));
    }
    
    static void RemoveClient(String aName)
    {
        // Removes only the first equal entry, so "ann" joining twice and quitting once still
        // leaves one "ann" listed.
        clients.remove(aName);
        Object[] names = clients.toArray();
        EventQueue.invokeLater(() -> clientList.setListData(names));
    }
    
    private static JButton butSend;
    private JScrollPane dialogPane;
    private JScrollPane listPane;
    /**
     * Static so the static update methods can reach it; it stays null until a ChatGui is
     * constructed.
     */
    private static JList clientList;
    private static JTextArea txtChat;
    private static JTextField txtCommand;
}
