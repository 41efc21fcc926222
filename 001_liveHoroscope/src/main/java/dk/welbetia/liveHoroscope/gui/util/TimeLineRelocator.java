/*
 * Spreads positions on a line so that objects placed at them stay at least minDistance apart,
 * while each stays near its own position. Objects are kept sorted by position in four parallel
 * lists. Each add inserts into all four lists at the same index, merges overlapping neighbours
 * into a group and respaces the group evenly around the centre of its original span, repeating
 * until no group grows. Callers read each object's original and relocated position by the same
 * sorted index.
 */
package dk.welbetia.liveHoroscope.gui.util;

import java.util.ArrayList;
import java.util.List;

public class TimeLineRelocator<T> {

  private final double minDistance;
  private final double minPosition;
  private final double maxPosition;
  private List<T> objects = new ArrayList<T>();
  private List<Double> positions = new ArrayList<Double>();
  private List<Double> relocations = new ArrayList<Double>();
  /**
   * Identity tokens: neighbours that share the same token object form one group, which is respaced
   * together.
   */
  private List<Object> groups = new ArrayList<Object>();

  public TimeLineRelocator(double minDistance) {
    // Without explicit bounds, relocated positions are effectively never clamped.
    this(minDistance, -Double.MAX_VALUE, Double.MAX_VALUE);
  }

  public TimeLineRelocator(double minDistance, double minPosition, double maxPosition) {
    if (minDistance <= 0)
      throw new IllegalArgumentException("Negative min distance.");
    if (minPosition >= maxPosition)
      throw new IllegalArgumentException("Illegal min and max positions.");
    this.minDistance = minDistance;
    this.minPosition = minPosition;
    this.maxPosition = maxPosition;
  }

  public void addObject(T object, double position) {
    int index = 0;
    // Inserts after any equal positions, so ties keep their insertion order.
    while (index < objects.size() && position >= positions.get(index)) {
      index++;
    }
    objects.add(index, object);
    positions.add(index, position);
    relocations.add(index, position);
    groups.add(index, new Object());
    // Respacing a group can push it into its next neighbour, so readjust runs again until it
    // merges nothing more.
    while (readjust(index)) {
    }
  }

  public int size() {
    return objects.size();
  }

  public T getEvent(int i) {
    return objects.get(i);
  }

  public double position(int i) {
    return positions.get(i);
  }

  public double relocation(int i) {
    return relocations.get(i);
  }

  private boolean readjust(int index) {
    boolean adjusted = false;
    Object group = groups.get(index);
    int minIndex = index;
    int maxIndex = index;
    //
    // Check overlapping backwards
    //
    for (int i = index - 1; i >= 0; i--) {
      // Neighbours already in the group are walked through even without overlap. Any other
      // neighbour joins only when its relocation is closer than minDistance to the adjacent one.
      if (groups.get(i) != group && !overlapping(i, i + 1)) {
        break;
      }
      minIndex = i;
      if (groups.get(i) != group) {
        adjusted = true;
        groups.set(i, group);
      }
    }
    //
    // Check overlapping forwards
    //
    for (int i = index + 1; i < objects.size(); i++) {
      if (groups.get(i) != group && !overlapping(i - 1, i)) {
        break;
      }
      maxIndex = i;
      if (groups.get(i) != group) {
        adjusted = true;
        groups.set(i, group);
      }
    }
    //
    // Readjust
    //
    if (adjusted) {
      int intervalCount = maxIndex - minIndex;
      double startPosition = positions.get(minIndex);
      double endPosition = positions.get(maxIndex);
      double centerPosition = (startPosition + endPosition) / 2;
      // Example with minDistance 10: original positions 0 and 4 give intervalCount 1 and centre 2.
      // The start is 2 - 5 = -3 and the end is 7, so the relocations become -3 and 7.
      double relocateStartPosition = centerPosition - minDistance * intervalCount / 2;
      if (relocateStartPosition < minPosition) {
        relocateStartPosition = minPosition;
      }
      double relocateEndPosition = relocateStartPosition + intervalCount * minDistance;
      // Clamping the start shifts the whole group right. Clamping the end instead shrinks the
      // spacing below minDistance.
      if (relocateEndPosition > maxPosition) {
        relocateEndPosition = maxPosition;
      }
      double distance = (relocateEndPosition - relocateStartPosition) / intervalCount;
      for (int i = 0; i <= intervalCount; i++) {
        relocations.set(i + minIndex, relocateStartPosition + i * distance);
      }
    }
    return adjusted;
  }

  private boolean overlapping(int i, int j) {
    if (i > j) {
      int k = i;
      i = j;
      j = k;
    }
    if (relocations.get(i) + minDistance > relocations.get(j)) {
      return true;
    } else {
      return false;
    }
  }

  protected void out(String format, Object... args) {
    System.out.println(new StringBuilder().append(getClass().getName()).append(": ").append(String.format(format, args)).toString());
  }

}
