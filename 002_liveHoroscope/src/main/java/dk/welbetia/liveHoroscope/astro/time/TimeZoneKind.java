package dk.welbetia.liveHoroscope.astro.time;

/**
 * The different kinds of time zones that can be used when handling/converting date+time values in this program.
 */
public enum TimeZoneKind {
    /** Local mean time at a place having the given longitude east of Greenwich
     * LMT zone id is given as: "LMT(+LL)", where LL is the longitude east of Greenwich
     * Example: "LMT(-12:30)" is local mean time at 12°30' W.
     */
    LMT_TIME_ZONE,
    /** Time zone as an offset relative to UTC without any daylight saving time (DST) effects
     * Example: "+02" for Central European Summer Time (CEST).
     */
    OFFSET_TIME_ZONE,
    /** Time zone based on region with daylight saving time (DST) effects
     * Example: "Europe/Copenhagen"
     */
    TZ_TIME_ZONE
}
