/*
 * Turns a click on the window's close box into a call to exitCopernicus on the Copernicus it was
 * given.
 */
package com.minodex.juk;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CopernicusWindowListener extends WindowAdapter {
    private final Copernicus copernicus;

    CopernicusWindowListener(Copernicus copernicus) {
        this.copernicus = copernicus;
    }

    public void windowClosing(WindowEvent e) {
        this.copernicus.exitCopernicus();
    }
}
