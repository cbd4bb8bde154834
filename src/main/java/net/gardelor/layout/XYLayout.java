/*
 * Stores each component's constraint object in a map when it is added, and layoutContainer looks
 * it up to place the component, offset by the container's insets.
 */
package net.gardelor.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Absolute-position layout: each component sits where its XYConstraints put it. setWidth and
 * setHeight set the size the layout asks its container for.
 */
public class XYLayout implements LayoutManager2 {

	/**
	 * Content size in pixels, without insets; both stay 0 until set, so the preferred size is then
	 * only the insets.
	 */
	private int width;
	private int height;
	private Map constraints = new HashMap();

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Stores the constraint as given; a second add of the same component replaces its entry.
	 */
	public void addLayoutComponent(Component comp, Object constraint) {
		constraints.put(comp, constraint);
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	/**
	 * Example: width 300 with left and right insets of 4 gives a preferred width of 308; the
	 * components' own sizes are not consulted.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		for(int i = 0; i < parent.getComponentCount(); i++) {
			Component current = parent.getComponent(i);
			XYConstraints place = (XYConstraints) constraints.get(current);
			// A component with no stored constraint is left where it is, neither moved nor
			// resized.
			if(place == null) {
				continue;
			}
			Dimension preferred = current.getPreferredSize();
			// Example: x 10 with a left inset of 4 puts the component at 14, and a width of -1
			// takes the preferred width instead.
			current.setBounds(insets.left + place.x, insets.top + place.y,
					place.width == -1 ? preferred.width : place.width,
					place.height == -1 ? preferred.height : place.height);
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}
}
