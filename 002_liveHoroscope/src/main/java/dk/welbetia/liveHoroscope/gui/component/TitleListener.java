/*
 * Single-method callback that receives a component's title string.
 */
package dk.welbetia.liveHoroscope.gui.component;

public interface TitleListener 
{
  void titleChanged(String title);
}
