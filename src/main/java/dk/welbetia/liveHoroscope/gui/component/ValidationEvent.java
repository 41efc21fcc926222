package dk.welbetia.liveHoroscope.gui.component;

import java.util.EventObject;

/** Event told to {@link ValidationListener}s when a text field has validated its content. */
public class ValidationEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  /**
   * True when the source field's content passed validation.
   */
  private final boolean valid;

  /**
   * @param source the text field that validated its content
   * @param valid true when the content is valid
   */
  public ValidationEvent(Object source, boolean valid) {
    super(source);
    this.valid = valid;
  }

  @Override
  public String toString() {
    // Includes the validity so that logged events show the outcome.
    return getClass().getName() + "[source=" + getSource() + ", valid=" + valid + "]";
  }

}
