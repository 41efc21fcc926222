/*
 * Abstract AWT component base for charts; each subclass must supply a title.
 */
package dk.welbetia.liveHoroscope.gui.component;

import java.awt.Component;

public abstract class ChartComponent extends Component {

  private static final long serialVersionUID = 1L;

  public abstract String getTitle();

}
