package com.minodex.juk;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class Copernicus$37 extends WindowAdapter {
    private final Copernicus copernicus;

    Copernicus$37(Copernicus copernicus) {
        this.copernicus = copernicus;
    }

    public void windowClosing(WindowEvent e) {
        this.copernicus.exitCopernicus();
    }
}
