/*
 * Helpers for tests that operate Swing windows: actions run on the event thread, while lookups and
 * waits run on the test thread. A test presses a button with click, which returns at once. find
 * then polls for the modal dialog that the press opens, and answer, choose or cancel settle it on
 * the event thread. gone waits for the dialog to close before idle drains the queue. get reaches
 * private fields by reflection, and closeAll disposes every window between tests.
 */
package com.minodex.juk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the programs' windows in tests as a user would: clicks run on the event thread, and
 * the modal dialogs they open are answered from the test thread.
 */
public class Gui {

    /**
     * Queued rather than waited for, because a handler that opens a modal dialog does not return
     * until that dialog closes, so the test thread must stay free to answer it.
     */
    public static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick(0);
            }
        });
    }

    /**
     * Blocks until the action has run; an exception thrown by the action comes back wrapped in an
     * InvocationTargetException.
     */
    public static void run(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Waits until the event thread has handled what is queued so far. */
    public static void idle() throws Exception {
        // invokeAndWait on an empty task returns only after every task queued ahead of it has run.
        run(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * path[0] names a top-level menu and each later entry names an item of the menu found so far,
     * matched by exact text; every entry but the last must be a JMenu because of the cast.
     */
    public static JMenuItem menu(JMenuBar bar, String[] path) {
        JMenuItem item = null;
        for (int i = 0; i < bar.getMenuCount() && item == null; i++) {
            if (bar.getMenu(i) != null && bar.getMenu(i).getText().equals(path[0])) {
                item = bar.getMenu(i);
            }
        }
        for (int p = 1; p < path.length; p++) {
            JMenu parent = (JMenu) item;
            item = null;
            // Unlike the bar loop, this scan does not stop early, so the last item with matching
            // text wins; getItem gives null for separators, hence the null check.
            for (int i = 0; i < parent.getItemCount(); i++) {
                if (parent.getItem(i) != null && parent.getItem(i).getText().equals(path[p])) {
                    item = parent.getItem(i);
                }
            }
        }
        if (item == null) {
            throw new AssertionError("no menu item " + String.join(" > ", path));
        }
        return item;
    }

    /** Waits for a showing dialog that holds a component of the given type. */
    public static Component find(Class type) throws Exception {
        // Polls 150 times at 100 ms, about 15 seconds, since the dialog opens later from a queued
        // task; only the content panes of showing JDialogs are searched.
        for (int tries = 0; tries < 150; tries++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()) {
                    Component found = search(((JDialog) windows[i]).getContentPane(), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with a " + type.getName() + " showed");
    }

    /**
     * Depth-first: the container itself is checked, then each child subtree in order; the first
     * match wins, and null means the tree has none.
     */
    public static Component search(Container container, Class type) {
        if (type.isInstance(container)) {
            return container;
        }
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (container.getComponent(i) instanceof Container) {
                Component found = search((Container) container.getComponent(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the showing option pane and returns its message. A String is typed into an input
     * pane or names the option to press; an Integer is the option pane's own answer.
     */
    public static String answer(final Object value) throws Exception {
        final JOptionPane pane = (JOptionPane) find(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        run(new Runnable() {
            public void run() {
                // Setting the value closes a dialog made by JOptionPane's show methods; an input
                // pane is given the text first and then OK.
                if (value instanceof String && pane.getWantsInput()) {
                    pane.setInputValue(value);
                    pane.setValue(new Integer(JOptionPane.OK_OPTION));
                } else if (value instanceof String) {
                    Object[] options = pane.getOptions();
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].equals(value)) {
                            pane.setValue(options[i]);
                        }
                    }
                } else {
                    pane.setValue(value);
                }
            }
        });
        gone(pane);
        return message;
    }

    /** Picks the file in the showing file chooser and approves it. */
    public static void choose(final File file) throws Exception {
        final JFileChooser chooser = (JFileChooser) find(JFileChooser.class);
        run(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        gone(chooser);
    }

    /** Cancels the showing file chooser. */
    public static void cancel() throws Exception {
        final JFileChooser chooser = (JFileChooser) find(JFileChooser.class);
        run(new Runnable() {
            public void run() {
                chooser.cancelSelection();
            }
        });
        gone(chooser);
    }

    /**
     * Waits up to 100 × 50 ms, about 5 seconds, and goes on even if the component still shows;
     * idle then lets the code after the modal call finish.
     */
    private static void gone(Component component) throws Exception {
        for (int tries = 0; tries < 100 && component.isShowing(); tries++) {
            Thread.sleep(50);
        }
        idle();
    }

    /**
     * Looks in the object's own class first, then in each superclass, so the lowest declaring
     * class wins when names repeat; once Object has been searched, the last NoSuchFieldException
     * is rethrown.
     */
    public static Object get(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    public static void closeAll() throws Exception {
        run(new Runnable() {
            public void run() {
                // Disposing every window keeps one test's dialogs out of the next test's find.
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }
}
