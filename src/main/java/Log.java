import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The one log of the session: commands, info and result lines, and the jobs' steps.
 */
class Log {
    private static JTextArea text = new JTextArea(10, 50);
    private static JScrollPane view = new JScrollPane(text);

    static {
        text.setEditable(false);
    }

    static void put(String line) {
        text.append(line + "\n");
    }

    static JComponent getView() {
        return view;
    }
}
