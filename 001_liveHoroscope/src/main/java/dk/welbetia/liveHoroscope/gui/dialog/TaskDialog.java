/*
 * Runs a task on its own thread behind a modal dialog that shows a description and a status line.
 * showDialog starts the worker and then blocks in setVisible(true) until the worker's finally
 * block hides the dialog, after which the dialog is disposed. updateMessage sets the status text,
 * and closing the window interrupts the worker instead of closing the dialog.
 */
package dk.welbetia.liveHoroscope.gui.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TaskDialog extends JDialog {


	private static final long serialVersionUID = 1L;
	
	private JTextArea  taskDescription = new JTextArea(4, 50);
	private JTextField taskStatus      = new JTextField();
	private JButton    cancelBtn       = new JButton("Cancel");
	
	private boolean cancelRequested;
	
	private Thread thread;
	private long lastTimeStamp;
	

	public TaskDialog() {
		setModal(true);
		setTitle("Live Horoscope - Installation");
		setLayout(new GridBagLayout());
		// The window close button only interrupts the worker, through the listener below; the
		// dialog stays up until the worker ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				System.out.println("Window Closing: " + ev);
				if(thread.isAlive())
					thread.interrupt();
			}
			@Override
			public void windowClosed(WindowEvent ev) {
				System.out.println("Window Closed: " + ev);
			}
		});

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill  = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		JScrollPane scrollPane = new JScrollPane(this.taskDescription);
		add(scrollPane, gbc);
		
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		add(new JLabel("Status: "), gbc);
		
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(this.taskStatus, gbc);
		
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		add(this.cancelBtn, gbc);
		
		// The cancel button is part of the layout but hidden.
		this.cancelBtn.setVisible(false);
		
		pack();
		setLocation(500, 300);
	}


	public void showDialog(String taskDescription, Runnable task) {
		System.out.println("TasDialog::showDialog: started");
		this.lastTimeStamp = 0;
		this.cancelRequested = false;
		this.taskDescription.setText(taskDescription);
		this.taskStatus.setText("");
		
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
					// The one-second pause keeps the last status visible before the dialog hides;
					// if the sleep is interrupted, the stack trace is printed.
					try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
				} finally {
					// Hiding in finally, even when the task throws, releases the blocked
					// setVisible(true) call in showDialog.
					setVisible(false);
				}
			}
		}, "Task-Dialog");
		this.thread.start();
		
		setVisible(true);
		// A later showDialog call can still show this dialog, because setVisible makes a disposed
		// window displayable again.
		dispose();
		System.out.println("TasDialog::showDialog: stopped");
	}
	

	/**
	 * Sets the status text and records the call time in lastTimeStamp, which showDialog resets to
	 * 0.
	 */
	public void updateMessage(String message) {
		long now = System.currentTimeMillis();
		if(now + 1000L >= this.lastTimeStamp) {
			this.lastTimeStamp = now;
			this.taskStatus.setText(message);
			repaint();
		}
	}


	public boolean getCancelRequested() {
		return this.cancelRequested;
	}
	
	


}
