package dk.welbetia.liveHoroscope.gui.component;

import java.awt.Component;

/**
 * The super class of all chart related components.
 * 
 */
public abstract class ChartComponent extends Component {

	/**
	 * Subclasses must provide the title and let listeners follow title changes; adding and
	 * removing listeners is left entirely to each subclass.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Get the title of the chart. 
	 * 
	 * @return the title.
	 */
	public abstract String getTitle();
	
	/**
	 * Register a {@code TitelListener} on this chart component.
	 * <p>
	 * The listener is notified about changes in title.
	 * 
	 * @param listener the listener to register.
	 */
	public abstract void addTitleListener(TitleListener listener);
	
	/**
	 * Remove a {@code TitleListener} from this chart component.
	 * <p>
	 * If the listener isn't registered this is a no-op.
	 * 
	 * @param listener the listener to remove.
	 */
	public abstract void removeTitleListener(TitleListener listener);
}
