/*
 * Immutable value pairing a prediction name with a local date-time, both required to be non-null.
 * Every factory and "with" method goes through the private constructor, so that check holds for
 * each instance. The JSON annotations tie each field to its getter and to the matching parameter
 * of of(), which is how instances are read back. The "with" methods return the same instance when
 * nothing changes, otherwise a new copy.
 */
package dk.welbetia.liveHoroscope.astro.model.data;

import dk.welbetia.liveHoroscope.mapper.json.JsonParam;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * Prognose data: navn og tidspunkt (lokal tid i radix-tidszonen) for en prognose.
 */
public class PredictionData {

	@JsonProperty(value = "predictionName", getMethod = "getPredictionName")
	private final String predictionName;

	@JsonProperty(value = "predictionTime", getMethod = "getPredictionTime")
	private final LocalDateTime predictionTime;

	private PredictionData(String predictionName, LocalDateTime predictionTime) {
		// Null checks live here so now(), of() and both "with" methods all reject a missing value
		// with IllegalArgumentException, e.g. withPredictionName(null) throws.
		if (predictionName == null) {
			throw new IllegalArgumentException("Missing predictionName");
		}
		if (predictionTime == null) {
			throw new IllegalArgumentException("Missing predictionTime");
		}
		this.predictionName = predictionName;
		this.predictionTime = predictionTime;
	}

	/**
	 * Prognose data for det aktuelle tidspunkt (hele sekunder).
	 * @param predictionName Navn på prognosen
	 * @return prognose data
	 */
	public static PredictionData now(String predictionName) {
		// Truncation drops the fraction of a second, e.g. 12:30:15.734 becomes 12:30:15, so the
		// stored time has whole seconds only.
		return of(predictionName, LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
	}

	public static PredictionData of(
			@JsonParam("predictionName") String predictionName,
			@JsonParam("predictionTime") LocalDateTime predictionTime) {
		return new PredictionData(predictionName, predictionTime);
	}

	public String getPredictionName() { return this.predictionName; }
	public LocalDateTime getPredictionTime() { return this.predictionTime; }

	public PredictionData withPredictionName(String predictionName) {
		// An equal value returns this rather than a copy, so an unchanged object keeps its
		// identity.
		if (Objects.equals(predictionName, this.predictionName)) {
			return this;
		}
		return new PredictionData(predictionName, this.predictionTime);
	}

	public PredictionData withLocalDateTime(LocalDateTime predictionTime) {
		if (Objects.equals(predictionTime, this.predictionTime)) {
			return this;
		}
		return new PredictionData(this.predictionName, predictionTime);
	}


//------------------------------------------------------------------------------------------
//	Object
//------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object o) {
		if (o instanceof PredictionData) {
			PredictionData d = (PredictionData) o;
			return Objects.equals(this.predictionName, d.predictionName)
					&& Objects.equals(this.predictionTime, d.predictionTime);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Summing both field hashes stays consistent with equals, which compares exactly these two
		// fields.
		int code = Objects.hashCode(this.predictionName);
		code += Objects.hashCode(this.predictionTime);
		return code;
	}

	@Override
	public String toString() {
		return String.format("PredictionData[%s, %s]", this.predictionName, this.predictionTime);
	}

}
