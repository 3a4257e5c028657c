package NortaZo.TelteNo.policy.editors;

import java.util.EventListener;

/** Listener of the value changes of a {@link ValueEditor}. */
public interface ValueChangeListener extends EventListener {
  /**
   * Called after the value of the editor has changed.
   *
   * @param e Event holding the new value and whether it has default status
   */
  void valueChanged(ValueChangeEvent e);
}
