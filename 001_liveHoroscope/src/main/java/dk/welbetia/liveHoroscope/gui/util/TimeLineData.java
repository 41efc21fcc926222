/*
 * Mutable holder for what a timeline shows: a start date, an end date, and the aspects and events
 * added to it. The getters return the same lists that the add methods fill, so a change made
 * through either one is seen by everyone holding this object.
 */
package dk.welbetia.liveHoroscope.gui.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class TimeLineData {

  public LocalDate startDate;
  public LocalDate endDate;
  public final List<TimeLineAspect> timeLineAspects = new ArrayList<TimeLineAspect>();
  public final List<TimeLineEvent> timeLineEvents = new ArrayList<TimeLineEvent>();

  public LocalDate getStartDate() {
    return startDate;
  }

  public void setStartDate(LocalDate startDate) {
    this.startDate = startDate;
  }

  public LocalDate getEndDate() {
    return endDate;
  }

  public void setEndDate(LocalDate endDate) {
    this.endDate = endDate;
  }

  public List<TimeLineAspect> getTimeLineAspects() {
    return timeLineAspects;
  }

  public void addTimeLineAspect(TimeLineAspect timeLineAspect) {
    timeLineAspects.add(timeLineAspect);
  }

  public List<TimeLineEvent> getTimeLineEvents() {
    return timeLineEvents;
  }

  public void addTimeLineEvent(TimeLineEvent timeLineEvent) {
    timeLineEvents.add(timeLineEvent);
  }

  @Override
  public String toString() {
    // The lists are left out of the text and shown only as an ellipsis.
    return String.format("TimeLineData(startDate=%s, endDate=%s, ...)", startDate, endDate);
  }

}
