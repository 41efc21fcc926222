/*
 * Holds a sign and an angle within it and formats them for display, JSON and tab-separated CSV;
 * PlanetPosition builds one from each computed zodiac position.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.astro.text.AngleFormatter;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Position {

    @JsonProperty(value = "sign", getMethod = "getSign", setMethod = "setSign")
    private Sign sign;

    @JsonProperty(value = "angle", getMethod = "getAngle", setMethod = "setAngle")
    private Angle angle;

    public static Position of(Sign sign, Angle angle) {
        Position position = new Position();
        position.sign = sign;
        position.angle = angle;
        return position;
    }

    /**
     * Keeps only the zodiac's sign and its signAngle wrapped in an Angle; nothing else from the
     * Zodiac is stored.
     */
    public static Position of(Zodiac zodiac) {
        Position position = new Position();
        position.sign = zodiac.sign;
        position.angle = Angle.of(zodiac.signAngle);
        return position;
    }

    public Sign getSign() { return this.sign; }
    public void setSign(Sign sign) { this.sign = sign; }
    public Angle getAngle() { return this.angle; }

    public void setAngle(Angle angle) { this.angle = angle; }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Position) {
            Position p = (Position) o;
            if (Objects.equals(this.sign, p.sign) &&
                Objects.equals(this.angle, p.angle)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.sign, this.angle);
    }

    /**
     * %3.3s pads or truncates the lowercase sign name to exactly three characters, so CAPRICORN
     * prints as cap after the formatted angle. A null sign throws NullPointerException, which also
     * breaks toCsv.
     */
    @Override
    public String toString() {
        return String.format("%s %3.3s", AngleFormatter.ZODIAC_DD_MM_SS.format(angle), sign.name().toLowerCase());
    }

    /**
     * Unlike toString, this writes the sign's full enum constant name, such as CAPRICORN.
     */
    public void toJson(PrintStream ps) {
        ps.format("{ \"sign\" : \"%s\", \"angle\" : \"%s\"}",
            sign.name(),
            AngleFormatter.ZODIAC_DD_MM_SS.format(this.angle));
    }

    /**
     * Writes the combined text under the bare prefix, then the sign and the angle separately under
     * prefix.sign and prefix.angle.
     */
    public void toCsv(PrintStream ps,  String prefix) {
        ps.format("%s\t%s%n", prefix, this.toString());
        ps.format("%s\t%s%n", prefix + ".sign", sign.name());
        ps.format("%s\t%s%n", prefix + ".angle", AngleFormatter.ZODIAC_DD_MM_SS.format(angle));
    }

    public static void main(String[] args) {
        Position position = Position.of(Zodiac.of(Sign.CAPRICORN, 6.9054166666666665));
        System.out.format("%s%n", position);
    }

}
