/*
 * Calls the supplier only on the first get and returns the stored value afterwards. Optional.of
 * rejects null, so the supplier must not return null.
 */
package dk.welbetia.liveHoroscope.util;

import java.util.Optional;
import java.util.function.Supplier;

public class Memory<T> {
  private Supplier<T> supplier;
  private Optional<T> value;
  
  public Memory(Supplier<T> supplier) {
    this.supplier = supplier;
    this.value = Optional.empty();
  }
  
  public T get() {
    return value.orElseGet(() -> {
      value = Optional.of(supplier.get());
      return value.get();
    });
  }
}
