package dk.welbetia.liveHoroscope.astro.model.house;

/**
 * The two main axes of the horoscope: the horizon AC/DC and the meridian MC/IC.
 */
public enum Axis {
  /** Ascendant/Descendant axis, the position is the Ascendant */
  ACDC,
  /** Medium Coeli/Imum Coeli axis, the position is the Medium Coeli */
  MCIC
  ;

  /** The Ascendant: same as ACDC */
  public static final Axis AC = ACDC;
  /** The Medium Coeli: same as MCIC */
  public static final Axis MC = MCIC;
}
