/*
 * Categories of recorded subject, from persons and animals to nations and events, each carrying a
 * Danish display label in text.
 */
package dk.welbetia.liveHoroscope.astro.nati;

public enum NatiKind {
	
	male 			("Mand"),
	female 			("Kvinde"),
	human			("Person"),
	amimal			("Dyr"),
	pet				("Kæledyr"),
	nation			("Land"),
	company			("Virksomhed"),
	organization	("Organisation"),
	event			("Begivenhed"),
	other			("Andet");
	
	
	public final String text;
	
	private NatiKind(String text) {
		this.text = text;
	}
	
}
