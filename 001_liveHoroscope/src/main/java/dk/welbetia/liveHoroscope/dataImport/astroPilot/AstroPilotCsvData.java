/*
 * Parses one comma-separated line of five values into immutable fields: a quoted name, a quoted
 * timestamp split into date and time, a quoted city, and decimal latitude and longitude wrapped by
 * Latitude.of and Longitude.of. Any bad value makes the constructor throw an unchecked exception.
 */
package dk.welbetia.liveHoroscope.dataImport.astroPilot;

import dk.welbetia.liveHoroscope.astro.calc.Latitude;
import dk.welbetia.liveHoroscope.astro.calc.Longitude;

import java.time.LocalDate;
import java.time.LocalTime;

public class AstroPilotCsvData {

	public final String name;
	public final String city;
	public final LocalDate date;
	public final LocalTime time;
	public final Latitude latitude;
	public final Longitude longitude;
	
	public AstroPilotCsvData(String dataLine) {
		// Every comma splits, so a quoted value that itself holds a comma yields more than five
		// pieces and is rejected just below.
		String[] values = dataLine.split("[,]");
		if (values.length != 5) 
			throw new IllegalArgumentException(new StringBuilder()
					.append("Expected 5 values, found: ").append(values.length)
					.append(" [").append(dataLine).append("]")
					.toString());
		
		values[0] = values[0].replace("\"", "");
		name = values[0];
		
		values[1] = values[1].replace("\"", "");
		// The timestamp is read by fixed positions: for "1970-01-02 03:04:05", characters 0-3 give
		// year 1970, 5-6 month 1, 8-9 day 2, 11-12 hour 3, 14-15 minute 4 and 17-18 second 5; the
		// separator characters between them are skipped, and a value shorter than 19 characters
		// throws StringIndexOutOfBoundsException.
		int year = Integer.parseInt(values[1].substring(0, 4), 10);
		int month = Integer.parseInt(values[1].substring(5, 7), 10);
		int day = Integer.parseInt(values[1].substring(8, 10), 10);
		date = LocalDate.of(year, month, day);
		
		int hour = Integer.parseInt(values[1].substring(11, 13), 10);
		int minute = Integer.parseInt(values[1].substring(14, 16), 10);
		int second = Integer.parseInt(values[1].substring(17, 19), 10);
		time = LocalTime.of(hour, minute, second);

		values[2] = values[2].replace("\"", "");
		city = values[2];
		
		// Latitude and longitude are parsed without removing quotes, so a quoted number throws
		// NumberFormatException.
		double latitude = Double.parseDouble(values[3]);
		this.latitude = Latitude.of(latitude);

		double longitude = Double.parseDouble(values[4]);
		this.longitude = Longitude.of(longitude);
	}
	
	public String toString() {
		return new StringBuilder()
				.append("AstroPilotCsvData(")
				.append("name=").append(this.name)
				.append(" date=").append(this.date)
				.append(" time=").append(this.time)
				.append(" city=").append(this.city)
				.append(" lati=").append(this.latitude)
				.append(" long=").append(this.longitude)
				.append(")")
				.toString();
	}
}
