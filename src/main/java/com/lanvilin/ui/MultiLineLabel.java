/*
 * Wraps text into a vertical stack of JLabels, breaking at spaces, tabs and newlines. It aims for
 * lines of similar width, each about maxWidth pixels or less.
 */
package com.lanvilin.ui;

import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiLineLabel extends JPanel {

    public MultiLineLabel() {
	super();

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public MultiLineLabel(String text) {
	this();
	setText(text);
    }

    int maxWidth = 350;

    public void setMaxWidth(int w)
    {
	maxWidth = w;
    }

    public int getMaxWidth()
    {
	return maxWidth;
    }

    Vector labels = new Vector();
    String label = "";

    public void setText(String text) {
	for (int i = 0; i < labels.size(); i++) {
	    remove((JLabel) labels.elementAt(i));
	}

	labels = new Vector();

	label = text;

	// Really approximate!
	// Probably it's best to be small, to be sure that not too many lines
	// get created

	// Also, we can't handle a single word bigger than the target width.

	int totalWidth = getStringWidth(text);

	int targetWidth = totalWidth;
	// Divides the text width into 1 + totalWidth / maxWidth equal parts: 800 pixels with maxWidth
	// 350 gives 800 / 3 = 266 per line.
	targetWidth /= 1 + totalWidth / maxWidth;

	// Delimiters come back as single-character tokens so spacing is kept. Empty text gives one
	// empty label.
	StringTokenizer st = new StringTokenizer(text, " \t\n", true);
	String token = st.hasMoreTokens() ? st.nextToken() : null;
	String line = "";

	int lineWidth = 0;

	JLabel label = new JLabel();
	labels.addElement(label);
	add(label);

	while (token != null) {
	    boolean isWhiteSpace =
		(token.indexOf(' ') != -1) ||
		(token.indexOf('\t') != -1) ||
		(token.indexOf('\n') != -1);

	    lineWidth += getStringWidth(token);

	    if (lineWidth <= targetWidth) {
		line += token;
	    } else {
		// A word that overflows still ends the current line, so lines can run past targetWidth; an
		// overflowing space, tab or newline is dropped instead. The token after a word is always a
		// delimiter, and reading it here skips it so the new line does not begin with it.
		if (!isWhiteSpace) {
		    line += token;
		    token = st.hasMoreTokens() ? st.nextToken() : null;
		}

		label.setText(line);

		label = new JLabel();
		labels.addElement(label);
		add(label);

		line = "";
		lineWidth = 0;
	    }

	    token = st.hasMoreTokens() ? st.nextToken() : null;
	}

	if (!line.equals("")) {
	    label.setText(line);
	    labels.addElement(label);
	    add(label);
	}
    }

    int getStringWidth(String s) {
	FontMetrics fm = getFontMetrics(getFont());
	// With no font metrics every width is 0, so targetWidth is 0, no token overflows and the whole
	// text lands in one label.
	return (fm != null) ? fm.stringWidth(s) : 0;
    }

    public static void main (String args[])
    {
	JFrame f = new JFrame();
	String s = "This is a very long label.  " +
	    "Let's see how it does.  I hope it works.";

	f.getContentPane().setLayout(new FlowLayout());
	f.getContentPane().add(new MultiLineLabel(s));

	s += " Hope hope!";
	f.getContentPane().add(new MultiLineLabel(s));

	f.setSize(400,200);
	f.show();
    }
}
