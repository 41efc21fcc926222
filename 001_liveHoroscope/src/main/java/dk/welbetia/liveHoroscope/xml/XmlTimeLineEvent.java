package dk.welbetia.liveHoroscope.xml;

/**
 * Holds a timeline event as three strings; of builds one in a single call.
 */
public class XmlTimeLineEvent {

	public String  name;
	public String  date;
	public String  period;

	public static XmlTimeLineEvent of(String name, String date, String period) {
		XmlTimeLineEvent event = new XmlTimeLineEvent();
		event.name = name;
		event.date = date;
		event.period = period;
		return event;
	}
}
