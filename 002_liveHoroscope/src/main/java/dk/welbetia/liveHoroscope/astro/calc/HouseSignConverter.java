package dk.welbetia.liveHoroscope.astro.calc;

import dk.welbetia.liveHoroscope.astro.model.house.House;
import dk.welbetia.liveHoroscope.astro.model.sign.Sign;
import dk.welbetia.liveHoroscope.config.Layer;

import java.util.function.Function;

/**
 * Converts between House/Sign for a given Ascendent Sign and Layer.
 */
public class HouseSignConverter {

  private final Sign acSign;
  private final Layer layer;
  /** Sign for Ascendent */
  public final Sign house1Sign;
  /** Function to convert from House to Sign */
  public final Function<House, Sign> houseToSign;
  /** Function to convert from Sign to House */
  public final Function<Sign, House> signToHouse;
  /** Function to convert from House Sign to Sign */
  public final Function<Sign, Sign> houseSignToSign;
  /** Function to convert from Sign to House Sign */
  public final Function<Sign, Sign> signToHouseSign;

  /**
   * Initializes the house/sign converter for a given Ascendent sign and Layer.
   * @param acSign Ascendent sign
   * @param layer Layer (PERSONHOUSE, SOULHOUSE or SPIRITHOUSE)
   */
  public HouseSignConverter(Sign acSign, Layer layer) {
    if (acSign == null)
      throw new IllegalArgumentException("Missing acSign: " + acSign);
    if (layer == null)
      throw new IllegalArgumentException("Missing layer: " + layer);
    this.acSign = acSign;
    this.layer = layer;
    // SOULHOUSE starts House 1 one sign before the Ascendant and SPIRITHOUSE two signs before it.
    // With an ordinal-0 Ascendant they give 11 and 10.
    final int house1SignIndex;
    switch (layer) {
    case PERSONHOUSE:
      house1SignIndex = acSign.ordinal();
      break;
    case SOULHOUSE:
      house1SignIndex = (acSign.ordinal() + 11) % 12;
      break;
    case SPIRITHOUSE:
      house1SignIndex = (acSign.ordinal() + 10) % 12;
      break;
    default:
      throw new IllegalArgumentException("Illegal layer: " + layer);
    }
    // Indexing with % 12 requires Sign and House to have at least 12 constants each.
    this.house1Sign = Sign.values()[house1SignIndex % 12];
    this.houseToSign = house -> Sign.values()[(house1SignIndex + house.ordinal() + 12) % 12];
    // Adding 12 keeps the difference non-negative, because Java's % keeps the dividend's sign.
    // Sign 1 with house1 index 3 gives (1-3+12)%12 = 10.
    this.signToHouse = sign -> House.values()[(sign.ordinal() - house1SignIndex + 12) % 12];
    // Rotates a house-relative sign forward by the House 1 offset. signToHouseSign below undoes
    // it.
    this.houseSignToSign = houseSign -> Sign.values()[(houseSign.ordinal() + house1SignIndex) % 12];
    this.signToHouseSign = sign -> Sign.values()[(sign.ordinal() - house1SignIndex + 12) % 12];
  }

  /** @return Ascendent Sign */
  public Sign getAcSign() {
    return acSign;
  }

  /** @return Layer */
  public Layer getLayer() {
    return layer;
  }

  @Override
  public String toString() {
    return String.format("HouseSignConverter(%s)", house1Sign);
  }

}
