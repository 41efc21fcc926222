/*
 * Turns one computed zodiac position and its house into an exportable record of sign position,
 * direction of motion and house. The record can be written as a one-line JSON object or as
 * tab-separated CSV lines. The factory derives the movement from the zodiac's angular velocity and
 * passes the sign and angle to Position. Both writers expect all three fields to be set.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Ayanamsa;
import dk.welbetia.liveHoroscope.astro.calc.Centricity;
import dk.welbetia.liveHoroscope.astro.calc.HouseSystem;
import dk.welbetia.liveHoroscope.astro.calc.Planet;
import dk.welbetia.liveHoroscope.astro.calc.Zodiac;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.ForecastData;
import dk.welbetia.liveHoroscope.astro.model.data.RadixData;
import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.gui.document.Document;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.File;
import java.io.PrintStream;
import java.util.Objects;

public class PlanetPosition {

    @JsonProperty(value = "position", getMethod = "getPosition", setMethod = "setPosition")
    private Position position;

    @JsonProperty(value = "movement", getMethod = "getMovement", setMethod = "setMovement")
    private Movement movement;

    @JsonProperty(value = "house", getMethod = "getHouse", setMethod = "setHouse")
    private House house;

    /**
     * Velocity is tested in order: exact zero, then near-zero magnitude, then sign. A velocity of
     * -0.5 fails the first two tests and is negative, so it gives RETROGRADE. A velocity of 1e-8
     * is non-zero but below the threshold, so it gives STATIONARY. The house is stored as given
     * and is not checked against the position.
     */
    public static PlanetPosition of(Zodiac zodiac, House house) {
        PlanetPosition planetPosition = new PlanetPosition();
        planetPosition.position = Position.of(zodiac);
        // a velocity of exactly zero counts as direct; a tiny non-zero velocity as stationary
        planetPosition.movement
            = zodiac.angularVelocity == 0d
            ? Movement.DIRECT
            : Math.abs(zodiac.angularVelocity) < 2.7777777777777776e-07
            ? Movement.STATIONARY
            : zodiac.angularVelocity > 0d
            ? Movement.DIRECT
            : Movement.RETROGRADE;
        planetPosition.house = house;
        return planetPosition;
    }

    public House getHouse() { return this.house; }
    public void setHouse(House house) { this.house = house;}
    public Position getPosition() { return this.position; }
    public void setPosition(Position position) { this.position = position; }
    public void setMovement(Movement movement) { this.movement = movement; }
    public Movement getMovement() { return this.movement; }

    @Override
    public boolean equals(Object o) {
        // Null fields match null, and a null or foreign argument yields false.
        if (o instanceof PlanetPosition) {
            PlanetPosition p = (PlanetPosition) o;
            if (Objects.equals(this.position, p.position) &&
                Objects.equals(this.movement, p.movement) &&
                Objects.equals(this.house, p.house)) {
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
        return Objects.hash(this.position, this.movement, this.house);
    }

    /**
     * The position is written through Position.toString as one string, not as a nested object, and
     * the house as its number alone. A null movement or house throws NullPointerException, and no
     * newline follows the brace.
     */
    public void toJson(PrintStream ps) {
        ps.format("{ \"position\" : \"%s\", \"movement\" : \"%s\", \"house\" : \"%s\"}",
            position,
            movement.name(),
            house.number);
    }

    /**
     * With prefix SUN this writes SUN.position, SUN.position.sign and SUN.position.angle through
     * Position, then SUN.movement and SUN.house, each as a key, a tab and a value.
     */
    public void toCsv(PrintStream ps, String prefix) {
        this.position.toCsv(ps, prefix+".position");
        ps.format("%s\t%s%n", prefix+".movement", movement.name());
        ps.format("%s\t%s%n", prefix+".house", house.number);
    }

    /**
     * Builds a context from the default config, a radix file and a forecast for the current
     * moment. It takes the Sun's geocentric position under the configured ayanamsa and finds its
     * house in the person layer's house map. Any exception is printed, not rethrown.
     */
    public static void main(String[] args) {
        File file = new File("/home/jdoe/Horoskoper/Jane Doe.radixData");
        try {
            HoroscopeConfig horoscopeConfig = HoroscopeConfig.defaultConfig();
            RadixData radixData = RadixData.ofRadixDataFile(file);
            ForecastData forecastData = ForecastData.now("Hvad sker der nu?");
            HoroscopeContext horoscopeContext = HoroscopeContext.of(
                Document.of(horoscopeConfig),
                Document.of(radixData),
                Document.of(forecastData));
            Layer layer = Layer.PERSON;
            Planet planet = Planet.SUN;
            Ayanamsa ayanamsa = horoscopeConfig.getAyanamsa();
            HouseSystem houseSystem = horoscopeContext.getHouseSystem(layer);

            Zodiac zodiac = horoscopeContext
                .getRadixCalculator()
                .getPlanet(ayanamsa, Centricity.GEOCENTRIC, planet);

            House house = horoscopeContext
                .getRadixCalculator()
                .getHouseMap(ayanamsa, houseSystem)
                .findHouseAt(zodiac);

            PlanetPosition planetPosition = PlanetPosition.of(zodiac, house);
            planetPosition.toCsv(System.out, "SUN");
            System.out.format("%n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
