package dk.welbetia.liveHoroscope.util;

import java.util.function.BiConsumer;

/**
 * Represents a function that produces two result values, which is the dual expression 
 * of a {@link java.util.function.Supplier Supplier&lt;T&gt;} and {@link java.util.function.Consumer Consumer&lt;T&gt;}.
 *
 * @param <S> The type of the first argument to the function
 * @param <T> The type of the second argument to the function
 */
public interface BiProducer<S, T> {

  /**
   * Produces results.
   *
   * @param resultConsumer The consumer of the produced results
   */
  void produce(BiConsumer<S, T> resultConsumer);
  
}
