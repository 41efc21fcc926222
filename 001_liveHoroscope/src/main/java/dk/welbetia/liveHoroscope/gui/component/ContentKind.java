package dk.welbetia.liveHoroscope.gui.component;

/**
 * Kinds of content for a component like e.g. TextField. For example, various
 * colors can be used to visualize the content as wrong, incomplete, automatic etc.
 * Can be used to adjust colors of controls and other visualization objects.
 */
public enum ContentKind {
  validContent,
  errorContent,
  incompleteContent,
  /**
   * AgeTextField passes this kind for its computed text.
   */
  automaticContent,
}
