/*
 * Callback that receives the result of each field validation.
 */
package dk.welbetia.liveHoroscope.gui.component;

public interface ValidationListener {

  void validationPerformed(ValidationEvent event);

}
