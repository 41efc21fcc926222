/*
 * Enumerates three temporality kinds: RADIX, TRANSIT and SECONDARY.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum TemporalityKind {

   RADIX,
   TRANSIT,
   SECONDARY;

}
