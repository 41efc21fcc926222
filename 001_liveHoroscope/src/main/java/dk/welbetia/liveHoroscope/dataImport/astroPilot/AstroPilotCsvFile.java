/*
 * Reads a UTF-8 text file in the constructor, turning each line that does not start with "NAME"
 * into an AstroPilotCsvData kept in file order, then offers indexed access through size and get.
 * One line that fails to parse aborts the whole load with that line's exception.
 */
package dk.welbetia.liveHoroscope.dataImport.astroPilot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AstroPilotCsvFile {

	private final List<AstroPilotCsvData> astroPilotDataList = new ArrayList<>();
	
	public final File file;
	
	public AstroPilotCsvFile(File file) throws IOException {
		this.file = file;
		BufferedReader lineReader 
			= new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line; (line = lineReader.readLine()) != null;) {
				if (!line.startsWith("NAME")) {
					astroPilotDataList.add(new AstroPilotCsvData(line));
				}
			}
		}
		finally {
			// Closing in finally also releases the file when a line fails to parse.
			lineReader.close();
		}
	}
	
	public int size() {
		return astroPilotDataList.size();
	}
	
	public AstroPilotCsvData get(int index) {
		return astroPilotDataList.get(index);
	}
}
