package com.minodex.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.gardelor.util.JTextOutput;

/**
 * Frame whose text area shows everything printed to System.out, and to System.err when
 * catchErrors is set. With logFile set the same text is also appended to fileName.
 */
public class RedirectedFrame extends JFrame {

    private JTextArea outputText = new JTextArea();

    public RedirectedFrame(boolean catchErrors, boolean logFile, String fileName, int width, int height, int closeOperation) {
        getContentPane().add(new JScrollPane(outputText));
        outputText.setEditable(false);

        final PrintStream screen = new JTextOutput(outputText).out;
        PrintStream redirected = screen;
        if (logFile) {
            try {
                final OutputStream log = new FileOutputStream(fileName, true);
                // copies every write to the text area and to the log file
                redirected = new PrintStream(new OutputStream() {
                    public void write(int b) throws IOException {
                        write(new byte[] {(byte) b}, 0, 1);
                    }
                    public void write(byte b[], int off, int len) throws IOException {
                        screen.write(b, off, len);
                        log.write(b, off, len);
                        log.flush();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.setOut(redirected);
        if (catchErrors) {
            System.setErr(redirected);
        }

        setTitle("Output");
        setSize(width, height);
        setDefaultCloseOperation(closeOperation);
        setVisible(true);
    }
}
