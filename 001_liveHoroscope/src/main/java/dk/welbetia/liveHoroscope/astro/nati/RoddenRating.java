package dk.welbetia.liveHoroscope.astro.nati;

/**
 * Reliability grades for recorded birth data, from attested (AA) down to no date (XX).
 */
public enum RoddenRating {
	/**
	 * Troværdig, attesteret.
	 */
	AA("troværdig, attesteret"),
	
	/**
	 * Troværdig, oplyst af nær familie.
	 */
	A("troværdig, nær familie"),
	
	/**
	 * Troværdig, fra biografi.
	 */
	B("troværdig, bibliografi"),
	
	/**
	 * Tvivlsom på grund af ukendt kilde.
	 */
	C("tvivlsom, ukendt kilde"),
	
	/**
	 * Utroværdig, modstridende kilder.
	 */
	DD("utroværdig, modstrid"),
	
	/**
	 * Ingen fødselstid 
	 */
	X("intet tidspunkt"),
	
	/** 
	 * Ingen fødselsdato
	 */
	XX("ingen dato");
	
	
	/**
	 * Short Danish label for display.
	 */
	public final String description;
	
	
	private RoddenRating(String text) {
		this.description = text;
	} 
	
	
}
