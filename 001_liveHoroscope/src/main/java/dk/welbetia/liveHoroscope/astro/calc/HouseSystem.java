/*
 * Maps each supported house system to the single-character code used by swisseph and to a display
 * name. Lookup by display name goes through get.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum HouseSystem {
    PLACIDUS('p', "Placidus"),

    KOCH('K', "Koch"),
    
    PORPHYRIUS('O', "Porphyrius"),
    
    REGIOMONTANUS('R', "Regiomontanus"),
    
    CAMPANUS('C', "Campanus"),
    
    EQUAL('E', "Equal"),
    
    VEHLOW('V', "Vehlow"),
    
    WHOLE_SIGN('W', "Tegnhuse"),
    
    AXIAL('X', "Axial"),
    
    HORIZONTAL('H', "Horizontal"),
    
    TOPOCENTRIC('T', "Topocentric"),
    
    ALBACITUS('B', "Albacitus"),
    MORINUS('M', "Morinus"),
    
    KRUSINSKI_PISA('U', "Krusinski-Pisa"),
    ;
    
    public final String name;
    public final char swe_hsys;
    public final int swe_length;
    
    private HouseSystem(char swe_hsys, String name) {
        this.name = name;
        this.swe_hsys = swe_hsys;
        // The value is 37 for code 'G' and 13 otherwise; no constant here uses 'G', so each gets
        // 13.
        swe_length = swe_hsys == 'G' ? 37 : 13;
    }
    
    /**
     * Matches the display name exactly and case-sensitively, not the constant name, so
     * get("Tegnhuse") finds WHOLE_SIGN. Returns null when nothing matches, which callers must
     * handle.
     */
    public static HouseSystem get( String name ) {
        for (HouseSystem houseSystem : HouseSystem.values()) {
            if( houseSystem.name.equals(name) ) {
                return houseSystem;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return name;
    }

}
