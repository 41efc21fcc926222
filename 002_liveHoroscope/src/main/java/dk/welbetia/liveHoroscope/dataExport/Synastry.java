/*
 * Compares two charts for one layer by holding each chart's Radix export, the settings used and
 * the aspects found between them. The context-based factory builds both Radix records and takes
 * the ayanamsa and house system from the first context only. It passes aspect finding to
 * SynastryAspectList. As in Radix, the parts are final and filled in place through set, and the
 * writers walk them in a fixed order.
 */
package dk.welbetia.liveHoroscope.dataExport;

import dk.welbetia.liveHoroscope.astro.calc.Angle;
import dk.welbetia.liveHoroscope.astro.context.HoroscopeContext;
import dk.welbetia.liveHoroscope.config.HoroscopeConfig;
import dk.welbetia.liveHoroscope.config.Layer;
import dk.welbetia.liveHoroscope.mapper.json.JsonProperty;

import java.io.PrintStream;
import java.util.Objects;

public class Synastry {

    @JsonProperty(value = "radix1", getMethod = "getRadix1")
    private final Radix radix1 = new Radix();

    @JsonProperty(value = "radix2", getMethod = "getRadix2")
    private final Radix radix2 = new Radix();

    @JsonProperty(value = "config", getMethod = "getConfig")
    private final SynastryConfig config = new SynastryConfig();

    @JsonProperty(value = "aspects", getMethod = "getAspects")
    private final SynastryAspectList aspects = new SynastryAspectList();

    public static Synastry of(Radix radix1, Radix radix2, SynastryConfig config, SynastryAspectList synastryAspectList) {
        Synastry synastry = new Synastry();
        synastry.radix1.set(radix1);
        synastry.radix2.set(radix2);
        synastry.config.set(config);
        synastry.aspects.set(synastryAspectList);
        return synastry;
    }

    /**
     * The same orbis and layer go into both the stored config and the aspect search, so the
     * exported config matches how the aspects were found. The second context's config is not read
     * here.
     */
    public static Synastry of(Angle orbis, Layer layer, HoroscopeContext horoscopeContext1, HoroscopeContext horoscopeContext2) {
        HoroscopeConfig horoscopeConfig1 = horoscopeContext1.getHoroscopeConfig();
        Radix radix1 = Radix.of(layer, horoscopeContext1);
        Radix radix2 = Radix.of(layer, horoscopeContext2);
        SynastryConfig config = SynastryConfig.of(orbis,layer, horoscopeConfig1.getAyanamsa(), horoscopeContext1.getHouseSystem(layer));
        SynastryAspectList synastryAspectList = SynastryAspectList.of(orbis, layer, horoscopeContext1, horoscopeContext2);
        return Synastry.of(radix1, radix2, config, synastryAspectList);
    }

    public Radix getRadix1() { return this.radix1; }

    public Radix getRadix2() { return this.radix2; }

    public SynastryConfig getConfig() { return this.config; }

    public SynastryAspectList getAspects() { return this.aspects; }

    /**
     * Overwrites all four parts from another Synastry through their set methods, so the objects
     * held here keep their identity.
     */
    public void set(Synastry synastry) {
        this.radix1.set(synastry.radix1);
        this.radix2.set(synastry.radix2);
        this.config.set(synastry.config);
        this.aspects.set(synastry.aspects);
    }

    @Override
    public boolean equals(Object o) {
        // radix1 is compared only with radix1, so swapping the two charts gives an unequal record.
        if (o instanceof Synastry) {
            Synastry r = (Synastry) o;
            if (Objects.equals(this.radix1, r.radix1) &&
                Objects.equals(this.radix2, r.radix2) &&
                Objects.equals(this.config, r.config) &&
                Objects.equals(this.aspects, r.aspects)) {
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
        return Objects.hash(this.radix1, this.radix2, this.config, this.aspects);
    }

    /**
     * Works like Radix.toJson: nested parts get indent plus two spaces, and the closing brace sits
     * at the caller's indent with no trailing newline.
     */
    public void toJson(PrintStream ps, String indent) {
        ps.format("{%n%s  \"radix1\" : ", indent);
        this.radix1.toJson(ps, indent+"  ");
        ps.format(",%n%s  \"radix2\" : ", indent);
        this.radix2.toJson(ps, indent+"  ");
        ps.format(",%n%s  \"config\" : ", indent);
        this.config.toJson(ps);
        ps.format(",%n%s  \"aspects\" : ", indent);
        this.aspects.toJson(ps, indent+"  ");
        ps.format("%n%s}", indent);
    }

    /**
     * With prefix S the charts' keys start with S.radix1 and S.radix2, which keeps their identical
     * sub-keys apart.
     */
    public void toCsv(PrintStream ps, String prefix) {
        this.radix1.toCsv(ps, prefix+".radix1");
        this.radix2.toCsv(ps, prefix+".radix2");
        this.config.toCsv(ps, prefix+".config");
        this.aspects.toCsv(ps, prefix+".aspects");
    }

}
