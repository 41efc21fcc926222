/*
 * Three ways of determining aspects, each carrying a Danish display title that toString returns.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum AspectSystem {
    
    ANGULAR ("Grad aspekt"),
    RAY ("Stråle triangel"),
    SIGN ("Tegn aspekt")    
    ;

    public final String title;
    
    private AspectSystem(String title) {
        this.title = title;
    }
    
    @Override
    public String toString() {
        return title;
    }

}
