/*
 * Draws an "about" picture made of the words "Tank Software", a small tank whose gun can point
 * anywhere from right (0 degrees) to left (180 degrees), and, unless built as a splash panel, the
 * program name, version and date. startDialog puts the panel in a frame above an OK button and
 * centres the frame. Key releases on the focused button go to moveArm, which turns the gun and
 * sets drawTankOnly so that the next paintComponent call clears and redraws only the tank area.
 * Callers construct the panel, optionally resize it with differWidth/differHeight, then call
 * startDialog before showDialog. The nested panel draws a fixed, non-interactive variant.
 */
package com.minodex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class WillTank extends JPanel {
    public static final String PROGRAM_NAME = "Tank Software about box";
    public static final String VERSION_NUMBER = "1.1.3";
    public static final String DATE_CREATED = "1 April 2001";
    public static final String DATE_UPDATED = "April 2001";
    public static final String AUTHOR = "Alex Sample";
    /**
     * Gun direction in degrees, kept within 0..180 by moveArm: 0 points right, 90 straight up, 180
     * left.
     */
    private int angle = 45;
    private final int x = 20;
    /**
     * Baseline of the "Tank" text and the ground line of the tank; everything else in minoDex is
     * laid out relative to it.
     */
    private int y = 35;
    /**
     * width and height are read only when startDialog sizes the frame, so changes made after that
     * call have no effect.
     */
    private int width = 340;
    private int height = 230;
    private final int startX = 100;
    private final int startY = 50;

    private final Color programFieldColour = new Color(0x339933);
    private final Color programValueColour = new Color(0x3399CC);
    private final Color tankMainColour = Color.red;
    private final Color tankBoarderColour = Color.black;
    private final Color softwareString = Color.black;
    private final Color designedByString = Color.blue;
    private String program;
    private String version;
    private String date;
    private boolean showEasterEgg = true;

    private boolean noInfo = false;

    /**
     * Set by moveArm and cleared by paintComponent after one partial paint, so any other repaint,
     * such as one after a resize, redraws the whole picture.
     */
    private boolean drawTankOnly = false; // optimise the redraw by only redrawing
                                          // the tank if only the tank has been updated.
    private boolean supressMinoDexCom = false;

    private String websiteURL = "http://software.example/";

    /**
     * Created with the panel but empty and hidden until startDialog fills it and showDialog shows
     * it.
     */
    private JFrame willTank = new JFrame();

    public WillTank(String program, String version, String date) {
        this.program = program;
        this.version = version;
        this.date = date;
        noInfo = false;
    }
    public WillTank(String program, String version, String date, boolean showEasterEgg, boolean supressMinoDexCom) {
        this.program = program;
        this.version = version;
        this.date = date;
        // When true, minoDex skips the credit line and the red web address below the date.
        this.supressMinoDexCom = supressMinoDexCom;
        noInfo = false;
    }
    public WillTank(String program, String version, String date, String website) {
        this.program = program;
        this.version = version;
        this.date = date;
        noInfo = false;
        // Replaces the address drawn in red under the credit line.
        this.websiteURL = website;
    }
    public WillTank() { // this is used to created a simple splash screen panel
        noInfo = true;
        // program, version and date stay null here; noInfo keeps minoDex from drawing them, and
        // the extra 20 pixels move the words and tank down (y becomes 55).
        y += 20;
    }

    public void hideDialog() {
        willTank.setVisible(false);
    }
    public void showDialog() {
        willTank.setVisible(true);
    }

    public void differWidth(int differWidth) {
        this.width += differWidth;
    }
    public void differHeight(int differHeight) {
        this.height += differHeight;
    }

    /**
     * Must run before showDialog, or the frame shown has no content.
     */
    public void startDialog() {
        JPanel content = new JPanel();
        willTank.getContentPane().add(content);
        content.setLayout(new BorderLayout());
        content.add(this, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("OK");
        buttonPanel.add(okButton);
        content.add(buttonPanel, BorderLayout.SOUTH);

        willTank.setTitle("Tank Software");
        // Only the size from setBounds survives; the position is replaced by the centred location
        // set at the end.
        willTank.setBounds(startX, startY, width, height);

        // Closing only hides the frame, so showDialog can show it again.
        willTank.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                willTank.setVisible(false);
            }
        });

        // the OK button holds the focus, so it is the one that hears the arrow keys
        okButton.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                System.out.println("asdf");
                moveArm(e);
            }
        });

        // centre the frame on the screen
        int frameX = (Toolkit.getDefaultToolkit().getScreenSize().width - willTank.getWidth()) / 2;
        // Example: a 1920 by 1080 screen and a 340 by 230 frame give (1920 - 340) / 2 = 790 and
        // (1080 - 230) / 2 = 425. A frame larger than the screen would give a negative value,
        // which the checks below turn into 0.
        int frameY = (Toolkit.getDefaultToolkit().getScreenSize().height - willTank.getHeight()) / 2;
        if (frameX < 0) {
            frameX = 0;
        }
        if (frameY < 0) {
            frameY = 0;
        }
        willTank.setLocation(frameX, frameY);
    }

    // turns the tank's gun with the left and right arrow keys
    final void moveArm(KeyEvent e) {
        System.out.println("a");
        int keyCode = e.getKeyCode();
        switch (keyCode) {

        case KeyEvent.VK_LEFT:
            // Each key release turns the gun 3 degrees; left raises the angle, turning the gun
            // counterclockwise towards the left.
            angle += 3;
            drawTankOnly = true; // optimise the redraw by only redrawing the tank.
            repaint();
            break;
        case KeyEvent.VK_RIGHT:
            angle -= 3;
            drawTankOnly = true; // optimise the redraw by only redrawing the tank.
            repaint();
            break;
        }
        // Wraps past either end: at 0, a right key gives -3, which becomes 180. repaint only
        // queues a paint on the event thread, so the paint sees the wrapped value.
        if (angle < 0) {
            angle = 180;
        }
        if (angle > 180) {
            angle = 0;
        }
    }

    // this method gets called whenever the component needs to be repainted.
    public void paintComponent(Graphics g) {
        if (drawTankOnly == false) {
            minoDex(g);
        } else {
            int tankX = 75;
            // Clears x from 68 to 117 and y from y-25 to y+9, which covers the hull (x 74 to 108)
            // and a 15-pixel gun in any direction from either pivot.
            g.clearRect(tankX - 7, y - 25, 50, 35);
            // tankX must stay equal to the 75 used in minoDex, or the old tank is left on
            // screen.
            tankDraw(angle, tankX, y, tankMainColour, tankBoarderColour, g);
            // Reset so that the next paint redraws the whole picture.
            drawTankOnly = false;
        }
    }

    // this method draws the text 'Tank Software' and the program name, version, and date
    private void minoDex(Graphics g) {
        Font tankFont = new Font("Courier New", Font.BOLD, 20);
        g.setFont(tankFont);
        g.setColor(softwareString);
        g.drawString("Tank", x, y);
        g.drawString("Software", x, y + 24);
        tankDraw(angle, 75, y, tankMainColour, tankBoarderColour, g);

        int infoY = y - 6;
        tankFont = new Font("Times New Roman", Font.BOLD, 26);
        g.setFont(tankFont);
        infoY = y + 45;
        // With y = 35, the three labels sit on baselines 80, 94 and 108 (14-point spacing), with
        // their values starting at x = 110.
        if (noInfo == false) {
            tankFont = new Font("Courier New", Font.BOLD, 14);
            g.setFont(tankFont);
            g.setColor(programFieldColour);
            g.drawString("Program: ", x, infoY);
            g.drawString("Version: ", x, infoY + tankFont.getSize());
            g.drawString("Date: ", x, infoY + (tankFont.getSize() * 2));

            g.setColor(programValueColour);
            g.drawString(program, 110, infoY);
            g.drawString(version, 110, infoY + tankFont.getSize());
            g.drawString(date, 110, infoY + (tankFont.getSize() * 2));

            // 108 + 5 puts the credit line at 127; the address then goes 14 + 10 lower, at 151.
            infoY = infoY + (tankFont.getSize() * 3) + 5;
            if (supressMinoDexCom == false) {
                g.setColor(Color.black);
                g.drawString("by Alex Sample", 40, infoY);
                infoY = infoY + (tankFont.getSize() * 1) + 10;

                g.setColor(Color.red);
                g.drawString(websiteURL + " ", 30, infoY);
                infoY = infoY + (tankFont.getSize() * 1) + 5;
            }

        }

    }

    // this method draws a Tank given an angle, x,y, colour1, colour2, and a g Graphics object
    public static void tankDraw(int angle, int x, int y, Color colour, Color boarderColour, Graphics g) {
        // Angles from 91 to 180 become 271 to 360, which selects the mirrored hull below. Because
        // cos and sin of angle+180 are the negatives of cos and sin of angle, and that branch
        // subtracts verdis and adds hordis, the gun still points at the original angle.
        if (angle > 90 && angle <= 180) { // added 180 degrees for the different drawing fuction
                                          // used when the tank is 90, 90+ degrees
            angle += 180;
        }

        double radians = ((double) angle) * Math.PI / 180;

        // The casts truncate towards zero: at 45 degrees, 15 * 0.707 = 10.6 gives 10. At 90
        // degrees the tiny cosine gives 0, so the gun is exactly vertical.
        int verdis = (int) (15 * Math.cos(radians));
        int hordis = (int) (15 * Math.sin(radians));

        // The turret sits towards the right with the gun pivot at x+24 for angles up to 90;
        // otherwise the hull is mirrored and the pivot moves to x+9.
        if (angle <= 90) {
            g.setColor(colour);
            // The sloped hull body is filled with diagonal one-pixel strokes, one per column.
            for (int i = x + 2; i <= x + 28; i++) {
                g.drawLine(i - 1, y - 1, i + 3, y - 7);
            }
            for (int i = x + 10; i <= x + 10 + 4; i++) {
                g.drawLine(i, y - 9, i + 4, y - 13);
            }
            for (int i = x + 24; i <= x + 24 + 1; i++) {
                g.drawLine(i, y - 13, i + 3, y - 9);
            }
            g.drawLine(x + 10, y - 8, 10 + 4 + x, y - 13); // front, top
            g.drawLine(10 + 4 + x, y - 13, 24 + x, y - 13);
            g.drawLine(24 + x, y - 13, 24 + 3 + x, y - 8);

            g.fillRect(x + 14, y - 13, 12, 5);
            // Example: angle 45 gives verdis = hordis = 10, so the gun runs from (x+24, y-10) to
            // (x+34, y-20), up and to the right.
            g.drawLine(x + 24, y - 10, x + 24 + verdis, y - 10 - hordis);
            // The outline is drawn after the fill, so it stays on top of it.
            g.setColor(boarderColour);
            g.drawLine(x, y, 27 + x, y);
            g.drawLine(27 + x, y, 33 + x, y - 8);
            g.drawLine(x + 6, y - 8, 33 + x, y - 8);
            g.drawLine(x, y, x + 6, y - 8);
        }

        else {
            g.setColor(colour);
            for (int i = x + 1; i <= x + 27; i++) {
                g.drawLine(i + 5, y - 1, i, y - 7);
            }
            g.drawLine(x + 5, y - 1, x, y - 7);

            for (int i = x + 5; i <= x + 5 + 3; i++) {
                g.drawLine(i, y - 9, i + 4, y - 13);
            }
            for (int i = x + 18; i <= x + 18 + 1; i++) {
                g.drawLine(i, y - 13, i + 3, y - 9);
            }
            g.drawLine(x + 4, y - 8, 5 + 3 + x, y - 13); // front, top
            g.drawLine(5 + 3 + x, y - 13, 18 + x, y - 13);
            g.drawLine(18 + x, y - 13, 18 + 3 + x, y - 8);

            g.fillRect(x + 9, y - 13, 12, 5);
            // Example: angle 135 becomes 315, so verdis = 10 and hordis = -10, and the gun runs
            // from (x+9, y-10) to (x-1, y-20), up and to the left.
            g.drawLine(x + 9, y - 10, x + 9 - verdis, y - 10 + hordis);
            g.setColor(boarderColour);
            g.drawLine(x + 6, y, 33 + x, y);
            g.drawLine(x - 1, y - 8, 6 + x, y);
            g.drawLine(x - 1, y - 8, 27 + x, y - 8);
            g.drawLine(x + 27, y - 8, 33 + x, y);
        }
    }

  /**
   * Static and independent of the outer panel's fields and frame; it has no key handling, so its
   * tank never moves.
   */
  public static class WillTankPanel extends JPanel {

    public void WillTankPanel() {
      repaint();
    }

    public void paintComponent(Graphics g) {
        // Fixed angle 20 at (20, 50); since 20 is at most 90, the nested tankDraw always takes its
        // single drawing branch.
        minoDex(20, 20, 50, Color.red, Color.black, g);
    }

    public void minoDex(int angle, int x, int y, Color colour, Color boarderColour, Graphics g) {
        Font tankFont = new Font("Courier New", Font.BOLD, 20);
        g.setFont(tankFont);
        g.drawString("Tank", x, y);
        g.drawString("Software", x, y + 24);
        // The tank sits 55 pixels right of the text; the three blue credit lines start 120 pixels
        // right and 6 pixels higher.
        tankDraw(angle, x + 55, y, colour, boarderColour, g);

        tankFont = new Font("Times New Roman", Font.BOLD, 16);
        x = x + 120;
        y = y - 6;
        g.setColor(Color.blue);
        g.setFont(tankFont);
        g.drawString("This program", x, y);
        g.drawString("was developed by", x, y + tankFont.getSize() + 0);
        g.drawString("Alex Sample", x, y + (tankFont.getSize() + 0) * 2);

    }

    /**
     * Has only the right-facing hull. Its fill strokes start one pixel further right than those in
     * the static tankDraw above.
     */
    public void tankDraw(int angle, int x, int y, Color colour, Color boarderColour, Graphics g) {
        if (angle > 90 && angle <= 180) {
            // what if angle is past 180? prob. no good...
            angle += 180;
        }
        double radians = ((double) angle) * Math.PI / 180;

        int verdis = (int) (15 * Math.cos(radians));
        int hordis = (int) (15 * Math.sin(radians));

        if (angle <= 90) {
            g.setColor(colour);
            for (int i = x + 2; i <= x + 28; i++) {
                g.drawLine(i, y - 1, i + 4, y - 7);
            }
            for (int i = x + 10; i <= x + 10 + 4; i++) {
                g.drawLine(i, y - 9, i + 4, y - 13);
            }
            for (int i = x + 24; i <= x + 24 + 1; i++) {
                g.drawLine(i, y - 13, i + 3, y - 9);
            }
            g.drawLine(x + 10, y - 8, 10 + 4 + x, y - 13); // front, top
            g.drawLine(10 + 4 + x, y - 13, 24 + x, y - 13);
            g.drawLine(24 + x, y - 13, 24 + 3 + x, y - 8);

            g.fillRect(x + 14, y - 13, 12, 5);
            // Same gun formula as the right-facing case of the static tankDraw: at 20 degrees the
            // end is offset by (14, -5).
            g.drawLine(x + 24, y - 10, x + 24 + verdis, y - 10 - hordis);
            g.setColor(boarderColour);
            g.drawLine(x, y, 27 + x, y);
            g.drawLine(27 + x, y, 33 + x, y - 8);
            g.drawLine(x + 6, y - 8, 33 + x, y - 8);
            g.drawLine(x, y, x + 6, y - 8);
        }

    }

  }
}
