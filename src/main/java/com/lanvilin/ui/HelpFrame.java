package com.lanvilin.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Help browser window. Pages are HTML files loaded from the classpath by bare name, and Next/Prev
 * step through helpFiles in array order, wrapping at both ends.
 */
public class HelpFrame extends JFrame {
    
    Container pane;
    private JButton exitButton;
    private JButton backButton;
    private JButton nextButton;
    private JButton prevButton;

    // Adding a file name to this list will cause it to be viewable in the
    // help page sequence triggered by the Next and Prev buttons.
    private final String helpFiles[] = {"help.html", 
                                        "intro.html",
                                        "cluster.html",
                                        "server.html",
                                        "ip.html",
                                        "service.html",
                                        "log.html"};
                                         
    
    // The current page is used to navigate within the help page sequence.
    private String currentPage;

    /**
     * The frame starts hidden. Closing it from the window only hides it, while Exit Help disposes
     * it.
     */
    public HelpFrame() {
	setVisible(false);
	setDefaultCloseOperation(HIDE_ON_CLOSE);

	pane = getContentPane();
	pane.setLayout(new GridBagLayout());
	setSize(500, 500);

	helpTextArea = new JEditorPane();
	// help.html is the first entry of helpFiles, so Next and Prev work from the first page shown.
	showPage("help.html");
	helpTextArea.setEditable(false);
        helpTextArea.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e){
                if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
                    return;
                if (e.getURL() == null)
                    return;

                // Parse out the file name
                StringTokenizer st = new StringTokenizer(e.getURL().getFile(),"/");
                // Keeps only the last '/'-separated token of the URL path, so links resolve by
                // bare file name against the classpath root, e.g. .../docs/ip.html gives ip.html.
                // A path with no tokens leaves "".
                String fileName = "";
                while (st.hasMoreTokens()) {
                    fileName = st.nextToken();
                }
                showPage(fileName);
            }
        });

	// GridBagConstants are used to lay out the frame
	GridBagConstraints gc = new GridBagConstraints();
	Container jp = new JPanel();

	// Build the button panel
	exitButton = new JButton("Exit Help");
	jp.add(exitButton);
        prevButton = new JButton("Prev Page");
        jp.add(prevButton);
	backButton = new JButton("Back to TOC");
	jp.add(backButton);
        nextButton = new JButton("Next Page");
        jp.add(nextButton);
        
	gc.gridx = 0;
	gc.gridy = 0;
	gc.fill = GridBagConstraints.BOTH;
	gc.insets = new Insets(0, 0, 1, 1);
	pane.add(jp, gc);

	// A single listener is used for the button pannel
	ActionListener listener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (e.getSource() == exitButton) {
		    setVisible(false);
		    dispose();
		} else if (e.getSource() == backButton) {
		    showPage("help.html");
		} else if (e.getSource() == nextButton) {
		    // nextPage and prevPage return "" when currentPage is not in helpFiles, e.g. after
		    // following a link to an unlisted page.
		    showPage(nextPage());
		} else if (e.getSource() == prevButton) {
		    showPage(prevPage());
		}
	    }
	};

	exitButton.addActionListener(listener);
	backButton.addActionListener(listener);
	nextButton.addActionListener(listener);
	prevButton.addActionListener(listener);

	// The editor pane can use most of the space in the frame
	gc.gridx = 0;
	gc.gridy = 1;
	gc.weightx = 1.0;
	gc.weighty = 1.0;
	gc.ipadx = 206;		// hacked to make text area a decent size
	gc.ipady = 210;

	pane.add(new JScrollPane(helpTextArea), gc);

	setTitle("Understudy Help");
    }

    public HelpFrame(String title) {
	this();
	setTitle(title);
    }

    JEditorPane helpTextArea;

    /**
     * currentPage is recorded before loading, so Next/Prev navigate from this name even when
     * loading fails. A null URL from getURL makes setPage throw IOException, which ends in the
     * plain-text error branch.
     */
    public void showPage(String pageName) {
      currentPage = pageName;
      try {
        // Reset to HTML because an earlier failure may have left the pane in text/plain.
        helpTextArea.setContentType("text/html");
        helpTextArea.setPage(getURL(pageName));
      } catch (IOException e) {
          helpTextArea.setContentType("text/plain");
          helpTextArea.setText("Error loading: " + e);
      }
    }
    
    // Modulo that never returns a negative result
    private int modulo(int x, int n){
        if(x>=0) return x%n;
        // Java's % keeps the dividend's sign, so -1 % 7 is -1, and adding n gives 6, the last
        // index.
        return (x%n)+n;
    }

    // Returns the name of the previous page in the sequence
    private String prevPage(){
        for(int i=0; i < helpFiles.length; i++){
            if(helpFiles[i].equals(currentPage)){
                // Wraps from the first page to the last, e.g. help.html goes back to log.html.
                return helpFiles[modulo(i-1,helpFiles.length)];
            }
        }
        return "";
    }
    
    // Returns the name of the next page in the sequence
    private String nextPage(){
        for(int i=0; i < helpFiles.length; i++){
            if(helpFiles[i].equals(currentPage)){
                // Wraps from the last page to the first, e.g. log.html goes on to help.html.
                return helpFiles[(i+1)%helpFiles.length];
            }
        }
        return "";
    }
    
    /**
     * The class loader is null when the class was loaded by the bootstrap loader, hence the
     * system-loader fallback. Returns null after printing a notice when the file is not found.
     */
    URL getURL(String fileName) {
	URL helpURL;
	ClassLoader cl = getClass().getClassLoader();

	if (cl != null) {
	  helpURL = cl.getResource(fileName);
        } else {
	  helpURL = ClassLoader.getSystemResource(fileName);
	}

	if (helpURL == null) {
	    System.out.println("(Unable to load help text--" +
				fileName + " not found)");
	}

	return helpURL;
    }

}
