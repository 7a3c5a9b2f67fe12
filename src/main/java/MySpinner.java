/*
 * Wraps a JSpinner over a SpinnerNumberModel; callers read and set the value as an Object and
 * place the spinner through getComponent.
 */
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner between min and max.
 */
class MySpinner {
    private JSpinner spinner;

    MySpinner(int value, int min, int max, int step) {
        spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
    }

    Object getValue() {
        return spinner.getValue();
    }

    void setValue(Object value) {
        spinner.setValue(value);
    }

    JComponent getComponent() {
        return spinner;
    }
}
