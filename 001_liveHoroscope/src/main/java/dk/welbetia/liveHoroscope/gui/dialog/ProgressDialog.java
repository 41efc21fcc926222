package dk.welbetia.liveHoroscope.gui.dialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Show a modal progress dialog with a linear bar representation
 * of the progress, a percentache text and a cancel button.
 * The dialog will iterate over the items in a given collection of
 * items. A title function can create a progress message from
 * the current item in the iteration. A consumer is called with
 * the next item as argument. A progress calculation will be printed
 * in percent both as text and with a progress bar. 
 *
 */
public class ProgressDialog extends JDialog  {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until showProgress, so the bar's range is 0 to 0 at construction.
	 */
	private int maxValue;
    private int value = 0;
	private boolean cancelled = false;
    
    private JProgressBar progressBar;
    private final JLabel progressPercent;
    private final JLabel progressMessage;
    private final JButton progressCancel;

    public ProgressDialog(String title) {    	
    	// Place in screen middle.
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	// Places the dialog's top-left corner, not its centre, at the screen middle.
    	this.setLocation(screenSize.width / 2, screenSize.height / 2);

    	setTitle(title);
    	setModal(true);
    	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    	
    	progressBar = new JProgressBar(0, this.maxValue);
    	
    	progressPercent = new JLabel("0%");
    	
    	progressMessage = new JLabel("Started");
    	
    	setLayout(new BoxLayout(getContentPane(), BoxLayout.PAGE_AXIS));
    	
    	progressCancel = new JButton("Afbryd");
        progressCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ProgressDialog.this.cancelled = true;
			}
        });

        add(progressMessage);
        add(progressPercent);
        add(progressBar);
        add(progressCancel);
        
        pack();
    }
    
    public <T> void showProgress(
    		Collection<T> collection, Function<T,String> title, Consumer<T> consumer
	    ) {
		this.value = 0;
		this.maxValue = collection.size();

		this.progressBar.setMinimum(0);
		this.progressBar.setMaximum(this.maxValue);
		this.progressBar.setValue(0);
        
		this.cancelled = false;
		this.progressPercent.setText("0%");
		this.progressMessage.setText("");

		// The worker must start before setVisible(true): the dialog is modal, so setVisible blocks
		// the caller until the worker disposes it.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (!ProgressDialog.this.isCancelled()) {
                    for (T t: collection) {
                        ProgressDialog.this.step(title.apply(t));
                        consumer.accept(t);
                        // Cancel is checked only after the consumer returns, so the current item
                        // always completes; the button just sets a flag.
                        if (ProgressDialog.this.isCancelled()) {
                        	break;
                        }
                    }
                }
                // Runs on both finish and cancel; disposing ends the blocking setVisible in
                // showProgress.
                ProgressDialog.this.dispose();
            }
        });

       	thread.start();
        this.setVisible(true);
    }
    
    public int getValue() {
    	return this.value;
    }
    
    public boolean isCancelled() {
    	return this.cancelled;
    }
    
    /**
     * Terminated once cancelled or all steps are counted. As a side effect it also hides and
     * disposes the dialog.
     */
    public boolean isTerminated() {
    	boolean terminated = this.cancelled || this.value >= this.maxValue;
    	if (terminated) {
    		System.out.println("Terminated: setVisible(false); dispose()");
    		this.setVisible(false);
    		this.dispose();

    	}
    	return terminated;
    }
    
    public void cancel() {
    	if (!this.cancelled) {
    		this.cancelled = true;
    	}
    }
    
    public void step(String message) {
    	// Keeps value at or below maxValue and avoids dividing by zero for an empty collection.
    	// With 3 items the text reads 33%, 66%, 100% through integer division.
    	if (this.value < this.maxValue) {
	        this.value++;
	    	this.progressMessage.setText(message);
	    	this.progressPercent.setText((100 * this.value / this.maxValue) + "%");
	        this.progressBar.setValue(this.value);
    	}
    }
    
}
