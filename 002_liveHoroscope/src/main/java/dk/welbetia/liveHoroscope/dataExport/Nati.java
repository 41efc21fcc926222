/*
 * Describes a chart subject by name, kind, place and time, exportable as JSON or CSV.
 * of(RadixData) pulls these from the radix data and its AstroPlaceTime, turning the azdt value
 * into an OffsetDateTime, and then delegates to the four-argument of. The Place field is final and
 * owned by this object, so both of and set copy into it through Place.set instead of sharing the
 * caller's instance. equals and hashCode cover all four fields, including the nested Place.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.nati.NatiKind;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.File;
import java.io.PrintStream;
import java.time.OffsetDateTime;
import java.util.Objects;

public class Nati {
	public static Nati of(String name, NatiKind kind, Place place, OffsetDateTime time) {
		Nati nati = new Nati();
		nati.name = name;
		nati.kind = kind;
		nati.place.set(place);
		nati.time = time;
		return nati;
	}

	public static Nati of(RadixData radixData) {
		String name = radixData.getName();
		NatiKind kind = radixData.getKind();
		Place place = Place.of(radixData.getAstroPlaceTime());
		OffsetDateTime time = radixData.getAstroPlaceTime().getAzdt().toOffsetDateTime();
		return Nati.of(name, kind, place, time);
	}
	
	@JsonProperty(
			value = "name",
			getMethod = "getName",
			setMethod = "setName"
			)
	private String name;

	@JsonProperty(
			value = "kind",
			getMethod = "getKind",
			setMethod = "setKind"
			)
	private NatiKind kind;

	@JsonProperty(
			value = "place",
			getMethod = "getPlace",
			setMethod = "setPlace"
			)
	private final Place place = new Place();

	@JsonProperty(
			value = "time",
			getMethod = "getTime",
			setMethod = "setTime"
			)
	private OffsetDateTime time;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public NatiKind getKind() {
		return kind;
	}
	
	public void setKind(NatiKind kind) {
		this.kind = kind;
	}

	public Place getPlace() {
		return place;
	}
	
	public OffsetDateTime getTime() {
		return time;
	}

	public void set(Nati nati) {
		this.name = nati.name;
		this.kind = nati.kind;
		this.place.set(nati.place);
		this.time = nati.time;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Nati) {
			Nati n = (Nati)o;
			if (Objects.equals(this.name, n.name) &&
				Objects.equals(this.kind, n.kind) &&
				Objects.equals(this.place, n.place) &&
				Objects.equals(this.time, n.time)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(
				name, kind, place, time
				);
	}

	/**
	 * Lays out one key per line under the given indent, but the place value comes from
	 * Place.toJson on a single line. Both toJson and toCsv call kind.name(), so kind must be set
	 * first.
	 */
	public void toJson(PrintStream ps, String indent) {
		ps.format(
				"{%n%s  \"name\" : \"%s\",%n%s  \"kind\" : \"%s\",%n%s  \"place\" : ",
				indent, name,
				indent, kind.name(),
				indent
				);
		place.toJson(ps);
		ps.format(",%n%s  \"time\" : \"%s\"", indent, time);
		ps.format("%n%s}", indent);
	}
	
	public void toCsv(PrintStream ps, String prefix) {
		ps.format("%s\t%s%n", prefix + ".name", this.name);
		ps.format("%s\t%s%n", prefix + ".kind", this.kind.name());
		place.toCsv(ps, prefix + ".place");
		ps.format("%s\t%s%n", prefix + ".time", this.time);
		// After the full timestamp, the same moment is split into local date, local time and UTC
		// offset rows: the prefix "nati" yields nati.time, nati.time.date, nati.time.time and
		// nati.time.zone.
		ps.format("%s\t%s%n", prefix + ".time.date", this.time.toLocalDate());
		ps.format("%s\t%s%n", prefix + ".time.time", this.time.toLocalTime());
		ps.format("%s\t%s%n", prefix + ".time.zone", this.time.getOffset());
	}

	public static void main(String[] args) {
		File file = new File("/home/example/Horoskoper/Jane Example.radixData");
		// Any failure while reading the radix file or building the Nati is printed as a stack
		// trace, not propagated.
		try {
			RadixData radixData = RadixData.ofRadixDataFile(file);
			Nati nati = Nati.of(radixData);
			nati.toCsv(System.out, "nati");
			System.out.format("%n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
