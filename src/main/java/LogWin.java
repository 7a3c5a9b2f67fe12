import java.awt.Dialog;

import javax.swing.JFrame;

/**
 * A window showing the log; it can be used while a result dialog is open.
 */
class LogWin extends JFrame {
    LogWin() {
        super(CDcreator.i18n("LogWin.title"));
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        getContentPane().add(Log.getView());
        pack();
        setLocationRelativeTo(CDcreator.mainWin);
    }
}
