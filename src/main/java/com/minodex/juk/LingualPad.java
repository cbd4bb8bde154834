/*
 * Plain-text editor window that loads a file into a wrapping text area and writes the area back to
 * disk. main sizes the window from two optional integer arguments, and the constructor builds,
 * centres and shows it. The Load and Save buttons call fileload and savefile, which share the
 * filename field: fileload records the path it read successfully, and savefile writes to that
 * path. IO failures in either method are reported in an error dialog rather than thrown.
 */
package com.minodex.juk;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.gardelor.io.FileUtil;

public class LingualPad {

    private JFrame frame = new JFrame();
    private JPanel panel = new JPanel();
    private JTextArea text = new JTextArea();
    private JButton load = new JButton("Load");
    private JButton save = new JButton("Save");
    private JButton exit = new JButton("Exit");
    /**
     * Path of the last successfully loaded file; savefile writes here.
     */
    private String filename = "";

    public LingualPad(int frameWidth, int frameHeight) {
        frame.getContentPane().add(panel);
        frame.setSize(frameWidth, frameHeight);
        frame.setTitle("Lingual Pad");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Centres the frame on screen, e.g. a 1920-pixel screen with a 500-pixel frame gives (1920
        // - 500) / 2 = 710.
        int fw = (Toolkit.getDefaultToolkit().getScreenSize().width - frame.getWidth()) / 2;
        int fh = (Toolkit.getDefaultToolkit().getScreenSize().height - frame.getHeight()) / 2;

        // A frame larger than the screen gives a negative offset, e.g. 2000 on 1920 gives -40,
        // which is clamped to 0 so the frame's corner stays on screen.
        if (fw < 0) {
            fw = 0;
        }
        if (fh < 0) {
            fh = 0;
        }

        frame.setLocation(fw, fh);

        JScrollPane scroller = new JScrollPane(text);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);

        panel.setLayout(new BorderLayout());
        panel.add(scroller, BorderLayout.CENTER);
        panel.add(new JLabel("by Alex Sample"), BorderLayout.SOUTH);

        JPanel buttons = new JPanel();

        panel.add(buttons, BorderLayout.NORTH);

        buttons.add(load);
        buttons.add(save);
        buttons.add(exit);

        load.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fileload();
            }
        });

        save.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                savefile();
            }
        });

        exit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        frame.setVisible(true);
    }

    public void fileload() {
        // A null result means the chooser was cancelled, so the text and filename stay untouched.
        String chosen = FileUtil.fileChooser(frame, "Open File", null, "", "");
        if (chosen == null) {
            return;
        }

        try {
            text.setText(FileUtil.getContents(FileUtil.getFileSpecificBufferedReader(chosen)));
            // Set only after the read succeeds, so a failed load leaves savefile pointing at the
            // previous file.
            filename = chosen;
        } catch (IOException io) {
            JOptionPane.showMessageDialog(frame, "There was an IO error reading from " + chosen, "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void savefile() {
        try {
            // Overwrites the file recorded by the last successful fileload with the current text.
            FileUtil.writeFile(filename, text.getText());
        } catch (IOException io) {
            JOptionPane.showMessageDialog(frame, "There was an IO error writing to " + filename, "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        int width;
        int height;
        try {
            // A missing argument or a non-numeric one throws, and the catch then falls back to a
            // 500 by 500 window for both dimensions.
            width = Integer.parseInt(args[0]);

            height = Integer.parseInt(args[1]);
        } catch (Exception e) {
            width = 500;
            height = 500;
        }
        new LingualPad(width, height);
    }
}
