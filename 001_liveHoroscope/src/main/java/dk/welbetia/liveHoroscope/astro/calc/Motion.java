/*
 * Classifies an angular velocity as direct or retrograde motion, with two stationary states each
 * carrying an arrow and a short text code.
 */
package dk.welbetia.liveHoroscope.astro.calc;

public enum Motion {
    direct("→", "D"),
    retrograde("←", "R"),
    stationaryGoingDirect("↪", "RD"),
    stationaryGoingRetrograde("↩", "DR");
    
    public final String arrow;
    public final String text;

    private Motion(String arrow, String text) {
        this.arrow = arrow;
        this.text = text;
    }
    
    @Override
    public String toString() {
        return this.text;
    }

    public static Motion of(double angularVelocity) {
        // Zero velocity yields null, so callers must handle it; the stationary values are never
        // returned here.
        return (angularVelocity > 0 ? Motion.direct : (angularVelocity < 0 ? Motion.retrograde : null));
    }

    public boolean isStationary() {
        return (this == Motion.stationaryGoingDirect || this == Motion.stationaryGoingRetrograde);
    }
}
