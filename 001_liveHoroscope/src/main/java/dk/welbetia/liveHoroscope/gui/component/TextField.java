package dk.welbetia.liveHoroscope.gui.component;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** <p>Fancy text field for use in dialogs.

    <ul><li>Accepts text input
	<li>Has background colour
		<ul><li>white when content is valid<li>red when content is invalid<li>gray when content is incomplete
		<li>yellow when content is filled in automatically
		</ul></ul> */
public abstract class TextField extends JTextField {

   /**
    * The background colour follows the ContentKind. Subclasses decide validity in validateContent.
    */
   private static final long serialVersionUID = 1L;

   /* ===============
    * = Static data =
    * =============== */

   private final static Color validFillColor = Color.decode("0xffffff");
   private final static Color errorFillColor = Color.decode("0xffaaaa");
   private final static Color incompleteFillColor = Color.decode("0xcccccc");
   private final static Color autoFillColor = Color.decode("0xffffaa");

   /* ==============
    * = Data Model =
    * ============== */

   private ContentKind contentKind;
   private List<ValidationListener> listeners;

   /* ================================================
    * = Constructors and implementing abstract class =
    * ================================================ */

   /** Creates the text field and validates its content on every text change. */
   public TextField(String text, int columns, ContentKind initialContentKind) {
      super(text, columns);
      // The initial kind is set before the document listener exists, so setting it triggers no
      // validation.
      setContentKind(initialContentKind);
      // Every insert, removal or attribute change runs validateContent, including programmatic
      // setText calls.
      getDocument().addDocumentListener(new DocumentListener() {
         public void removeUpdate(DocumentEvent ev) {
	    validateContent();
	 }

         public void insertUpdate(DocumentEvent ev) {
	    validateContent();
	 }

         public void changedUpdate(DocumentEvent ev) {
	    validateContent();
	 }
      });
   }

   /** Returns true when the current content is valid. */
   public abstract boolean isValidContent();

   /** Called whenever the text changes to validate the content. */
   protected abstract void validateContent();

   public void addValidationListener(ValidationListener validationListener) {
      // The list is created lazily on the first add.
      if (listeners == null)
	 listeners = new ArrayList<ValidationListener>();
      listeners.add(validationListener);
   }

   public void removeValidationListener(ValidationListener validationListener) {
      // Removing before any add creates an empty list, so the call is harmless.
      if (listeners == null) {
	 listeners = new ArrayList<ValidationListener>();
      }
      listeners.remove(validationListener);
   }

   protected void fireValidationPerformed(ValidationEvent e) {
      // With no listeners ever added, firing does nothing.
      if (listeners != null) {
	 for (ValidationListener listener : listeners)
	    listener.validationPerformed(e);
      }
   }

   public void setContentKind(ContentKind contentKind) {
      // A null kind makes the switch throw NullPointerException.
      switch (contentKind) {
       case errorContent:
	 setBackground(errorFillColor);
	 break;
       case incompleteContent:
	 setBackground(incompleteFillColor);
	 break;
       case automaticContent:
	 setBackground(autoFillColor);
	 setToolTipText("Udfyldes automatisk");
	 // Only the automatic kind changes the tooltip and editability. Switching to another kind
	 // later does not restore either.
	 setEditable(false);
         break;
       // The valid kind and any kind not listed above get the white background.
       default:
	 setBackground(validFillColor);
      }
      this.contentKind = contentKind;
   }

   public ContentKind getContentKind() {
      return contentKind;
   }

}
